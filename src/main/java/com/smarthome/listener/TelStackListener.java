/*
 * Operations a telephony stack must offer, each taking a Context. Init, exit, send and receive
 * return ints. Connect to a ServerInfo and register of a TelAccount return booleans.
 */
package com.smarthome.listener;

import android.content.Context;

import com.smarthome.data.bean.ServerInfo;
import com.smarthome.data.bean.TelAccount;

/**
 * telephony stack listener
 */
public interface TelStackListener {
	int init(Context context);
	int exit(Context context);
	int send(Context context, Object data);
	int receive(Context context, Object data);
	boolean connect(Context context, ServerInfo serverData);
	boolean register(Context context, TelAccount accountData);
}
