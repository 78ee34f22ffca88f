/*
 * Calls the XNotificationManager singleton directly, with no activity started, using beans from
 * info. titles reads the content titles in the order the shadow NotificationManager lists them.
 * The order shows which sender's notification came first and that repeated senders reuse theirs.
 */
package com.smarthome.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.smarthome.data.bean.XNotificationInfo;
import com.smarthome.manager.XNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * One notification per sender, also before any screen was opened; after clearing them, senders
 * old and new do not share one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void eachSenderKeepsItsOwnNotificationAcrossAClear() {
        NotificationManager system = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        XNotificationManager notifications = XNotificationManager.getInstance();
        // Two messages from v01: the second updates v01's notification rather than adding one, so
        // only two titles appear.
        notifications.createNotification(0, info("v01", "北京6654", "hello"));
        notifications.createNotification(0, info("v01", "北京6654", "anyone there?"));
        notifications.createNotification(0, info("bob", "Bob", "lunch?"));
        // Notifications are listed in the order they were first posted.
        assertEquals(List.of("北京6654", "Bob"), titles(system));

        // cancelNotification removes every active notification.
        notifications.cancelNotification();
        assertEquals(0, system.getActiveNotifications().length);
        notifications.createNotification(0, info("v02", "上海1b26", "price?"));
        // After the clear, v01 gets a notification of its own, separate from v02's.
        notifications.createNotification(0, info("v01", "北京6654", "back again"));
        assertEquals(List.of("上海1b26", "北京6654"), titles(system));
    }

    private static XNotificationInfo info(String userId, String userName, String text) {
        XNotificationInfo info = new XNotificationInfo();
        info.setUserId(userId);
        info.setUserName(userName);
        info.setUserMsg(text);
        // Every sender gets the same message type 3 and a count of 1, so only the sender and text
        // differ.
        info.setMsgType(3);
        info.setUserMsgCount(1);
        return info;
    }

    private static List<String> titles(NotificationManager system) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(system).getAllNotifications()) {
            titles.add(shadowOf(notification).getContentTitle().toString());
        }
        return titles;
    }
}
