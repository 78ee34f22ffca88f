/*
 * Abstract base for services that exchange messages with a bound UI through Messengers. onBind
 * returns the binder of a Messenger whose handler records each incoming message's replyTo as the
 * return address. MSG_U2S_CMD_SEND messages go to the subclass's handleRequestFromUI, with arg1 as
 * the request type and obj as the payload. sendEventToUI sends to the last recorded replyTo, so
 * events reach the UI only after it has sent a message, and none are sent after onUnbind clears
 * it.
 */
package com.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.smarthome.config.XEyeConstants;
import com.smarthome.util.LogUtil;
import com.smarthome.util.StringUtil;

import java.lang.ref.WeakReference;

/**
 * UI命令基类
 */
public abstract class TelService extends Service {
	private Messenger mMessengerToUI;
	private Messenger mMessenger = new Messenger(new IncomingUIHandler(this));

	@Override
	public void onCreate() {
		StringUtil.echoLogs("onCreate() in TelService.");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StringUtil.echoLogs("onStartCommand() in TelService.");
		LogUtil.d("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	static class IncomingUIHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the service alive; messages that
		 * arrive after it is collected are dropped.
		 */
		WeakReference<TelService> mService;

		IncomingUIHandler(TelService service) {
			mService = new WeakReference<TelService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			TelService service = mService.get();
			if (service != null) {
				// Recorded for every message, including those with an unknown what.
				service.mMessengerToUI = msg.replyTo;
				switch (msg.what) {
				case XEyeConstants.MSG_U2S_CMD_SEND:
					int requestType = msg.arg1;
					service.handleRequestFromUI(requestType, msg.obj);
					break;

				default:
					super.handleMessage(msg);
				}
			}
		}
	}

	public abstract void handleRequestFromUI(int requestType, Object request);

	protected void sendEventToUI(int eventType, int subEventType, Object eventObject) {
		LogUtil.d("sendEventToUI,msgId:" + eventType);
		// eventType becomes what and subEventType becomes arg1; arg2 is always 0.
		Message msgToUI = Message.obtain(null, eventType, subEventType, 0);
		msgToUI.obj = eventObject;
		try {
			if (mMessengerToUI != null) {
				mMessengerToUI.send(msgToUI);
			}
		} catch (RemoteException e) {
			// If the receiving side is gone, the exception is printed and the event is lost.
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mMessengerToUI = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
