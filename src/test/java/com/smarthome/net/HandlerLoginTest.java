/*
 * Binds XIm99Service, wraps its binder in a Messenger and sends login requests the way a bound
 * screen does. login builds the message with a TelAccount and sets replyTo to a main-looper
 * handler. It then waits for the first matching reply, checks its result code and returns its
 * value. After the successful login the test checks the token and server url the service stored.
 */
package com.smarthome.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.ErrorInfo;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.bean.TelAccount;
import com.smarthome.data.result.LoginResult;
import com.smarthome.service.XIm99Service;
import com.smarthome.stub.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's login (request 65537, HandlerLogin) as a bound screen sends it: a wrong password
 * gets error 2, the right one the login result, whose token the service keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlerLoginTest {

    /**
     * Cleared at each login call, so replies.get(0) is that call's reply.
     */
    private final List<ResultValuePair> replies = new ArrayList<>();
    /**
     * Set in onServiceConnected; it stays null until the binding completes, which the test waits
     * for.
     */
    private Messenger service;

    @Test
    public void wrongPasswordThenLoginThroughTheService() throws RemoteException {
        ChatServer server = TestHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, XIm99Service.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(TestHost.idleUntil(() -> service != null, 5000));

        // The wrong password gets result code -2 and an ErrorInfo whose error is 2.
        ErrorInfo error = (ErrorInfo) login("alice", "wrong", server.url(), -2);
        assertEquals(2, error.error);

        // The right password gets code 0 and a LoginResult.
        LoginResult result = (LoginResult) login("alice", "alice123", server.url(), 0);
        assertEquals(server.token("alice"), result.getToken());
        // The service keeps the token under the "token" property.
        assertEquals(result.getToken(), SystemProperty.getProperty("token", ""));
        // It also stores the url from the TelAccount as the last linked server.
        assertEquals(server.url(), SystemProperty.getLastLinkedServer());
    }

    private Object login(String user, String password, String url, int expectedCode) throws RemoteException {
        replies.clear();
        // what 4, arg1 65537, arg2 0. No target handler is needed, since the Messenger delivers
        // the message.
        Message message = Message.obtain(null, 4, 65537, 0);
        // Only the user, password and url positions are filled.
        message.obj = new TelAccount(null, user, password, null, url);
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Other messages on this handler are ignored; only what 259 with arg1 131073 is
                // kept.
                if (msg.what == 259 && msg.arg1 == 131073) {
                    replies.add((ResultValuePair) msg.obj);
                }
            }
        });
        service.send(message);
        assertTrue(TestHost.idleUntil(() -> !replies.isEmpty(), 10000));
        assertEquals(expectedCode, replies.get(0).resultCode);
        return replies.get(0).resultValue;
    }
}
