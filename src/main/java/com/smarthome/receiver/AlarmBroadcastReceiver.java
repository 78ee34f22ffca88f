/*
 * Starts the login check service when a broadcast with the check-login action arrives, but only
 * while the application reports itself connected; any other action is ignored. CheckLoginService
 * sends this same action from its onDestroy, so while the connection holds, each destroyed service
 * is started again.
 */
package com.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smarthome.base.Talk99Application;
import com.smarthome.service.CheckLoginService;

/**
 * 启动登录检查服务的定时广播。
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static final String INTENT_ACTION_CHECK_LOGIN = "com.smarthome.AlarmBroadcastReceiver.ACTION";

    /**
     * 激发定时广播事件
     *
     * @param context 当前应用的上下文
     * @param intent  收到的广播intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case INTENT_ACTION_CHECK_LOGIN:
                if (Talk99Application.getInstance().isConnected()) {
                    Intent checkLoginIntent = new Intent(context, CheckLoginService.class);
                    // This literal equals CheckLoginService.CHECK_LOGIN_SERVICE_ACTION, so the two
                    // must be changed together.
                    checkLoginIntent.setAction("com.smarthome.service.CheckLoginService.ACTION");
                    context.startService(checkLoginIntent);
                }

                break;
            default:
                break;
        }

    }
}
