package com.smarthome.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.view.activity.LoginActivity;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.view.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Test-side steps a user takes to get into the app: the launcher, the login screen, the main
 * screen and its tabs, the options dialog. Robolectric records an activity's startActivity; the
 * next screen is built here from the recorded intent, as the device would start it. Use after
 * TestHost.startServer().
 */
public final class LoginFlow {

    private LoginFlow() {
    }

    /** Launches the launcher (SplashActivity) with the given intent and follows it to the next screen's intent. */
    public static Intent launch(Intent splashIntent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // the splash stays for a moment before it moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The login screen as the launcher opens it at a cold start. */
    public static LoginActivity toLoginScreen() {
        return Robolectric.buildActivity(LoginActivity.class, launch(null)).setup().get();
    }

    /**
     * Types the account into the login screen and taps Login; returns the intent of the screen the
     * login opened (MainActivity), or null when an error dialog showed instead or nothing happened
     * within the timeout.
     */
    public static Intent logIn(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        ((Button) login.findViewById(R.id.login_submit_btn)).performClick();
        final Intent[] next = new Intent[1];
        // until a screen opens or an error dialog shows
        TestHost.idleUntil(() -> (next[0] = shadowOf(login).peekNextStartedActivity()) != null
                || dialogMessage() != null, 15_000);
        return shadowOf(login).getNextStartedActivity();
    }

    /** From the launcher to the main screen with the account (password = user name + "123" in the server's data). */
    public static MainActivity logInToMain(String userName, String password) {
        Intent main = logIn(toLoginScreen(), userName, password);
        if (main == null || !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            throw new AssertionError("the login did not open the main screen: " + main);
        }
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return mainActivity;
    }

    /** Taps a tab of the main screen; returns the tab's view once it is shown. */
    public static View openTab(MainActivity main, int button, int tab) {
        main.findViewById(button).performClick();
        TestHost.idleUntil(() -> main.getTabFragment(tab) != null && main.getTabFragment(tab).getView() != null, 5_000);
        return main.getTabFragment(tab).getView();
    }

    /** Taps the Apps tab's module with the given key; returns the intent of the screen it opened. */
    public static Intent tapModule(MainActivity main, String key) {
        View tab = openTab(main, R.id.main_tab_component_rb, MainActivity.TAB_COMPONENT);
        int position = Arrays.asList(main.getResources().getStringArray(R.array.module_name_en)).indexOf(key);
        shadowOf((GridView) tab.findViewById(R.id.feather_list_gv)).performItemClick(position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps item `which` of the options dialog on screen (CustomDialog.Builder.setItems). */
    public static void chooseDialogItem(int which) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_items_lv);
        shadowOf(items).performItemClick(which);
    }

    /** The message of the newest CustomDialog on screen, or null when none is showing. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(R.id.custom_dialog_message_tv);
        return message == null || message.getVisibility() != View.VISIBLE ? null : message.getText().toString();
    }

    /** The next screen an activity has opened, or null. */
    public static Intent nextScreen(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }
}
