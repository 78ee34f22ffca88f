/*
 * Sets up process-wide state when the app starts: it stores itself as a static singleton,
 * initializes libraries and preferences, starts XIm99Service, builds one StorageHelper for every
 * storage singleton, installs a crash handler, and mails any crashes logged by earlier runs.
 * addActivity and removeActivity maintain a list of activities that finishAllActivity and exit
 * close. A sorted label-to-list map lets callers hand lists to each other through putData and
 * getData. Plain fields hold the current chat ids, a connection flag and a ValueCallback for
 * whoever sets them.
 */
package com.smarthome.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.ValueCallback;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.CrashDetail;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.ContactStorage;
import com.smarthome.data.storage.CrashLogger;
import com.smarthome.data.storage.DepartmentStorage;
import com.smarthome.data.storage.DynamicStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.StorageHelper;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.data.storage.VisitorStorage;
import com.smarthome.manager.XNotificationManager;
import com.smarthome.net.Mail;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.FileUtil;
import com.smarthome.util.LogUtil;
import com.yolanda.nohttp.NoHttp;

import im.fir.sdk.FIR;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class Talk99Application extends Application {
    /**
     * static value
     */
    public static final String LAST_LINKED_SERVER = "lastLinkedServer";
    /**
     * Assigned at the start of onCreate, so getInstance returns null until onCreate has run.
     */
    private static Talk99Application talk99Application;

    /**
     * A plain ArrayList with no locking. addActivity does not check for an existing entry, so
     * duplicates are allowed. Entries stay until removeActivity or finishAllActivity drops them.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Holds the lists stored by putData and read by getData. A TreeMap with natural key ordering
     * throws NullPointerException for a null label on both put and get.
     */
    private SortedMap<String, Object> dataMap = new TreeMap<String, Object>();


    public static Talk99Application getInstance(){
        return talk99Application;
    }

    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String LAST_UPDATE_USERNAME = "lastUpdateUsername";
    /**
     * A null argument is ignored. If the same activity is added twice it is stored twice, and each
     * removeActivity call drops only one of the copies.
     */
    public void addActivity(Activity activity) {
        if(null != activity) {
            activityList.add(activity);
        }
    }
    /**
     * The activity must be non-null because isFinishing is called on it before any check.
     * ArrayList.remove drops only the first matching entry.
     */
    public void removeActivity(Activity activity) {
        if(activity.isFinishing()) {
            activity.finish();
        }
        if(activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }
    /**
     * Finishes each listed activity and then empties the list. Later calls therefore start from no
     * entries, and an empty list does nothing.
     */
    public void finishAllActivity() {
        if(activityList.size() > 0) {
            for (Activity activity: activityList){
                activity.finish();
            }
        }
        activityList.clear();
    }

    public static final int SYSTEM_MESSAGE_TYPE = 1;
    public static final String SHOW_JID = "show_jid";

    public static final String BASE_DOMAIN = "baseDomain";
    public static final String DEPARTMENT_ID = "departmentId";

    // share preference
    private SharedPreferences sharedPreferences;

    // Constants values for shared preferences to save the information for login etc

    public static final String USE_AUTO_AWAY_KEY = "use_auto_away";
    public static final String AUTO_AWAY_MSG_KEY = "auto_away_msg";
    public static final String SHOW_OFFLINE_CONTACTS_KEY = "show_offline_contacts";
    public static final String HIDE_GROUPS_KEY = "hide_groups";
    public static final String NOTIFICATION_SOUND_KEY = "notification_sound";
    public static final String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
    public static final String CHAT_HISTORY_KEY = "settings_chat_history_path";
    public static final String FULL_JID_LOGIN_KEY = "full_jid_login";
    public static final String USE_COMPACT_CHAT_UI_KEY = "use_compact_chat_ui";
    public static final String CONNECTION_PRIORITY_KEY = "connection_priority";
    public static final String CONNECTION_RESOURCE_KEY = "connection_resource";
    public static final String ACCOUNT_USER_PHOTO = "account_user_photo";
    public static final String ACCOUNT_USER_THUMB = "account_user_thumb";
    public static final String ACCOUNT_COMPANY_ID = "account_company_id";

    public static final String ACCOUNT_LOGIN_USERS = "account_login_users";
    public static final String ACCOUNT_ID_KEY = "account_login_id";
    public static final String ACCOUNT_NICKNAME_KEY = "account_nick_name";
    public static final String ACCOUNT_USERNAME_KEY = "account_user_name";
    public static final String ACCOUNT_SIGN_KEY = "account_sign";
    public static final String ACCOUNT_COMPANY_NAME = "account_company_name";
    public static final String ACCOUNT_USER_STATUS_KEY = "account_user_status";
    public static final String ACCOUNT_PASSWORD_KEY = "account_password";
    public static final String ACCOUNT_TOGGLE_KEY = "account_remember_me";
    public static final String USER_TOKEN = "token";
    public static final String USER_MOBELPHONE = "mobilephone";
    public static final String USER_TELEPHONE = "telephone";

    public static final String ACCOUNT_SPECIFIC_SERVER_KEY = "account_specific_server";
    public static final String ACCOUNT_SPECIFIC_SERVER_HOST_KEY = "account_specific_server_host";
    public static final String ACCOUNT_SPECIFIC_SERVER_PORT_KEY = "account_specific_server_port";
    public static final String ACCOUNT_SERVER_UPLOAD_URL_KEY = "server_unload_url";
    public static final String ACCOUNT_AUTORESP_OPTION = "account_autoresp_option";
    public static final String ACCOUNT_AUTORESP_MSG_AT_CONNECT = "account_autoresp_msg_at_connect";
    public static final String ACCOUNT_SUMMARY_OPTION_KEY = "account_summary_option";


    // Constants values for shared preferences to save the status etc
    public static final String STATUS_KEY = "status";
    public static final String STATUS_TEXT_KEY = "status_text";

    /**
     * False until setConnected is called; nothing else in this class writes it.
     */
    private boolean isConnected;



    /**
     * Every StorageHelper this class creates gets this name and schema version, both in onCreate
     * and in initDatabaseHelper.
     */
    private static final String DATABASE_NAME = "xim99.db";
    private static final int DATABASE_VERSION = 32;

    /**
     * Stored with a raw type, but setValueCallback accepts only a ValueCallback<Uri>, so
     * getValueCallback hands back whatever that setter last stored, or null.
     */
    private ValueCallback valueCallback;
    /**
     * Each of the three ids is null until its setter runs, and the setters do no validation.
     */
    private String fromId;
    private String chatId;
    private String solidId;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getSolidId() {
        return solidId;
    }

    public void setSolidId(String solidId) {
        this.solidId = solidId;
    }

    /**
     * Order matters here. The instance is published first so that later code can use getInstance.
     * Preferences are loaded before SystemProperty receives them. CrashLogger is created before
     * sendCrashReport starts the thread that reads it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        talk99Application = this;
        FIR.init(this);
        NoHttp.initialize(this);
        LogUtil.setLogFilePath("doyoo/logs/");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SystemProperty.initSystemProperty(sharedPreferences);
        // startService only queues the start. Android creates the service on the main thread after
        // this method returns, so the storages set up below already exist by then.
        Intent intent = new Intent();
        intent.setClass(this, XIm99Service.class);
        startService(intent);

        // create the database helper and the storages using it
        StorageHelper mHelper = new StorageHelper(getApplicationContext(),DATABASE_NAME,null,DATABASE_VERSION);
        // All eight storages receive the same helper instance, so they share one database name and
        // version.
        DepartmentStorage.createInstance(mHelper);
        UserStorage.createInstance(mHelper);
        VisitorStorage.createInstance(mHelper);
        MessageStorage.createInstance(mHelper);
        DynamicStorage.createInstance(mHelper);
        ContactStorage.createInstance(mHelper);
        CrashLogger.createInstance(mHelper);
        AssistanceStorage.createInstance(mHelper);

        /**
         * handler uncaught exception
         */
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is read before the new one is installed and is passed to
        // ExceptionHandler. Reading it after setDefaultUncaughtExceptionHandler would return
        // ExceptionHandler itself and lose the old handler.
        ExceptionHandler exceptionHandler = new ExceptionHandler(this, defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        // This must follow CrashLogger.createInstance above, because the background thread loads
        // the logged crashes through CrashLogger.
        sendCrashReport();

        Fresco.initialize(this);
        FileUtil.init(getFilesDir());
        // Here and not only in BaseActivity, so the polling services can notify before any
        // BaseActivity was created (e.g. a service the system restarted with no screen open).
        XNotificationManager.newInstance(this);
    }

    /**
     * Does its work on a new, unjoined thread, so that reading storage and sending mail stay off
     * the main thread during startup. The body lists the telephony and Build fields once, followed
     * by a dashed block for each crash. For example, two stored crashes produce one device section
     * and two blocks.
     */
    private void sendCrashReport() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // load the logged crashes and clean them from storage
                List<CrashDetail> crashDetails = CrashLogger.loadAndCleanCrash();
                // An empty list skips the whole report, so nothing is sent when no crash was
                // logged.
                if(crashDetails.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    stringBuilder.append("\nDeviceId(IMEI) : " + tm.getDeviceId());
                    stringBuilder.append("\nDeviceSoftwareVersion : " + tm.getDeviceSoftwareVersion());
                    stringBuilder.append("\nLine1Number : " + tm.getLine1Number());
                    stringBuilder.append("\nNetworkCountryIso : " + tm.getNetworkCountryIso());
                    stringBuilder.append("\nNetworkOperator : " + tm.getNetworkOperator());
                    stringBuilder.append("\nNetworkOperatorName : " + tm.getNetworkOperatorName());
                    stringBuilder.append("\nNetworkType : " + tm.getNetworkType());
                    stringBuilder.append("\nPhoneType : " + tm.getPhoneType());
                    stringBuilder.append("\nSimCountryIso : " + tm.getSimCountryIso());
                    stringBuilder.append("\nSimOperator : " + tm.getSimOperator());
                    stringBuilder.append("\nSimOperatorName : " + tm.getSimOperatorName());
                    stringBuilder.append("\nSimSerialNumber : " + tm.getSimSerialNumber());
                    stringBuilder.append("\nSimState : " + tm.getSimState());
                    stringBuilder.append("\nSubscriberId(IMSI) : " + tm.getSubscriberId());
                    stringBuilder.append("\nVoiceMailNumber : " + tm.getVoiceMailNumber());

                    stringBuilder.append("\nBrand : " + Build.BRAND);
                    stringBuilder.append("\nCPU_ABI : " + Build.CPU_ABI);
                    stringBuilder.append("\nCPU_ABI2 : " + Build.CPU_ABI2);
                    stringBuilder.append("\nDEVICE : " + Build.DEVICE);
                    stringBuilder.append("\nDISPLAY : " + Build.DISPLAY);
                    stringBuilder.append("\nMODEL : " + Build.MODEL);
                    stringBuilder.append("\nMANUFACTURER : " + Build.MANUFACTURER);
                    stringBuilder.append("\nVersionRelease : " + Build.VERSION.RELEASE);
                    stringBuilder.append("\nVersionCodename : " + Build.VERSION.CODENAME);
                    stringBuilder.append("\nVersionSDK : " + Build.VERSION.SDK_INT);

                    // Each crash gets a separator line plus four lines for user, time, version and
                    // error, in list order.
                    for (CrashDetail crashDetail : crashDetails) {
                        stringBuilder.append("\n----------------------------------------------------");
                        stringBuilder.append("\nUser : " + crashDetail.getUser());
                        stringBuilder.append("\nTime : " + crashDetail.getTime());
                        stringBuilder.append("\nVersion : " + crashDetail.getVersion());
                        stringBuilder.append("\nError : " + crashDetail.getError());
                    }
                    // send the crash report by mail
                    CrashDetail firstDetail = crashDetails.get(0);
                    // The subject uses only the first crash. If the list holds crashes from
                    // versions A then B, the subject names A's version and user.
                    String subject = "error from " + firstDetail.getVersion() + " by " + firstDetail.getUser();
                    Mail mail = new Mail(subject, stringBuilder.toString());
                    // If sending fails, the stack trace is printed and the thread ends without
                    // retrying.
                    try {
                        mail.send();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        })).start();
    }

    /**
     * Only defers to the superclass; Android does not call onTerminate on production devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    public ValueCallback getValueCallback() {
        return valueCallback;
    }

    public void setValueCallback(ValueCallback<Uri> valueCallback) {
        this.valueCallback = valueCallback;
    }

    /**
     * TreeMap.put replaces any list already stored under the label, so the last call for each
     * label wins.
     */
    public void putData(String label, List<Object> message) {
        if(!dataMap.containsKey(label)) {
            dataMap.remove(label);
        }
        dataMap.put(label, message);
    }

    /**
     * Returns the list stored under the label, or null if there is none. When isDelete is true the
     * entry is also removed, so a second call with the same label returns null. The cast is
     * unchecked; putData only stores lists.
     */
    public List getData(String label, boolean isDelete) {
        List<Object> list;
        if(isDelete){
            list = (List<Object>)dataMap.get(label);
            dataMap.remove(label);
        } else {
            list = (List<Object>)dataMap.get(label);
        }
        return list;
    }

    /**
     * Finishes every listed activity, skipping null entries, then ends the process with status 0.
     * Code after System.exit never runs, and the list is left as it was.
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * initialize all database
     */
    public void initDatabaseHelper() {
        // Repeats the storage setup from onCreate with a new StorageHelper, so each storage
        // singleton is re-created against the new helper.
        StorageHelper mHelper = new StorageHelper(getApplicationContext(),DATABASE_NAME,null,DATABASE_VERSION);
        DepartmentStorage.createInstance(mHelper);
        UserStorage.createInstance(mHelper);
        VisitorStorage.createInstance(mHelper);
        MessageStorage.createInstance(mHelper);
        DynamicStorage.createInstance(mHelper);
        ContactStorage.createInstance(mHelper);
        CrashLogger.createInstance(mHelper);
        AssistanceStorage.createInstance(mHelper);
    }
}
