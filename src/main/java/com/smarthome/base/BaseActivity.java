/*
 * Base activity that talks to a bound service through Messenger objects: subclasses bind with
 * doBindService, send requests with sendEvent or sendMessage, and receive replies in
 * handleRequestFromService. Every outgoing message carries a reply Messenger backed by
 * HandlerToService, which passes only command messages on to the activity. While the service is
 * not connected, or while older messages are still waiting, new messages are queued in
 * messageCache. The connection callback then posts ServiceConnectionIsReady to the main handler,
 * which flushes the queue in order. The activity registers itself with the application on create,
 * and unbinds and unregisters on destroy.
 */
package com.smarthome.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.im99.R;
import com.smarthome.listener.FragmentToActivityListener;
import com.smarthome.manager.XNotificationManager;
import com.smarthome.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements FragmentToActivityListener {

    /**
     * Set on connect and cleared on disconnect; while it is null, new messages go into the cache.
     */
    protected Messenger mService = null;
    /**
     * Reply channel put into each outgoing message's replyTo; it stays null until the first
     * sendMessage or service connection.
     */
    protected Messenger mMessenger = null;

    protected volatile boolean mBound = false;
    /**
     * Pending messages in send order, changed only inside the synchronized send methods.
     */
    private volatile List<Message> messageCache = new ArrayList<Message>();

    /**
     * This handler is created with the activity on the main thread, so the flush that follows a
     * connection runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ServiceConnectionIsReady:
                    sendEventUseCache();
                default:
                    break;
            }
        }
    };

    protected abstract void doBind();
    public abstract void handleRequestFromService(Message msg, int subMsgId);
    protected abstract void doStackRelated();

    protected abstract void initView();

    public abstract void send(Context context, int index, Object value);

    public Activity getActivity() {
        return this;
    }

    public static final int ServiceConnectionIsReady = 102;

    /**
     * Sends every cached message in order. Each message leaves the cache once it is sent.
     */
    public synchronized void sendEventUseCache() {
        // With no service, nothing is sent and the cache is kept. If a send throws, the failing
        // message stays at the head of the cache and the loop stops, so the next flush retries it
        // first.
        if (mService != null) {
            try {
                while (!messageCache.isEmpty()) {
                    mService.send(messageCache.get(0));
                    messageCache.remove(0);
                }
                messageCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void sendMessage(int msgId, int subMsgId, Object object) {
        // A new reply Messenger is created on each call and replaces any earlier one.
        mMessenger = new Messenger(new HandlerToService(this));
        Message msg = Message.obtain(null, msgId, subMsgId, 0);
        msg.replyTo = mMessenger;
        msg.obj = object;
        try {
            // A message is sent directly only when the cache is empty, so it can never overtake
            // queued ones. Once queued, it is flushed at once if the service is up, or it waits
            // for ServiceConnectionIsReady.
            if (mService != null && messageCache.isEmpty()) {
                mService.send(msg);
            } else {
                messageCache.add(msg);
                sendEventUseCache();
            }
            LogUtil.d(this.getClass().getSimpleName() + "sent event, msgId:" + msgId + ",subMsgId" + subMsgId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return this;
    }

    public synchronized void sendEvent(final int msgId, final int subMsgId, final Object object) {

        // With no reply Messenger yet, the work is posted to the UI thread, where sendMessage
        // creates one; the final parameters let the Runnable capture the arguments.
        if (mMessenger == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(msgId, subMsgId, object);
                }
            });
        } else {
            // Same send-or-queue rule as sendMessage, but this path reuses the existing reply
            // Messenger.
            Message msg = Message.obtain(null, msgId, subMsgId, 0);
            msg.replyTo = mMessenger;
            msg.obj = object;
            try {
                if (mService != null && messageCache.isEmpty()) {
                    mService.send(msg);
                } else {
                    messageCache.add(msg);
                    sendEventUseCache();
                }
                LogUtil.d(this.getClass().getSimpleName() + "sent event, msgId:" + msgId + ",subMsgId" + subMsgId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created from then
        // on.
        setTheme(R.style.StyledIndicators);
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated, so the database helper is set up
        // again before views are built. The server chosen at login (lastLinkedServer) is kept.
        if (savedInstanceState != null) {
            Talk99Application.getInstance().initDatabaseHelper();
        }
        initView();
        doBind();
        Talk99Application.getInstance().addActivity(this);
        XNotificationManager.newInstance(getApplicationContext());
    }

    protected void doBindService(Class<?> className) {
        LogUtil.d("Binding to service " + className.getName());
        Intent binding = new Intent(this, className);
        // BIND_AUTO_CREATE starts the service if it is not already running; the result arrives
        // later through serviceConnection.
        bindService(binding, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void doUnbindService() {
        LogUtil.d("doUnbindService");
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Called on connection after mService and mMessenger are set and before the cache is flushed;
     * it does nothing by default.
     */
    protected void onBound() {
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtil.d("service connected!");
            mService = new Messenger(service);
            mMessenger = new Messenger(new HandlerToService(BaseActivity.this));
            mBound = true;
            onBound();

            // The flush is posted instead of run inline, so it happens after this callback
            // returns, on the main handler's thread.
            Message msg = new Message();
            msg.what = ServiceConnectionIsReady;
            handler.sendMessage(msg);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mMessenger is kept, but with mService null every later send waits in the cache until
            // the service connects again.
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onEventToActivity(int type, int subtype, Object object) {
        // Events from a fragment are not inspected: type, subtype and object are ignored, and
        // doStackRelated runs each time.
        doStackRelated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindService();
        Talk99Application.getInstance().removeActivity(this);
    }

    public void showToast(String mes) {
        Toast.makeText(getContext(), mes, Toast.LENGTH_SHORT).show();
    }

    // 消息处理类
    static class HandlerToService extends Handler {
        /**
         * A weak reference lets the activity be collected even while the service still holds this
         * handler's Messenger; any reply that arrives after that is dropped.
         */
        WeakReference<BaseActivity> mActivity;
        HandlerToService(BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                LogUtil.i("handle Message from service");
                switch (msg.what) {
                    // Only MSG_S2U_CMD_SEND reaches the activity, with arg1 passed on as the sub-message id.
                    case XEyeConstants.MSG_S2U_CMD_SEND: // 有命令发送过来
                        int subMsgId = msg.arg1;
                        LogUtil.d("MSG_S2U_CMD_SEND,subMsgId:" + subMsgId);
                        activity.handleRequestFromService(msg, subMsgId);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;

                }
            }
        }
    }


}
