/*
 * Posts one status-bar notification per chat user, and can cancel all of them at once. newInstance
 * stores the context and NotificationManager that every other method relies on. createNotification
 * builds the notification, attaches an intent that opens ChatActivity for that user, and posts it
 * under an id kept per user in a static map. A later message from the same user therefore replaces
 * that user's earlier notification. cancelNotification walks the static id counter back to its
 * base, cancelling each id it passes.
 */
package com.smarthome.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.smarthome.data.bean.XNotificationInfo;
import com.smarthome.im99.R;
import com.smarthome.util.LogUtil;
import com.smarthome.view.activity.ChatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 使用Notification进行消息提醒的配置类
 */
public class XNotificationManager {

    /**
     * Last id handed out; ids start at 0x1001, because each new user pre-increments this counter
     * from its base.
     */
    private static int NOTIFICATION_ID = 0x1000;
    private static XNotificationManager mInstance = null;
    private static NotificationManager mNotificationManager = null;
    private static Context mContext = null;
    /**
     * Maps each chat user id to the notification id it was given, so later messages from that user
     * reuse it.
     */
    private static Map<String, Integer> xNotificationViews = new HashMap<>();

    /**
     * Must run before getInstance: once an instance exists, this skips storing the context and
     * NotificationManager that the other methods use.
     */
    public static void newInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new XNotificationManager();
            initNotificationManager(ctx);
        }
    }

    public static XNotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new XNotificationManager();
        }
        return mInstance;
    }

    private static void initNotificationManager(Context ctx) {
        mContext = ctx;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification getNotification(XNotificationInfo xNotification) {

        Notification.Builder builder = new Notification.Builder(mContext);
        // The user's message count is shown as the badge number; auto-cancel clears the
        // notification when it is tapped.
        builder.setSmallIcon(R.drawable.ic_launcher_small)
                .setContentTitle(xNotification.userName)
                .setContentText(xNotification.userMsg)
                .setNumber(xNotification.getUserMsgCount())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        return builder.getNotification();
    }

    public void createNotification(int type, XNotificationInfo xNotification) {
        LogUtil.d("+createNotification");

        long when = System.currentTimeMillis();
        Notification notification = null;

        DateFormat df = new SimpleDateFormat("HH:mm");
        String dt = df.format(new Date());

        // Only type 0 is handled; any other type returns before an intent is built or anything is
        // posted.
        switch (type) {
            case 0:
                notification = getNotification(xNotification);
                break;

            default:
                return;
        }

        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("msg_to", xNotification.userId);
        intent.putExtra("msg_to_user_name", xNotification.userName);
        intent.putExtra("msg_type", xNotification.msgType);
        // A missing chat id is sent as an empty string rather than null.
        intent.putExtra("msg_chat_id", xNotification.chatId == null ? "" : xNotification.chatId );

        int notification_id = NOTIFICATION_ID;

        // reuse the id already assigned to this user, otherwise allocate the next one
        if(xNotificationViews.containsKey(xNotification.userId)) {
            notification_id = (Integer) xNotificationViews.get(xNotification.userId);
        } else {
            notification_id = ++NOTIFICATION_ID;
            xNotificationViews.put(xNotification.userId, notification_id);
        }

        // The notification id doubles as the request code, so each user keeps a separate
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras on each post.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notification_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = contentIntent;

        // Example: user A gets 0x1001 and user B gets 0x1002; a new message from A posts under
        // 0x1001 again, replacing A's earlier notification.
        mNotificationManager.notify(notification_id, notification);

        LogUtil.d("-createNotification");
    }

    public void cancelNotification() {
        LogUtil.d("+cancelNotification");
        // Cancels every allocated id from the highest down to 0x1001 and leaves the counter back
        // at the base; the users' ids are forgotten with it, so a new user cannot take an old one's id.
        while(NOTIFICATION_ID > 0x1000) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            --NOTIFICATION_ID;
        }
        xNotificationViews.clear();
        LogUtil.d("-cancelNotification");
    }
}
