/*
 * Logs alice in, which starts polling, then has a visitor write through the server. The test waits
 * until the system shows a notification and the text is in MessageStorage. It then checks that the
 * new-message broadcast fired and reads the notification title. Finally it counts auto-responses
 * in the server's log to see the reply is sent exactly once.
 */
package com.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Message;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.stub.ChatServer;
import com.smarthome.view.LoginFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J4: after the login the polling service fetches what a visitor writes, stores it, announces it
 * and notifies; a new visitor chat gets the auto-response (alice has it on in the server's data).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePollingTest {

    @Test
    public void visitorMessageIsStoredAnnouncedNotifiedAndAutoAnswered() {
        ChatServer server = TestHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Counts every new-message broadcast.
        AtomicInteger announced = new AtomicInteger();
        // Registered before the login, so announcements from the first poll are not missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.incrementAndGet();
            }
        }, new IntentFilter("android.intent.action.new_message"));
        LoginFlow.logInToMain("alice", "alice123");

        // The returned chat id is what ties auto-responses to this chat.
        String chatId = server.visitorSays("v01", "Is the lamp in stock?");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both conditions must hold together; 15 s covers several polling rounds.
        assertTrue(TestHost.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && storedText("Is the lamp in stock?"), 15_000));
        assertTrue(announced.get() > 0);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // the visitor's name: the second field of its location, cut to 3, and its id's first 4 characters
        assertEquals("北京6654", shadowOf(notification).getContentTitle().toString());

        assertTrue(TestHost.idleUntil(() -> autoResponses(server, chatId) == 1, 5_000));
        // 2.5 s more for later polls; a second auto-response in that time fails the test.
        TestHost.idleFor(2_500);
        assertEquals("the auto-response goes once per new chat", 1, autoResponses(server, chatId));
    }

    /**
     * Scans the stored chats of whoever is logged in now and matches the exact text.
     */
    private static boolean storedText(String text) {
        for (Message message : MessageStorage.loadChats(SystemProperty.currentUserId())) {
            if (text.equals(message.getMessageText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts logged message requests whose text, path and recipient all match: the auto-response
     * text, a path containing the chat id, and "v01" as the recipient.
     */
    private static int autoResponses(ChatServer server, String chatId) {
        int count = 0;
        List<Map<String, Object>> messages = server.sent("message");
        for (Map<String, Object> message : messages) {
            if ("Hello, this is Alice. How can I help?".equals(message.get("msg"))
                    && String.valueOf(message.get("path")).contains(chatId) && "v01".equals(message.get("to"))) {
                count++;
            }
        }
        return count;
    }
}
