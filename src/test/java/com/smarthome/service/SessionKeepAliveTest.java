/*
 * Logs alice in, then drops her token on the server and waits up to 30 s, since the heartbeat runs
 * every 10 s. The wait ends when a new login is recorded and the last status request carries the
 * new token. The test then checks the relogin request, the new token in the server and in
 * SystemProperty, the status path and that the server marks alice online.
 */
package com.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * J5: the server drops the session; CheckLoginService's heartbeat finds it offline, logs in again
 * with the stored account and re-sends the stored status with the new token.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionKeepAliveTest {

    @Test
    public void droppedSessionIsRenewedAndStatusResent() {
        ChatServer server = TestHost.startServer();
        LoginFlow.logInToMain("alice", "alice123");
        String firstToken = SystemProperty.getUserToken();
        // Logins recorded so far, so the relogin is found at this index.
        int logins = server.sent("login").size();

        server.dropToken("alice");
        // the heartbeat runs every 10 s
        assertTrue(TestHost.idleUntil(() -> server.sent("login").size() > logins
                && server.token("alice") != null && lastStatusToken(server).equals(server.token("alice")), 30_000));

        // The first login recorded after the drop.
        Map<String, Object> relogin = server.sent("login").get(logins);
        assertEquals("alice", relogin.get("username"));
        assertEquals("0", relogin.get("type"));
        String newToken = server.token("alice");
        assertNotNull(newToken);
        assertNotEquals(firstToken, newToken);
        assertEquals(newToken, SystemProperty.getUserToken());
        List<Map<String, Object>> status = server.sent("status");
        // The status path ends with the status stored for the current user.
        assertEquals("/user/status/" + SystemProperty.getUser().getStatus(), status.get(status.size() - 1).get("path"));
        assertEquals(Boolean.TRUE, server.user("alice").get("online"));
    }

    /**
     * "" when no status was sent yet, so the wait keeps going. String.valueOf turns a missing
     * token into "null", which matches no real token.
     */
    private static String lastStatusToken(ChatServer server) {
        List<Map<String, Object>> status = server.sent("status");
        return status.isEmpty() ? "" : String.valueOf(status.get(status.size() - 1).get("token"));
    }
}
