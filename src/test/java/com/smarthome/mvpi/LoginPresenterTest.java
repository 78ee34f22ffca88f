/*
 * Runs LoginPresenter with a stub view that records errors and navigation, first with a wrong
 * password and then with the right one. After that, heartbeat calls LoginModel.checkLogin directly
 * with the issued token. The heartbeat is run once before and once after the server drops the
 * token. Server state (tokens, recorded requests) and SystemProperty state are checked after each
 * step.
 */
package com.smarthome.mvpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.mvpi.contract.LoginContract;
import com.smarthome.mvpi.model.LoginModel;
import com.smarthome.mvpi.presenter.LoginPresenter;
import com.smarthome.stub.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The login screen's presenter and model against the replacement server: a wrong password, then
 * the right one; the heartbeat the login check sends, before and after the server drops the token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    /**
     * The view callbacks write these two fields, and the idleUntil conditions poll them.
     */
    private final List<Integer> errors = new ArrayList<>();
    private boolean navigated;

    private final LoginContract.ILoginView view = new LoginContract.ILoginView() {
        @Override
        public void login(String... args) {
            // Any redirect through login(String...) fails the test.
            throw new AssertionError("no redirect expected");
        }

        @Override
        public void toNavigation() {
            navigated = true;
        }

        @Override
        public void showErrorDialog(int state) {
            errors.add(state);
        }

        @Override
        public void showErrorToast(String msg) {
        }
    };

    @Test
    public void wrongPasswordThenLoginThenHeartbeatUntilTokenDropped() {
        ChatServer server = TestHost.startServer();
        LoginPresenter presenter = new LoginPresenter(view, RuntimeEnvironment.getApplication());

        presenter.login("alice", "wrong", "1.1", "1", "device-1");
        assertTrue(TestHost.idleUntil(() -> !errors.isEmpty(), 10000));
        // Exactly one error, state 2, from the wrong password.
        assertEquals(Collections.singletonList(2), errors);
        // A failed login leaves the server with no token for alice.
        assertNull(server.token("alice"));

        presenter.login("alice", "alice123", "1.1", "1", "device-1");
        assertTrue(TestHost.idleUntil(() -> navigated, 10000));
        String token = server.token("alice");
        assertEquals(token, SystemProperty.getUserToken());
        assertEquals("Alice", SystemProperty.getUser().getNickName());
        // The saved list of accounts holds alice's id in quotes.
        assertTrue(SystemProperty.getProperty("account_login_users", "").contains("\"alice\""));
        // Index 1 is the second attempt; "1.1" is the third argument given to login.
        assertEquals("1.1", server.sent("login").get(1).get("version"));

        assertEquals("success", heartbeat(token));
        server.dropToken("alice");
        // Once the server has dropped the token, the same check answers "err.offline".
        assertEquals("err.offline", heartbeat(token));
    }

    private String heartbeat(String token) {
        // A one-element array, so the callback lambda can store the answer.
        final String[] answer = new String[1];
        List<ParameterValuePair> params = new ArrayList<>();
        params.add(new ParameterValuePair("token", token));
        new LoginModel(RuntimeEnvironment.getApplication()).checkLogin(params, result -> answer[0] = (String) result);
        assertTrue(TestHost.idleUntil(() -> answer[0] != null, 10000));
        return answer[0];
    }
}
