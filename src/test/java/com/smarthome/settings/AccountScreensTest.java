/*
 * Drives the account and logout screens against a ChatServer started by TestHost. The server's
 * recorded requests (server.sent, by kind) and its per-user state are the evidence checked. Each
 * test first points the login URL preference at that server, then logs in through AccountActivity
 * with the logIn helper, which types the account, taps submit and waits for a started activity.
 * The assertions then cover the next screen, the stored token and status, the remembered-accounts
 * list, or the commands the logout panel sends.
 */
package com.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;
import com.smarthome.view.activity.AccountActivity;
import com.smarthome.view.activity.LogoutActivity;
import com.smarthome.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J17: AccountActivity logs in through XIm99Service and opens the main screen, refreshing the
 * remembered accounts by /user/info; LogoutActivity's buttons send the service's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private ChatServer server;
    private SharedPreferences prefs;

    @Before
    public void pointAtServer() {
        server = TestHost.startServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // This must be written before any AccountActivity is built, so that the login request goes
        // to this server.
        prefs.edit().putString("loginServerUrl", server.url() + "/login").commit();
    }

    private AccountActivity openAccount() {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Runs queued main-thread work, such as the service binding, so the screen is ready before
        // text is typed into its fields.
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /** Logs in on AccountActivity; returns the screen it opened. */
    private Intent logIn(String userName, String password) {
        AccountActivity account = openAccount();
        ((EditText) account.findViewById(R.id.login_username_et)).setText(userName);
        ((EditText) account.findViewById(R.id.login_password_et)).setText(password);
        account.findViewById(R.id.login_submit_btn).performClick();
        // Waits up to 15 seconds for a started activity. getNextStartedActivity then takes that
        // intent off the recorded list.
        assertTrue(TestHost.idleUntil(() -> LoginFlow.nextScreen(account) != null, 15_000));
        return shadowOf(account).getNextStartedActivity();
    }

    @Test
    public void serviceLoginOpensMainScreenAndSetsStatusOnline() {
        Intent main = logIn("bob", "bob123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(server.token("bob"), prefs.getString("token", null));
        // The status request is sent asynchronously after the navigation, so the test polls for
        // the first one before checking its path and the stored value 1.
        assertTrue(TestHost.idleUntil(() -> !server.sent("status").isEmpty(), 10_000));
        assertEquals("/user/status/1", server.sent("status").get(0).get("path"));
        assertEquals(1, prefs.getInt("status", -1));
    }

    @Test
    public void rememberedAccountMissingLocallyIsRefreshedByUserInfo() {
        // Seeds a remembered account that has only a userId. Reopening the login screen must then
        // request /user/info for alice and write her photo path into this list.
        prefs.edit().putString("account_login_users", "[{\"userId\":\"alice\",\"rememberMe\":false}]").commit();
        logIn("bob", "bob123");
        // back on the login screen: alice is not known locally, so her photo and name are asked for
        openAccount();
        assertTrue(TestHost.idleUntil(() -> prefs.getString("account_login_users", "").contains("/photo/alice.jpg"), 10_000));
        assertTrue(server.sent("info").stream().anyMatch(info -> "alice".equals(info.get("userId"))));
    }

    @Test
    public void logoutPanelSendsServiceCommandsAndLogsOut() {
        logIn("bob", "bob123");
        LogoutActivity panel = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the users requests already sent, so the check after the tap looks for exactly one
        // more, whatever the login itself sent.
        int users = server.sent("users").size();
        panel.findViewById(R.id.button1).performClick();
        assertTrue(TestHost.idleUntil(() -> server.sent("users").size() == users + 1, 10_000));

        panel.findViewById(R.id.btnLogout).performClick();
        assertTrue(panel.isFinishing());
        // server.token returning null after the logout request shows that the server dropped bob's
        // session.
        assertTrue(TestHost.idleUntil(() -> server.sent("logout").size() == 1, 10_000));
        assertEquals(null, server.token("bob"));
    }
}
