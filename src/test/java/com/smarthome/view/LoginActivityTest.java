/*
 * Logs in from the login screen through LoginFlow, against a fresh ChatServer in each test. The
 * tests cover a correct password, a wrong one, an unreachable server, an account already held
 * elsewhere, and an account the server sends to a second address. Success is shown by MainActivity
 * being started and by the server marking the user online. Failure is shown by a null next screen,
 * the error dialog's text and the login button staying clickable.
 */
package com.smarthome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.activity.LoginActivity;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** J2: logging in from the login screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void rightPasswordOpensMainScreenAndUserIsOnline() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        assertNotNull(main.findViewById(R.id.main_tab_rg));
        // LoginPresenter.setStatus(1) after the navigation
        assertTrue(TestHost.idleUntil(() -> !server.sent("status").isEmpty(), 10_000));
        Map<String, Object> alice = server.user("alice");
        assertEquals(Boolean.TRUE, alice.get("online"));
        // String.valueOf lets the check pass whether the server stored the status as a number or
        // as a string.
        assertEquals("1", String.valueOf(alice.get("status")));
    }

    @Test
    public void wrongPasswordShowsErrorDialog() {
        ChatServer server = TestHost.startServer();
        LoginActivity login = LoginFlow.toLoginScreen();
        Intent next = LoginFlow.logIn(login, "alice", "wrong");
        // A null intent means an error dialog appeared instead of a new screen.
        assertNull(next);
        assertEquals(login.getString(R.string.login_error_string), LoginFlow.dialogMessage());
        assertEquals(Boolean.FALSE, server.user("alice").get("online"));
        // its button closes it and the login button takes taps again
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        assertNull(LoginFlow.dialogMessage());
        assertTrue(login.findViewById(R.id.login_submit_btn).isClickable());
    }

    @Test
    public void unreachableServerShowsErrorDialogAndLoginTakesTapsAgain() {
        ChatServer server = TestHost.startServer();
        LoginActivity login = LoginFlow.toLoginScreen();
        // Stopping the server after the login screen opened makes the login request fail, and that
        // must produce the unknown-error message.
        server.stop();
        assertNull(LoginFlow.logIn(login, "alice", "alice123"));
        assertEquals(login.getString(R.string.login_error_unknown), LoginFlow.dialogMessage());
        assertTrue(login.findViewById(R.id.login_submit_btn).isClickable());
    }

    @Test
    public void reLoginAfterLoggedElsewhereTakesTheAccountOver() throws Exception {
        ChatServer server = TestHost.startServer();
        server.kick("alice"); // another device holds the account
        // The token read right after kick belongs to the other session, and the poll below uses
        // it.
        String other = server.token("alice");
        LoginActivity login = LoginFlow.toLoginScreen();
        assertNull(LoginFlow.logIn(login, "alice", "alice123"));
        assertEquals(login.getString(R.string.login_error_logged), LoginFlow.dialogMessage());
        // 重新登陆 sends the login again: it takes the account over
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // Waits up to 15 seconds for the resent login to start MainActivity.
        assertTrue(TestHost.idleUntil(() -> LoginFlow.nextScreen(login) != null, 15_000));
        assertEquals(MainActivity.class.getName(), LoginFlow.nextScreen(login).getComponent().getClassName());
        // the other device's next poll gets the kick-out
        try (InputStream in = new URL(server.url() + "/chat/message?token=" + other).openStream()) {
            // The old session's message poll must report status 0 and statusBy 0.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":0,\"statusBy\":0"));
        }
    }

    @Test
    public void redirectedAccountLogsInAtSecondAddress() {
        ChatServer server = TestHost.startServer();
        Intent next = LoginFlow.logIn(LoginFlow.toLoginScreen(), "carol", "carol123");
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String lastLinkedServer = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("lastLinkedServer", "");
        // carol is redirected at login, so lastLinkedServer must hold the server's second URL,
        // which shows that the login followed the redirect.
        assertEquals(server.secondUrl(), lastLinkedServer);
        assertEquals(Boolean.TRUE, server.user("carol").get("online"));
    }
}
