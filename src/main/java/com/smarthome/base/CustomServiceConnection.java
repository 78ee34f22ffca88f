/*
 * Tracks one service binding. On connect it wraps the binder in a Messenger for subclasses and
 * marks itself bound; on disconnect it only clears the bound flag. Both events are logged.
 */
package com.smarthome.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.smarthome.util.StringUtil;

public class CustomServiceConnection implements ServiceConnection {

	private boolean isBound;
	protected Messenger messenger;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		isBound = true;
		messenger = new Messenger(service);
		StringUtil.echoLogs("onServiceConnected() in CustomServiceConnection.");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		isBound = false;
		StringUtil.echoLogs("onServiceDisconnected() in CustomServiceConnection.");
	}

}
