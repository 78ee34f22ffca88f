/*
 * Login screen for the messaging service. It reads the saved account list from the
 * "account_login_users" property and shows it in a horizontal picker. Login requests go to the
 * bound XIm99Service through sendEvent, and the service's replies come back through
 * handleRequestFromService. On success the user is put at the head of the saved list, marked
 * online, and MainActivity is opened. Once the service is bound, each saved account missing from
 * UserStorage has its profile requested. Two counters decide when all replies have arrived and the
 * filled-in list can be written back.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.smarthome.adapter.UserLoggedAdapter;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.ErrorInfo;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.bean.TelAccount;
import com.smarthome.data.bean.User;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.InputManager;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, TextWatcher, View.OnTouchListener {
    
	private RelativeLayout rootLayout;//总布局
	private Button submitButton;//提交按钮
	private ToggleButton savePassword;//记住密码
	private EditText username;//用户名
	private EditText password;//密码
	private TextView version;//版本
	private HorizontalListView moreUserLayout;//多用户布局
	private ToggleButton moreUserSwitcher;//显示用户
	private UserLoggedAdapter userLoggedAdapter; //适配器
	
	/**
	 * Saved accounts loaded in initView. checkLoginUsers and updateLoginUsers fill in their photo
	 * and userName before the list is persisted again.
	 */
	private List<User> loginUsers = new ArrayList<User>();
	/**
	 * True only when the intent has a non-empty "reason" and its "crash" extra equals "1".
	 * onResume then retries the login once and resets the flag.
	 */
	private boolean restoreFromCrash = false;
	/**
	 * Number of profile requests sent by checkLoginUsers. updateLoginUsers compares
	 * hasUpdateUserSize against it and persists the list when the two become equal.
	 */
	private int needUpdateUserSize = 0;
	private int hasUpdateUserSize = 0;
	private boolean isFinishUpdateUserInfo = false;
	/**
	 * Mirrors the remember toggle through onCheckedChanged. saveUserInfo uses it to decide whether
	 * the stored copy keeps the password.
	 */
	private boolean isRemember;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_login);
		customDialog = new CustomDialog(this);
		String reason = getIntent().getStringExtra("reason");
		if (!TextUtils.isEmpty(reason)) {
			new CustomDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage(reason)
					.setCancelable(true)
					.setPositiveButton("确定", null)
					.setNegativeButton("取消", null)
					.create().show();
			restoreFromCrash = "1".equals(getIntent().getStringExtra("crash"));
		}
		/**读取用户信息*/
		String result = SystemProperty.getProperty("account_login_users", "");
		// A null parse result is treated as an empty list.
		List<User> userLoggedList = (List<User>) GsonHelper.fromJson(result, new TypeToken<List<User>>() {}.getType());
		if (userLoggedList == null) userLoggedList = new ArrayList<User>();
		if (userLoggedList.size() > 0) loginUsers.addAll(userLoggedList);
		userLoggedAdapter = new UserLoggedAdapter();
		rootLayout = (RelativeLayout) findViewById(R.id.login_root_layout);
		submitButton = (Button) findViewById(R.id.login_submit_btn);
		submitButton.setOnClickListener(this);
		savePassword = (ToggleButton) findViewById(R.id.login_remember_tb);
		savePassword.setOnCheckedChangeListener(this);
		username = (EditText) findViewById(R.id.login_username_et);
		password = (EditText) findViewById(R.id.login_password_et);
		version = (TextView) findViewById(R.id.login_version_tv);
		version.setText(getString(R.string.version_prefix) + "2.4.9");
		username.addTextChangedListener(this);
		username.setOnClickListener(this);
		moreUserLayout = (HorizontalListView) findViewById(R.id.login_more_user_layout);
		moreUserLayout.setOnItemClickListener(this);
		moreUserLayout.setAdapter(userLoggedAdapter);
		moreUserSwitcher = (ToggleButton) findViewById(R.id.login_more_user_tb);
		moreUserSwitcher.setOnCheckedChangeListener(this);
		rootLayout.setOnTouchListener(this);
		
	}

	private void onAccountConnectionTry(String newURL) {
		TelAccount telAccount = new TelAccount();
		telAccount.setUserName(username.getText().toString().trim());
		telAccount.setPassWd(password.getText().toString().trim());
		// An empty newURL is sent as null. The username and password are trimmed before sending.
		telAccount.setURL(TextUtils.isEmpty(newURL) ? null : newURL);
		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_LOGIN, telAccount);
	}
	
	/**
	 * A non-empty newURL retries the login against that URL and keeps the loading dialog up.
	 * Otherwise the dialog is dismissed and the message, or a fallback text when it is null or
	 * empty, is shown.
	 */
	private void onAccountConnectionFailed(String errMsg, String newURL) {
		if(!TextUtils.isEmpty(newURL)) {
			onAccountConnectionTry(newURL);
		} else {
			errMsg = (errMsg == null || errMsg.isEmpty())?"未知服务器错误":errMsg;
			dismissLoginDialog();
			new CustomDialog.Builder(this)
			.setTitle("温馨提示").
			setMessage(errMsg).
			setCancelable(true).
			setPositiveButton("好", null).
			create().show();
		}
	}
	
	private void saveUserInfo(LoginResult loginResult) {
		User user = loginResult.getUser();
		// The id and password come from the input fields, not from the server's user object.
		user.setUserId(username.getText().toString().trim());
		user.setPassWord(password.getText().toString().trim());
        user.setRememberMe(isRemember);
        StringUtil.echoLogs("user's token received");
        user.setToken(loginResult.getToken());
        loginResult.setUser(user);/*给User设置Token值*/
        SystemProperty.setLoginResult(loginResult);/*保存登录结果到全局*/
        /**取出已登录的用户信息*/
        String result = SystemProperty.getProperty("account_login_users", "");
        List<User> userLoggedList = (List<User>) GsonHelper.fromJson(result, new TypeToken<List<User>>() {}.getType());
        if (userLoggedList == null) userLoggedList = new ArrayList<User>();
        /**删除重复用户ID*/
        if (userLoggedList.size() > 0) {
        	// Removes saved entries whose id equals the user's id before the user is inserted at
        	// index 0. For example, with the list [A, B], B logging in gives [B, A], most recent
        	// first.
        	for (int i = 0; i < userLoggedList.size(); i++) {
				if (user.getUserId().equals(userLoggedList.get(i).getUserId())) {
					userLoggedList.remove(userLoggedList.get(i));
				}
			}
        }
        StringUtil.echoLogs("user's information is :" + user.toString());
        // The password is blanked only after it was logged with the user, and only for users who
        // did not choose to be remembered.
        if (!isRemember) user.setPassWord("");
        userLoggedList.add(0, user);
       /* 更新多用户信息*/
		SystemProperty.setProperty("account_login_users", GsonHelper.toJson(userLoggedList));
	}
	
	private void setUserStatus() {
		// update user state
		SystemProperty.setProperty("status", 1);
		// Marks the account online locally and reports status 1 to the service.
		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_SET_ONLINE_STATUS, 1);
	}
	
	private void onAccountConnectionSuccess() {
		dismissLoginDialog();
		Intent toMainIntent = new Intent(getContext(), MainActivity.class);
		// CLEAR_TOP together with finish() drops this screen, so Back from MainActivity does not
		// return to it.
		toMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(toMainIntent);
		finish();
	}

	private void showMoreUsers() {
		// 读取多用户信息
		String users = SystemProperty.getProperty("account_login_users", "");
		List<User> userLoggedList = (List<User>) GsonHelper.fromJson(users, new TypeToken<List<User>>() {}.getType());
		if (userLoggedList == null) userLoggedList = new ArrayList<User>();
		if (userLoggedList.size() > 0) {
			userLoggedAdapter.setUserList(userLoggedList);
		} else {
			StringUtil.showToast(this, "还没有用户登录过哦！");
		}
		userLoggedAdapter.notifyDataSetChanged();
	}

	@Override
	public void handleRequestFromService(Message msg, int type) {
		switch (type) {
		case XEyeConstants.MSG_H2U_CMD_LOGIN_RESULT:
			ResultValuePair result = (ResultValuePair) msg.obj;
			// Code 0 carries a LoginResult. Code -1 means the server could not be reached. Code -2
			// carries an ErrorInfo, and error 1 in it asks for a retry at err.url. Any other code
			// is ignored and the loading dialog stays.
			switch (result.resultCode) {
				case 0:
					// handle login success
					LoginResult loginResult = (LoginResult) result.resultValue;
					saveUserInfo(loginResult);
					setUserStatus();
					onAccountConnectionSuccess();
					break;
				//handle failed if load failed
				case -1:
					onAccountConnectionFailed("连接服务器失败", null);
					break;
				case -2:
					ErrorInfo err = (ErrorInfo) result.resultValue;
					if (err.error == 1) {
						onAccountConnectionFailed(err.errorMsg, err.url);
					} else {
						onAccountConnectionFailed(err.errorMsg, null);
					}
					break;
				default:
					
					break;
			}
			break;
		case XEyeConstants.MSG_H2U_CMD_LOAD_SIMPLE_USER_INFO_RESULT:
			updateLoginUsers(msg);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (restoreFromCrash) {
			restoreFromCrash = false;
			onAccountConnectionTry(null);
		}
		/*记住密码 (read before setText, whose afterTextChanged clears it)*/
	    boolean isRembered = SystemProperty.getProperty("account_remember_me", false);
		username.setText(SystemProperty.getProperty("account_login_id", ""));
		// Puts the cursor after the restored username.
		username.setSelection(username.getText().length());
		savePassword.setChecked(isRembered);
		/*记住密码处理*/
	    if(isRembered) {
	    	password.setText(SystemProperty.getProperty("account_password", ""));
	    }
		password.setCursorVisible(true);
		username.setCursorVisible(true);
	}

	@Override
	public void send(Context context, int subMsgType, Object obj) {
		// Drops messages while unbound or when obj is null. checkLoginUsers sends its profile
		// requests through here.
		if(mBound == false || obj == null) return;
		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
	}

	@Override
	protected void doBind() {
		doBindService(XIm99Service.class);
	}
	
	@Override
	protected void doStackRelated() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		dismissLoginDialog();
		super.onStop();
	}

	@Override
	protected void onBound() {
		// A zero count means no profile reply is awaited.
		needUpdateUserSize = checkLoginUsers();
		isFinishUpdateUserInfo = needUpdateUserSize == 0?true:false;
	}

	/**
	 * check users local avatar information
	 */
	public synchronized int checkLoginUsers() {
		// The local count shadows the field. onBound stores the returned value in the field.
		int needUpdateUserSize = 0;
		if (loginUsers!=null&&loginUsers.size()>0) {
			// A user found in UserStorage gets its photo and name copied. A missing user has its
			// profile requested and is counted. For example, three saved users with one missing
			// return 1.
			for (User submitUserInfo : loginUsers) {
				User user = UserStorage.getUser(submitUserInfo.userId);
				if (user==null) {
					needUpdateUserSize++;
					send(this,XEyeConstants.MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO,submitUserInfo.userId);
				} else {
					submitUserInfo.photo= user.photo;
					submitUserInfo.userName= user.userName;
				}
			}
		}
		// With nothing pending, the list is persisted at once. Otherwise the last reply in
		// updateLoginUsers does it.
		if (needUpdateUserSize==0){
			SystemProperty.setProperty("account_login_users", GsonHelper.toJson(loginUsers));
		}
		return needUpdateUserSize;
	}
	
	/**
	 * get user info
	 */
	public synchronized void updateLoginUsers(Message msg) {
		try {
			// Every reply counts, including failed or empty ones, so the total can reach
			// needUpdateUserSize. For example, with 2 requests, a failing first reply gives 1 and
			// a successful second gives 2, which triggers the save.
			hasUpdateUserSize++;
			ResultValuePair returnValue = (ResultValuePair) msg.obj;
			if (returnValue!=null&&returnValue.resultCode==0) {
				if (returnValue.resultValue != null) {
				    User user = (User)returnValue.resultValue; 
					for(User loginUser : loginUsers) {
					    try {
							// Only the stored id is trimmed before comparing.
							if(loginUser.userId.trim().equals(user.userId)) {
								loginUser.userName = user.userName;
								loginUser.photo = user.photo;
							}
					    } catch (Exception e) {
					    	e.printStackTrace();
						}
					}
				}
			}
			if (hasUpdateUserSize==needUpdateUserSize){
				SystemProperty.setProperty("account_login_users", GsonHelper.toJson(loginUsers));
				isFinishUpdateUserInfo = true;
				// The dialog and adapter changes are posted to the UI thread because views may
				// only be touched there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissLoginDialog();
						showMoreUsers();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_username_et:
			moreUserLayout.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			break;
		case R.id.login_submit_btn:
			showLoginDialog();//显示登录中...
			// Checks the untrimmed length. An empty password shows a red hint, and the dialog just
			// shown is dismissed again.
			if (password.getText().toString().length() < 1) {
				password.setHint(R.string.wrong_password);
				password.setHintTextColor(Color.RED);
				dismissLoginDialog();
			} else {
				onAccountConnectionTry(null);
			}
			break;
		default:
			break;
		}
	}
	
	private CustomDialog customDialog;
	public void showLoginDialog(){
		// Dismisses any dialog held in the field before replacing it, so the field holds only the
		// newest loading dialog.
		if(customDialog!=null&&customDialog.isShowing()){
			customDialog.dismiss();
		}
		LayoutInflater factory = LayoutInflater.from(getContext());// 提示框
		View loadingView = factory.inflate(R.layout.loading_dialog, null);
		ImageView spaceshipImage = (ImageView) loadingView
				.findViewById(R.id.img_loading);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		customDialog = new CustomDialog.Builder(getContext())
				.setContentView(loadingView).setCancelable(true)
				.create();
			customDialog.show();
		
	}
	public void dismissLoginDialog(){
		// customDialog is created in initView, so it is non-null from then on.
		if(customDialog.isShowing()){
			customDialog.dismiss();
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.login_more_user_tb://显示多用户
			if (isChecked) {
				showMoreUsers();
				submitButton.setVisibility(View.GONE);
				moreUserLayout.setVisibility(View.VISIBLE);
			} else {
				moreUserLayout.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.login_remember_tb:
			isRemember = isChecked;
			// The setting is persisted immediately. afterTextChanged unchecking the toggle also
			// lands here and writes false.
			SystemProperty.setProperty("account_remember_me", isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Unchecking the switcher hides the picker through onCheckedChanged.
		moreUserSwitcher.setChecked(false);
		User user = (User) userLoggedAdapter.getItem(position);
		StringUtil.echoLogs("user selected information is " + user.toString() );
		// Setting the username fires afterTextChanged, which clears the password and unchecks
		// remember. That is why the password and toggle are set after it. An empty id leaves the
		// field unchanged.
		if(!TextUtils.isEmpty(user.getUserId())) username.setText(user.getUserId());
		if(user.isRememberMe() && !TextUtils.isEmpty(user.getPassWord())) {
			password.setText(user.getPassWord());
		} else {
			password.setText("");
		}
		savePassword.setChecked(user.isRememberMe());
		moreUserLayout.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any username edit, including a programmatic setText, clears the password and unchecks
		// remember.
		savePassword.setChecked(false);
		password.setText("");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consume = false;
		switch (view.getId()) {
		// Only an ACTION_DOWN on the root layout is consumed. It hides the keyboard for both
		// fields and hides their cursors.
		case R.id.login_root_layout:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				//隐藏软键盘
				InputManager.getInstances(this).hideSoftInput(username);
				InputManager.getInstances(this).hideSoftInput(password);
				username.clearFocus();
				username.setCursorVisible(false);
				username.clearFocus();
				password.setCursorVisible(false);
				consume = true;
			}
			break;
		default:
			break;
		}
		return consume;
	}
}
