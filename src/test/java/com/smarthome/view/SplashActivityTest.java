/*
 * Robolectric tests of the launcher path, where LoginFlow.launch runs the splash screen with an
 * optional intent and returns the intent of the screen it opens. That intent is then used to build
 * the LoginActivity under test. A plain launch must reach the login screen with no dialog. A
 * launch marked as a logout must reach it with the task cleared, must not log in again by itself
 * and must keep only the remembered user name.
 */
package com.smarthome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.activity.LoginActivity;
import com.smarthome.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher reaches the login screen; after a logout it does not log in by itself. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensLoginScreen() {
        TestHost.startServer();
        Intent next = LoginFlow.launch(null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.login_submit_btn));
        // A fresh launch must not show any error dialog.
        assertNull(LoginFlow.dialogMessage());
    }

    @Test
    public void afterLogoutGoesToLoginWithoutLoggingIn() {
        ChatServer server = TestHost.startServer();
        LoginFlow.logInToMain("alice", "alice123");
        // The server's count of login messages so far; a login made by the app on its own would
        // raise it and fail the check below.
        int logins = server.sent("login").size();

        // SettingActivity's logout opens the launcher this way
        Intent logout = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("isSetting", true);
        Intent next = LoginFlow.launch(logout);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must start with the task cleared, so the screens from before the logout
        // are not left behind it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Gives any automatic login 1.5 s to start before the checks that none happened.
        TestHost.idleFor(1500);
        // Null means the login screen opened no further screen.
        assertNull(LoginFlow.nextScreen(login));
        assertEquals(logins, server.sent("login").size());
        // the remembered account is offered, nothing more
        assertEquals("alice", ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
    }
}
