/*
 * Robolectric tests of the main screen, each run against a chat server that TestHost starts. Every
 * test logs in through LoginFlow and then acts from the server side. It then pumps the app with
 * TestHost.idleUntil until a condition holds or the time budget runs out. The tests cover three
 * cases: a kick that sends the user to the login screen, unread messages that show on the tab
 * badge, and a request made before the service is bound that still reaches the server.
 */
package com.smarthome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.smarthome.TestHost;
import com.smarthome.im99.R;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.activity.LoginActivity;
import com.smarthome.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** J3: the main screen; a kick-out from the server returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void kickOutReturnsToLoginWithLoggedElsewhereDialog() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");

        server.kick("alice");
        // A one-element array, because the lambda may only capture effectively final locals; the
        // condition stores the next intent here so it can be checked after the wait.
        final Intent[] next = new Intent[1];
        assertTrue(TestHost.idleUntil(() -> (next[0] = LoginFlow.nextScreen(main)) != null, 15_000));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(4, next[0].getIntExtra("errorCode", -1));
        // The kick must also finish the main screen, not only open the login screen.
        assertTrue(main.isFinishing());

        // The login screen is built from the exact intent the main screen sent, so the dialog it
        // shows comes from that intent's extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        assertEquals(login.getString(R.string.login_error_logged), LoginFlow.dialogMessage());
    }

    @Test
    public void visitorMessageShowsUnreadBadgeOnMessagesTab() {
        ChatServer server = TestHost.startServer();
        MainActivity main = LoginFlow.logInToMain("alice", "alice123");
        TextView badge = (TextView) main.findViewById(R.id.main_tab_unread_tv);
        // The badge starts hidden, so the visible state asserted later can only come from the two
        // messages.
        assertEquals(View.GONE, badge.getVisibility());

        server.visitorSays("v01", "hello");
        server.visitorSays("v01", "anyone there?");
        // Both messages from the same visitor must count: the badge must become visible and read a
        // number of at least 2.
        assertTrue(TestHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE
                && Integer.parseInt(badge.getText().toString()) >= 2, 15_000));
    }

    @Test
    public void sendBeforeServiceIsBoundIsDeliveredOnceBound() {
        ChatServer server = TestHost.startServer();
        Intent mainIntent = LoginFlow.logIn(LoginFlow.toLoginScreen(), "alice", "alice123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent).create();
        // the binding is still pending: the request waits in the cache
        controller.get().send(controller.get(), 65540, "");
        // Starting and resuming lets the binding complete, after which the waiting request must go
        // out; the check is on the server, which must receive an "online" message.
        controller.start().resume();
        assertTrue(TestHost.idleUntil(() -> !server.sent("online").isEmpty(), 10_000));
    }
}
