/*
 * Checks on a fixed interval whether the stored session token is still online on the last linked
 * server, and logs in again with stored credentials when the server reports it offline. The static
 * startPollService and stopPollService set and cancel a repeating wake-up alarm that starts
 * CheckLoginService. onStartCommand starts a Timer loop only when the application reports a
 * connection and no loop is running; otherwise it cancels the alarm. Each timer tick sends a
 * heartbeat with userToken. A successful re-login replaces userToken, so later ticks send the new
 * token. onCreate must run first, because it fills the client, context, model, device and version
 * fields that the loop uses.
 */
package com.smarthome.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.result.UpdateResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.model.LoginModel;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.MD5Util;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述:	 循环服务
 */
public class LoopService extends Service {
	/**
	 * Set on the alarm Intent. Start and stop build the same Intent with request code 0, so the
	 * PendingIntent made in stopPollService matches the one scheduled in startPollService, and
	 * cancel can find it.
	 */
	public final static String CHECK_LOGIN_SERVICE_ACTION = "com.smarthome.service.LoopService.ACTION";
	/**
	 * Used for both the alarm repeat and the timer delay and period, in seconds; 10 becomes 10 *
	 * 1000 = 10000 ms.
	 */
	private static int LOOP_INTERVAL_SECONDS = 10;
	//计时器
	private Timer timer;   
	//定时器任务是否已经开始
	private boolean isStarted = false;
	//连接服务器地址
	private String url;
	
	/**
	 * Device id read from TelephonyManager in onCreate and sent with each re-login.
	 */
	private String device;
	/**
	 * The package versionCode with ".1" appended, for example 23 gives "23.1", or "1.1" when the
	 * package lookup fails.
	 */
	private String appVersion;
	/**
	 * Loaded from the stored "token" property in onCreate, sent with heartbeat and status
	 * requests, and replaced after a successful re-login.
	 */
	private String userToken;
	/**
	 * Shared by the heartbeat task, reLogin and setStatus, each of which assigns a fresh list
	 * before filling it.
	 */
	private List<ParameterValuePair> parameterValuePairList;
	private LoginModel loginModel;
	private NoHttpRequest noHttpRequest;
	private Context context; 
	private RequestParams requestParams;

	//开启轮循服务定时器
	public static void startPollService(Context ctx) {
		// A null context does nothing; scheduling follows a stop, so any earlier alarm for the
		// same PendingIntent is cancelled first.
		if (ctx != null) {
			//今轮循服务开始前，先把服务停止
			LoopService.stopPollService(ctx);
			AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(ctx, CheckLoginService.class);
			i.setAction(CHECK_LOGIN_SERVICE_ACTION);
			// The first alarm fires at once because the trigger time is the current elapsed
			// realtime, and ELAPSED_REALTIME_WAKEUP wakes the device for each firing.
			PendingIntent pi = PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			//每LOOP_INTERVAL_SECONDS秒一个周期，不停的启动服务
			mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), LOOP_INTERVAL_SECONDS*1000, pi);
		}
	}

	// 停止轮循服务定时器
	public static void stopPollService(Context ctx) {
		// Unlike startPollService, ctx is used without a null check, so callers must pass a
		// non-null context.
		AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ctx, CheckLoginService.class);
		i.setAction(CHECK_LOGIN_SERVICE_ACTION);
		PendingIntent pi = PendingIntent.getService(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		//取消正在执行的服务   
		mgr.cancel(pi);
		//停止service服务的方法
		ctx.stopService(i);
	}

    //内部的定时器任务
	private class CheckLoginTimerTask extends TimerTask {
		@Override
		public void run() {
			// onStartCommand reads this flag to avoid scheduling a second timer task.
			isStarted = true;
			StringUtil.echoLogs("thread has been started in check login service.");

			// The server base is read on every tick, so a change to the last linked server is used
			// from the next heartbeat on.
			url = SystemProperty.getLastLinkedServer() + "/user/heartbeat";
			//初始化请求
			requestParams = new RequestParams(context, url);
			requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
			parameterValuePairList = new ArrayList<>();
			parameterValuePairList.add(new ParameterValuePair("token", userToken));

			requestParams.setParameters(parameterValuePairList);
			requestParams.setResponse(new NoHttpResponse() {
				@Override
				public void onSucceed(Response response) {
					if (response != null) {
						// The response body is taken as a string; an empty body or JSON that
						// GsonHelper cannot turn into an UpdateResult ends the callback with no
						// action.
						String contentstr = response.get().toString();
						if (!TextUtils.isEmpty(contentstr)) {
							StringUtil.echoLogs("the information check login in service is " + contentstr);
							//解析返回的json数据
							UpdateResult updateResult = GsonHelper.fromJson(contentstr, UpdateResult.class);
							if (updateResult != null) {
								// Only the exact error "err.offline" triggers re-login; an empty
								// error or any other error string is logged as online.
								if (!TextUtils.isEmpty(updateResult.getError()) && updateResult.getError().equals("err.offline")) {
									reLogin();
								} else {
									StringUtil.echoLogs("user's status is ================> online");
								}
							}
						}
					}
				}

				@Override
				public void onFailed(int what, Response response) {
					StringUtil.echoLogs("request connect to server is failed in check login loop in service.");
				}
			});
			// The request is handed to the shared NoHttpRequest instance, and onSucceed or
			// onFailed runs later, when the response arrives.
			noHttpRequest.requestString(requestParams);
		}
	}
	
	/**
	 * Reads the stored account and password, sends the password as its MD5 hash, and adds the app
	 * version, type 0 and the device id before calling the login model.
	 */
	private void reLogin(){
		StringUtil.echoLogs("reLogin has been called in check login service.");
		String account = SystemProperty.getProperty("account_login_id", "");
		String password = SystemProperty.getProperty("account_password", "");
		parameterValuePairList = new ArrayList<>();
		parameterValuePairList.add(new ParameterValuePair("username", account));
		parameterValuePairList.add(new ParameterValuePair("password", MD5Util.getMD5(password)));
		parameterValuePairList.add(new ParameterValuePair("version", appVersion));
		parameterValuePairList.add(new ParameterValuePair("type", Integer.valueOf(0)));
		//上传手机设备信息
		parameterValuePairList.add(new ParameterValuePair("device", device));
		
		loginModel.login(parameterValuePairList, new DataRequestListener() {
			//操作成功
            @Override
            public void loadSuccess(Object object) {
            	if (object != null) {
        			LoginResult loginResult = (LoginResult) object;
        			// Only error code 0 counts as success: the new token is stored in the "token"
        			// property and in userToken, so the next heartbeat sends it. Any other code
        			// keeps the old token.
        			int resetCode = loginResult.error;
        			switch (resetCode) {
        			case 0:
        				StringUtil.echoLogs("-----<<login success>>----- in check login service");
        				SystemProperty.setProperty("token", loginResult.getToken());
        				userToken = loginResult.getToken();
        				break;
        			default:
        				break;
        			}
            	}
            }
        });
	}
	
	//修改用户状态
	public void setStatus(int status) {
		// Sends the given status with the current token; the listener ignores the result.
		parameterValuePairList = new ArrayList<>();
		parameterValuePairList.add(new ParameterValuePair("status", Integer.valueOf(status)));
		parameterValuePairList.add(new ParameterValuePair("token", userToken));
		loginModel.setStatus(parameterValuePairList, new DataRequestListener() {
			
			@Override
			public void loadSuccess(Object object) {
				
			}
		});
	}

	@Override
	public void onCreate() {
		StringUtil.echoLogs("check login service is created.");
		// These fields are set before any timer task runs, because startLoop is only reached from
		// onStartCommand.
		noHttpRequest = NoHttpRequest.getInstance();
		context = Talk99Application.getInstance();
		loginModel = new LoginModel(context);
		//获得手机的设备号
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the telephony service from the application context.
		device = telephonyManager.getDeviceId();
		userToken = SystemProperty.getProperty("token", "");
		
		try 
		{
			//获取包管理器的对象
			PackageInfo  packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
			// The version string is built once per service instance.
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
		//检测网络是否处于连接状态
		if(Talk99Application.getInstance().isConnected()){
			// Repeated onStartCommand calls skip scheduling while isStarted is true, so only one
			// timer task runs per instance.
			if (!isStarted) {
				startLoop();
			}
		}else{
			stopPollService(context);
		}
         
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
		
	}

	private void startLoop() {
		// The existing Timer is reused; onDestroy clears it, so a later instance creates a new
		// one.
		if (timer == null) { 
			timer = new Timer();
		}
		isStarted = true;
		// The first heartbeat comes after one interval rather than immediately, then repeats every
		// 10000 ms.
		timer.schedule(new CheckLoginTimerTask(), LOOP_INTERVAL_SECONDS*1000, LOOP_INTERVAL_SECONDS*1000);
		
	}

	@Override
	public void onDestroy() {
		StringUtil.echoLogs("onDestroy() has bean called in check login service.");
		// Cancelling the timer and clearing isStarted lets a later start schedule a fresh loop.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		isStarted = false;
		super.onDestroy();
	}



}
