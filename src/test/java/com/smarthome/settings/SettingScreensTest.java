/*
 * Exercises the separate settings screens for nickname, signature, auto-response and status
 * against a ChatServer from TestHost after logging in as alice, plus four pages that only have a
 * title and a back button. Each screen is built with open, which also drains the main looper
 * before any input. The type helper sets a field and taps the shared save button. The checks then
 * poll the server's record and also read the latest toast, the latest dialog and the default
 * preferences.
 */
package com.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.SettingAboutActivity;
import com.smarthome.view.activity.SettingAutoRespActivity;
import com.smarthome.view.activity.SettingConfigActivity;
import com.smarthome.view.activity.SettingFeedbackActivity;
import com.smarthome.view.activity.SettingNicknameActivity;
import com.smarthome.view.activity.SettingSignActivity;
import com.smarthome.view.activity.SettingStatusActivity;
import com.smarthome.view.activity.SettingWeiboActivity;
import com.smarthome.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * J16: the service-based settings screens save their value at the replacement server through
 * XIm99Service; values out of bounds are refused; the static pages open and close.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private ChatServer server;

    @Before
    public void logIn() {
        server = TestHost.startServer();
        LoginFlow.logInToMain("alice", "alice123");
    }

    /** The screen, set up and bound to the service. */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Drains queued main-thread work, such as service binding, before the test types anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Map<String, Object> alice() {
        return server.user("alice");
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        // Every screen in these tests saves through the view with id picture_select_save.
        screen.findViewById(R.id.picture_select_save).performClick();
    }

    @Test
    public void nicknameAndSignatureAreSavedAtTheServerAndOutOfBoundsRefused() {
        SettingNicknameActivity nickname = open(SettingNicknameActivity.class);
        assertEquals("Alice", ((EditText) nickname.findViewById(R.id.edit_nickname)).getText().toString());
        // A one-character nickname must be refused with the too-short toast; "Ally" is then saved.
        type(nickname, R.id.edit_nickname, "A");
        assertEquals(nickname.getString(R.string.nick_name_too_short), ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.edit_nickname, "Ally");
        assertTrue(TestHost.idleUntil(() -> "Ally".equals(alice().get("nickName")), 10_000));
        assertEquals("保存成功", LoginFlow.dialogMessage());

        SettingSignActivity sign = open(SettingSignActivity.class);
        assertEquals("Sales lead", ((EditText) sign.findViewById(R.id.edit_sign)).getText().toString());
        // Builds a 101-character signature, which must be refused with the too-long toast.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            tooLong.append('x');
        }
        // Counting the update requests first lets the test show that the refused text sent none,
        // after 300 ms of idling.
        int updates = server.sent("update").size();
        type(sign, R.id.edit_sign, tooLong.toString());
        assertEquals(sign.getString(R.string.sign_too_long), ShadowToast.getTextOfLatestToast());
        TestHost.idleFor(300);
        assertEquals(updates, server.sent("update").size());
        type(sign, R.id.edit_sign, "Always on");
        assertTrue(TestHost.idleUntil(() -> "Always on".equals(alice().get("sign")), 10_000));
        // A saved signature is also kept locally under account_sign.
        assertEquals("Always on", PreferenceManager.getDefaultSharedPreferences(sign).getString("account_sign", null));
    }

    @Test
    public void autoResponseSwitchAndTextAreSavedAtTheServer() {
        SettingAutoRespActivity autoResp = open(SettingAutoRespActivity.class);
        ToggleButton toggle = (ToggleButton) autoResp.findViewById(R.id.check_auto_resp);
        // The switch starts on. One tap turns it off, and saving must then store option 0 at the
        // server together with the new text.
        assertTrue(toggle.getState());
        toggle.performClick();
        type(autoResp, R.id.text_auto_resp, "Back soon");
        // Saving finishes the screen at once, before the server confirms.
        assertTrue(autoResp.isFinishing());
        assertTrue(TestHost.idleUntil(() -> "Back soon".equals(((Map<?, ?>) alice().get("autoResp")).get("msgAtConnect")), 10_000));
        assertEquals(0, ((Number) ((Map<?, ?>) alice().get("autoResp")).get("option")).intValue());
    }

    @Test
    public void statusIsSetAtTheServerAndStoredWhenItConfirms() {
        SettingStatusActivity status = open(SettingStatusActivity.class);
        status.findViewById(R.id.setting_status_away_checkbox).performClick();
        // The stored status changes only after the server confirms. Away gives 2 and invisibility
        // gives 3, the same numbers SettingActivity uses.
        assertTrue(TestHost.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(status).getInt("status", -1) == 2, 10_000));
        assertEquals(2, ((Number) alice().get("status")).intValue());
        status.findViewById(R.id.setting_status_Invisibility_checkbox).performClick();
        assertTrue(TestHost.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(status).getInt("status", -1) == 3, 10_000));
        assertEquals(3, ((Number) alice().get("status")).intValue());
    }

    @Test
    public void staticPagesOpenWithTheirTitleAndClose() {
        Class<?>[] pages = {SettingConfigActivity.class, SettingFeedbackActivity.class, SettingAboutActivity.class, SettingWeiboActivity.class};
        // A title of 0 marks a page whose title is not checked; here that is SettingAboutActivity.
        int[] titles = {R.string.setting_config, R.string.setting_feedback, 0, R.string.setting_weibo};
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            Activity page = open((Class<? extends Activity>) pages[i]);
            if (titles[i] != 0) {
                assertEquals(page.getString(titles[i]), ((TextView) page.findViewById(R.id.setting_title_text)).getText().toString());
            }
            // Each page closes through the back view chat_msg_backey. The class name labels the
            // assertion if it fails.
            page.findViewById(R.id.chat_msg_backey).performClick();
            assertTrue(pages[i].getSimpleName(), page.isFinishing());
        }
    }
}
