/*
 * Keeps the user's login session alive by polling the server. Each start command launches at most
 * one background thread, which sends the stored token every 10 seconds for as long as the
 * application reports a connection. An "err.offline" reply triggers reLogin, which logs in again
 * with the saved account id and password, saves the new token and then resends the user's status
 * through setStatus. onCreate has to run first, because it builds the login model and reads the
 * device id and app version that the login request needs. onDestroy interrupts the thread and
 * broadcasts the alarm action, which restarts the service through AlarmBroadcastReceiver while
 * still connected.
 */
package com.smarthome.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.LoginResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.model.LoginModel;
import com.smarthome.receiver.AlarmBroadcastReceiver;
import com.smarthome.util.MD5Util;
import com.smarthome.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 检查登录状态
 */
public class CheckLoginService extends Service {
    /**
     * Same value as the action AlarmBroadcastReceiver sets on the intent it uses to start this
     * service.
     */
    public static final String CHECK_LOGIN_SERVICE_ACTION = "com.smarthome.service.CheckLoginService.ACTION";
    private LoginModel loginModel;
    private String device;
    private String appVersion;
    private Context context;
    /**
     * Only one polling thread is kept; onStartCommand replaces it only after the previous thread
     * has ended.
     */
    private CheckLoginThread checkLoginThread;

    /**
     * Returns a newly constructed object, not the service instance the system created. onCreate
     * has not run on it, so its model, device and version fields are still null.
     */
    public static CheckLoginService getInstance() {
        return new CheckLoginService();
    }

    @Override
    public void onCreate() {
        StringUtil.echoLogs("check login service is created.");
        // The application instance, not this service, is the context for the model and for the
        // telephony lookup.
        context = Talk99Application.getInstance();
        loginModel = new LoginModel(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is read once here and sent as "device" in every relogin request.
        device = tm.getDeviceId();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version code with ".1" appended is sent in the login request; for example,
            // version code 12 gives "12.1". If the package lookup fails, "1.1" is used instead.
            appVersion = packageInfo.versionCode + ".1";
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "1.1";
            e.printStackTrace();
        }

    }

    @Override
    public boolean stopService(Intent name) {
        StringUtil.echoLogs("stopService() has bean called in check login service.");
        return super.stopService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringUtil.echoLogs("onBind is called in check login service.");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        StringUtil.echoLogs("onUnBind is called in check login service.");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StringUtil.echoLogs("onStartCommand is called in check login service.");
        // A new polling thread is created only when no earlier one is still running.
        if (checkLoginThread == null || !checkLoginThread.isAlive()) {
            checkLoginThread = new CheckLoginThread();
            checkLoginThread.start();
        }
        // Returns the superclass's default start mode; the polling thread's lifetime is controlled
        // here and in onDestroy.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the login request from the saved account id and password, each defaulting to an empty
     * string when absent. The password is hashed with MD5Util before it is sent, and type is
     * always 0. Only error code 0 is handled; any other code is ignored, and the next offline
     * reply from the polling thread tries again.
     */
    private void reLogin() {
        StringUtil.echoLogs("reLogin has been called in check login service.");
        String username = SystemProperty.getProperty("account_login_id", "");
        String password = SystemProperty.getProperty("account_password", "");
        List<ParameterValuePair> parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("username", username));
        parameterValuePairList.add(new ParameterValuePair("password", MD5Util.getMD5(password)));
        parameterValuePairList.add(new ParameterValuePair("version", appVersion));
        parameterValuePairList.add(new ParameterValuePair("type", 0));
        parameterValuePairList.add(new ParameterValuePair("device", device));
        loginModel.login(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                //解析返回结果
                if (object != null) {
                    LoginResult loginResult = (LoginResult) object;
                    int errorCode = loginResult.error;
                    switch (errorCode) {
                        case 0:
                            StringUtil.echoLogs("login success in check login service");
                            // The new token is saved before setStatus is called, because setStatus
                            // builds its request with the token read through
                            // SystemProperty.getUserToken.
                            SystemProperty.setProperty("token", loginResult.getToken());
                            setStatus(SystemProperty.getUser().getStatus());
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    /**
     * Sends the given status together with the current token. A non-empty reply is only logged,
     * and nothing else depends on it.
     */
    public void setStatus(int status) {
        List<ParameterValuePair> nlist = new ArrayList<>();
        nlist.add(new ParameterValuePair("status", status));
        nlist.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        loginModel.setStatus(nlist, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (object != null) {
                    String result = (String) object;
                    if (!TextUtils.isEmpty(result)) {
                        StringUtil.echoLogs(result);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        StringUtil.echoLogs("onDestroy() has bean called in check login service.");
        // interrupt wakes the thread from its sleep, so its InterruptedException handler returns
        // and the loop ends.
        if (checkLoginThread != null) {
            checkLoginThread.interrupt();
            checkLoginThread = null;
        }
        // This action is the one AlarmBroadcastReceiver handles, so destroying the service leads
        // to a restart, if that receiver is registered and the application is still connected.
        Intent intent = new Intent(AlarmBroadcastReceiver.INTENT_ACTION_CHECK_LOGIN);
        sendBroadcast(intent);
        super.onDestroy();
    }

    private class CheckLoginThread extends Thread {
        @Override
        public void run() {
            // The connection state is checked before each cycle; once the application reports a
            // disconnect, the thread finishes after its current cycle.
            while (Talk99Application.getInstance().isConnected()) {
                try {
                    // The sleep comes first, so the first check happens 10 seconds after the
                    // thread starts, and later checks are at least 10 seconds apart.
                    sleep(10 * 1000);
                    // The formatter is used only for the log line, so creating one per cycle
                    // affects no state.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    StringUtil.echoLogs("the time of check login is " + simpleDateFormat.format(new Date()));

                    List<ParameterValuePair> parameterValuePairList = new ArrayList<>();
                    parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
                    loginModel.checkLogin(parameterValuePairList, new DataRequestListener() {
                        @Override
                        public void loadSuccess(Object object) {
                            //解析返回结果
                            if (object != null) {
                                String result = (String) object;
                                if (!TextUtils.isEmpty(result)) {
                                    // Only "success" and "err.offline" are acted on. The offline
                                    // reply starts a relogin from inside this callback, and other
                                    // replies are ignored.
                                    switch (result) {
                                        case "success":
                                            StringUtil.echoLogs("the status is online in check login thread.");
                                            break;
                                        case "err.offline":
                                            StringUtil.echoLogs("the status is offline in check login thread.");
                                            reLogin();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                        }
                    });
                } catch (NullPointerException e) {
                    // A NullPointerException raised during a cycle is logged, and the loop
                    // continues to the next cycle instead of ending the thread.
                    StringUtil.echoLogs("NullPointerException in CheckLoginService.");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // An interrupt (onDestroy) ends the loop, as does the connection state.
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
