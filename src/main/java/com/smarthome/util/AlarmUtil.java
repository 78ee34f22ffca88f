/*
 * Schedules and cancels a periodic login check through AlarmManager, choosing the mechanism by API
 * level. Above level 19 it registers one shared broadcast receiver at runtime and sets a single
 * wake-up alarm that fires checkTime seconds from now. At level 19 and below it sets a repeating
 * alarm that starts the check service at once and then every checkTime seconds. The static
 * receiver field is shared by both methods: startCheckLogin creates and registers it once, and
 * stopCheckLogin unregisters it and clears it.
 */
package com.smarthome.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.smarthome.receiver.AlarmBroadcastReceiver;
import com.smarthome.service.CheckLoginService;

public class AlarmUtil {

    // 动态注册的广播接收器，注销时必须使用同一个实例
    private static AlarmBroadcastReceiver checkLoginReceiver;

    /**
     * 为了检查登录记录，设置轮循时间
     */
    public static void startCheckLogin(Context context, int checkTime) {
        // 获取alarmManager系统服务
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT > 19) {// version 4.4以上
            intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.setAction("com.smarthome.AlarmBroadcastReceiver.ACTION");
            // The receiver is registered only once, so repeated starts reuse the same instance
            // that stopCheckLogin later unregisters.
            if (checkLoginReceiver == null) {
                checkLoginReceiver = new AlarmBroadcastReceiver();
                context.registerReceiver(checkLoginReceiver, new IntentFilter("com.smarthome.AlarmBroadcastReceiver.ACTION"));
            }
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // Clears any earlier alarm for an equal intent, so a restart replaces the pending
            // check instead of adding another.
            alarmManager.cancel(pendingIntent);
            // The trigger time is time since boot plus checkTime in milliseconds, so checkTime 30
            // fires 30000 ms from now, once, waking the device if needed.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + checkTime * 1000,
                    pendingIntent);
        } else { // version 4.4以下
            intent = new Intent(context, CheckLoginService.class);
            intent.setAction("com.smarthome.service.CheckLoginService.ACTION");
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long nextCheckTime = SystemClock.elapsedRealtime();
            // The first run is due immediately; ELAPSED_REALTIME does not wake the device, so a
            // run due during sleep waits until the device wakes.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, nextCheckTime, checkTime * 1000, pendingIntent);
        }
    }

    public static void stopCheckLogin(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT > 19) {// version 4.4以上
            // The null check lets stop run without a prior start and makes a second stop do
            // nothing.
            if (checkLoginReceiver != null) {
                context.unregisterReceiver(checkLoginReceiver);
                checkLoginReceiver = null;
            }
        } else { // version 4.4以下
            intent = new Intent(context, CheckLoginService.class);
            intent.setAction("com.smarthome.service.CheckLoginService.ACTION");
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }
}
