/*
 * Runs the whole app once under Robolectric and prints what it shows, rather than asserting
 * anything. It starts the server, opens the login screen through the launcher and logs in,
 * stopping after printing the dialog if no main screen opens. It then waits for the first status
 * message and prints the user's online and status values as the server holds them. Last it prints
 * the tab bar, with the checked tab in brackets and the unread count, and then every tab in turn.
 * Each tab is shown with showTab and its fragment's visible texts are collected by texts and
 * collect. Those walk the view tree depth-first and print each nonempty text in quotes, using the
 * hint for an empty field.
 */
package com.smarthome.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.activity.LoginActivity;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "Start"): {@code mvn -B test -Dtest=StartApp}. Starts the replacement
 * server, points the app at it, launches the launcher, logs in with an account of the server's
 * data (-Dstart.user, default alice; password user name + "123") and prints what the screens show.
 * Not a test: its name keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // The user comes from the start.user system property, default alice; the password is built
        // at login as user plus "123", so bob logs in with bob123.
        String user = System.getProperty("start.user", "alice");
        ChatServer server = TestHost.startServer();
        System.out.println("[start] replacement server at " + server.url() + " (preference lastLinkedServer)");

        Intent loginIntent = LoginFlow.launch(null);
        System.out.println("[start] launcher opened " + loginIntent.getComponent().getShortClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        System.out.println("[start] login screen: " + texts(login.findViewById(R.id.login_root_layout)));

        System.out.println("[start] logging in as " + user);
        Intent mainIntent = LoginFlow.logIn(login, user, user + "123");
        // Null means the login opened no main screen, so the dialog text is printed as the reason
        // and the run ends.
        if (mainIntent == null) {
            System.out.println("[start] no main screen; dialog: " + LoginFlow.dialogMessage());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The result is ignored: after up to 5 s without a status message, the run still goes on
        // and prints whatever state the server has. The extra 2 s lets later updates arrive.
        TestHost.idleUntil(() -> !server.sent("status").isEmpty(), 5_000);
        TestHost.idleFor(2_000);
        System.out.println("[start] server: " + user + " online=" + server.user(user).get("online")
                + " status=" + server.user(user).get("status"));

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_rg);
        StringBuilder tabBar = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            CompoundButton tab = (CompoundButton) tabs.getChildAt(i);
            // The checked tab is bracketed, so tabs A, B and C with B checked print as "A [B] C".
            tabBar.append(tab.isChecked() ? "[" + tab.getText() + "]" : tab.getText()).append(' ');
        }
        TextView unread = (TextView) main.findViewById(R.id.main_tab_unread_tv);
        System.out.println("[start] main screen tabs: " + tabBar.toString().trim()
                + (unread.getVisibility() == View.VISIBLE ? "  unread " + unread.getText() : "  no unread"));
        // This relies on the radio group's children standing in tab order, since child tab gives
        // the label for fragment tab.
        for (int tab = 0; tab < MainActivity.TAB_COUNT; tab++) {
            main.showTab(tab);
            // 500 ms of idling lets the shown tab's fragment be created and laid out before its
            // texts are read.
            TestHost.idleFor(500);
            Fragment fragment = main.getTabFragment(tab);
            CompoundButton button = (CompoundButton) tabs.getChildAt(tab);
            System.out.println("[start] tab " + button.getText() + ": " + (fragment == null ? "(empty)"
                    : fragment.getClass().getSimpleName() + " " + texts(fragment.getView())));
        }
    }

    /** The texts a user sees under a view (text views and fields), in layout order. */
    private static String texts(View view) {
        // The trim drops the trailing space that collect leaves after each quoted text.
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A null view (a fragment without a view) gives nothing. An INVISIBLE or GONE view is
        // skipped along with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field is shown by its hint, which may be null, hence the null check below.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                // Each text is quoted and followed by a space, e.g. "User" "Password".
                out.append('"').append(text).append("\" ");
            }
        }
        // Children are visited in index order, which gives the layout order of the output.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
