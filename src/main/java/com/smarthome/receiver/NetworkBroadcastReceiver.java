/*
 * Logs the device's connectivity when a broadcast with this receiver's own action arrives. It asks
 * the connectivity manager for the mobile network info, the Wi-Fi network info and the active
 * network. It logs a data-usage warning when the mobile network is connected, then logs either a
 * congestion message or a recovery message, depending on whether an active network exists and is
 * connected. Nothing is stored or returned, and no other component is called.
 */
package com.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.smarthome.util.StringUtil;

/**
 * 网络状态监听广播。
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * 网络状态监听广播的Action.
     */
    public static final String NETWORK_STATUS_ACTION = "com.smarthome.receiver.NetworkBroadcastReceiver.ACTION";

    /**
     * 网络状态监听广播的处理。<br>
     *
     * @param context 应用上下文
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case NETWORK_STATUS_ACTION:
                ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // 监听GPRS网络的情况
                NetworkInfo mobileNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // 监听WIFI网络
                NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // getActiveNetworkInfo returns null when no network is available, and the null
                // check below treats that case as disconnected.
                NetworkInfo activeNetInfo = connectionManager.getActiveNetworkInfo();

                // This check is independent of the active-network branch, so a connected mobile
                // network logs both the data warning and the recovery message.
                if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
                    StringUtil.echoLogs("当前使用的是您自己的数据流量，请注意数据流量哦 ^_^ ");
                }

                // 没有可用网络时activeNetInfo为null
                if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                    StringUtil.echoLogs("都什么年代了，还出现网络塞车 ………… ");
                } else {
                    StringUtil.echoLogs("网络状态已经恢复到正常状态 ^_^ ");
                }
                break;
            default:
                break;
        }
    }
}
