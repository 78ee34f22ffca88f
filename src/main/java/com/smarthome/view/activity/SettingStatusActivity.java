/*
 * Keeps the presence radio buttons and three mirror flags in step, so at most one flag is true.
 * The stored status is loaded in onCreate and applied by setRadioButtonChecked. A click on an
 * unchecked option calls setUserStatus, which records the choice in curStatus while prevStatus
 * keeps the last confirmed value. handleRequestFromService then either commits curStatus or rolls
 * the buttons back to prevStatus.
 */
package com.smarthome.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.LogUtil;

/**
 * Lets the user pick a presence status: 1 online, 2 away, 3 invisible (as the settings screen and
 * the stored "status" number them). A choice is sent to the
 * service at once but is only saved after the service reports success.
 */
public class SettingStatusActivity extends BaseActivity {

	private final static String TAG = "SettingStatusActivity";
	private final static Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.smarthome.xim99.telstack",
				"com.smarthome.xim99.XIm99Service"));
	}
	/**
	 * These flags hold each button's state from before the current click, so the listeners branch
	 * on them instead of on isChecked(); a click has already checked the button by the time
	 * onClick runs.
	 */
	private boolean ismOnlineBtnChecked = false;
	private boolean ismInvisibilityBtnChecked = false;
	private boolean ismAwayBtnChecked = false;
	/**
	 * prevStatus is the last value the service confirmed or that was loaded from storage, and
	 * curStatus is the value last requested. They differ only while a request is pending, and both
	 * start at 1 when nothing is stored.
	 */
	private int prevStatus = 1;
	private int curStatus = 1;
	private RadioButton mOnlineBtn;
	private RadioButton mInvisibilityBtn;
	private RadioButton mAwayBtn;
	private ImageView mChatBackBtn;
	private TextView mChatBackMsg;

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(R.layout.setting_status);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.setting_title);

		int status = SystemProperty.getProperty("status", -1);
		if(status != -1){
			prevStatus = status;
			curStatus =prevStatus;
		}
		TextView mTitle = (TextView) findViewById(R.id.setting_title_text);

		mTitle.setText(getString(R.string.setting_status));

		mOnlineBtn = (RadioButton) findViewById(R.id.setting_status_online_checkbox);
		// These reads only capture the layout's initial state; setRadioButtonChecked at the end of
		// onCreate overwrites all three flags.
		ismOnlineBtnChecked = mOnlineBtn.isChecked();

		mInvisibilityBtn = (RadioButton) findViewById(R.id.setting_status_Invisibility_checkbox);
		ismInvisibilityBtnChecked = mInvisibilityBtn.isChecked();

		mAwayBtn = (RadioButton) findViewById(R.id.setting_status_away_checkbox);
		ismAwayBtnChecked = mAwayBtn.isChecked();

		mInvisibilityBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click on the option that is already selected sends nothing. It is only
				// unchecked if another flag is also set.
				if (ismInvisibilityBtnChecked) {
					if (ismOnlineBtnChecked || ismAwayBtnChecked) {
						mInvisibilityBtn.setChecked(false);
						ismInvisibilityBtnChecked = false;
					}
				} else {
					// Selecting this option sends status 3 and clears the other two buttons and
					// flags, so only one remains selected.
					mInvisibilityBtn.setChecked(true);
					ismInvisibilityBtnChecked = true;
					setUserStatus(3);
					mOnlineBtn.setChecked(false);
					ismOnlineBtnChecked = false;
					mAwayBtn.setChecked(false);
					ismAwayBtnChecked = false;
				}
			}

		});

		mAwayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same pattern as the invisibility listener, but it sends status 2.
				if (ismAwayBtnChecked) {
					if (ismOnlineBtnChecked || ismInvisibilityBtnChecked) {
						mAwayBtn.setChecked(false);
						ismAwayBtnChecked = false;
					}
				} else {
					mAwayBtn.setChecked(true);
					ismAwayBtnChecked = true;
					setUserStatus(2);
					mInvisibilityBtn.setChecked(false);
					ismInvisibilityBtnChecked = false;
					mOnlineBtn.setChecked(false);
					ismOnlineBtnChecked = false;
				}
			}

		});

		mOnlineBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same pattern again, but it sends status 1.
				if (ismOnlineBtnChecked) {
					if (ismInvisibilityBtnChecked || ismAwayBtnChecked) {
						mOnlineBtn.setChecked(false);
						ismOnlineBtnChecked = false;
					}
				} else {
					mOnlineBtn.setChecked(true);
					ismOnlineBtnChecked = true;
					setUserStatus(1);
					mInvisibilityBtn.setChecked(false);
					ismInvisibilityBtnChecked = false;
					mAwayBtn.setChecked(false);
					ismAwayBtnChecked = false;
				}
			}

		});
		mChatBackBtn = (ImageView) findViewById(R.id.chat_img_backkey);
		mChatBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SettingStatusActivity.this.finish();
			}
		});

		mChatBackMsg = (TextView) findViewById(R.id.chat_msg_backey);
		mChatBackMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingStatusActivity.this.finish();
			}
		});
		// A stored value outside 1 to 3 falls to the default case, which leaves the buttons as
		// laid out, though the flags are still refreshed.
		setRadioButtonChecked(curStatus);
		
	}
	
	/**
	 * curStatus is set before the reply arrives so the result handler knows what to commit or
	 * undo. If the user picks twice before a reply, only the last choice is held.
	 */
	private void setUserStatus(int status){
		curStatus = status;
		Integer statusInt = Integer.valueOf(status);
		// 向服务发送设置用户状态的请求
		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_SET_ONLINE_STATUS,statusInt);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void doBind() {
		doBindService(XIm99Service.class);
	}

	@Override
	protected void doStackRelated() {
		
	}
	
	@Override
	public void send(Context context, int subMsgType, Object obj) {
		if (mBound) {
			if(obj == null){
				return;
			}
		}		
	}
	
	// 1: 在线, 2: 离开, 3: 隐身
	private void setRadioButtonChecked(int status){
		switch(status){
		case 1:
			mOnlineBtn.setChecked(true);
			mInvisibilityBtn.setChecked(false);
			mAwayBtn.setChecked(false);
			break;
		case 3:
			mOnlineBtn.setChecked(false);
			mInvisibilityBtn.setChecked(true);
			mAwayBtn.setChecked(false);
			break;
		case 2:
			mOnlineBtn.setChecked(false);
			mInvisibilityBtn.setChecked(false);
			mAwayBtn.setChecked(true);
			break;
		default:
			break;
		}
		
		// Re-reading the buttons keeps the flags correct after a rollback from the result handler,
		// not only at startup.
		ismOnlineBtnChecked = mOnlineBtn.isChecked();
		ismInvisibilityBtnChecked = mInvisibilityBtn.isChecked();
		ismAwayBtnChecked = mAwayBtn.isChecked();
	}
	
	/**
     * 处理服务返回的消息
     */
    @Override
   	public void handleRequestFromService(Message msg, int type) {
   		switch(type){   		

   		// 设置用户状态的返回结果
   		case XEyeConstants.MSG_H2U_CMD_SET_ONLINE_STATUS_RESULT:{
   			// A result of 0 is success. For example, with prevStatus 1 the user picks 3: on 0,
   			// prevStatus becomes 3 and 3 is stored; on any other value, curStatus returns to 1 and
   			// online is checked again.
   			int result = (Integer) msg.obj;
   			if(result == 0){//成功
   				prevStatus = curStatus;
   				SystemProperty.setProperty("status", curStatus);
   				LogUtil.d("It is successful to set user status");
   			}else{//失败
   				LogUtil.d("It is failed to set user status");
   				curStatus = prevStatus;
   				setRadioButtonChecked(curStatus);
   			}
   			
   			break;}
   		default:break;
   		
   		}
   	}

}
