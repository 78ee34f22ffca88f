package com.smarthome.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.config.UploadAndDownloadKey;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.bean.Update;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;
import com.smarthome.version.VersionUpdate;

/**
 * Version/update settings screen with a custom title, a fixed background and two back controls. It
 * asks the service for the newest version (65563); an offered update (131097) opens
 * VersionUpdateDialog, and "update now" downloads and installs it through VersionUpdate.
 */
public class SettingVersionActivity extends BaseActivity {
	private final static String TAG = "SettingVersionActivity";
	private final static Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.smarthome.xim99.telstack",
				"com.smarthome.xim99.XIm99Service"));
	}
	
	private ImageView mChatBackBtn;
	private TextView mChatBackMsg;
	private Update update;

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// In landscape the window resizes for the soft keyboard instead of panning.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(R.layout.setting_version);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.setting_title);

		TextView mTitle = (TextView) findViewById(R.id.setting_title_text);

		mTitle.setText(getString(R.string.setting_update));
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.setting_version_linearlayout);
		// View.setBackground exists only from API 16. Older devices need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {  
			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_background));
		}else{  
			linearLayout.setBackground(getResources().getDrawable(R.drawable.login_background));
		}
		
		mChatBackBtn = (ImageView)findViewById(R.id.chat_img_backkey);
		mChatBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SettingVersionActivity.this.finish();
			}
		});
		
		mChatBackMsg = (TextView)findViewById(R.id.chat_msg_backey);
		mChatBackMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingVersionActivity.this.finish();
			}
		});
		// 查询更新: kept until the service is bound; it answers only when a newer version exists.
		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_CHECK_VERSION, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// VersionUpdateDialog answers 2 for "update now" and 1 for "ignore".
		if (requestCode == 1 && resultCode == 2 && update != null) {
			new VersionUpdate(this).downloadAndInstall(update);
		}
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

    @Override
   	public void handleRequestFromService(Message msg, int type) {
   		// Only the update check's result is handled; every other reply is ignored.
   		switch(type){   		

   		// 查询更新的结果: the newer version the server offers
   		case XEyeConstants.MSG_H2U_CMD_CHECK_UPDATE_RESULT:{
   			update = (Update) ((ResultValuePair) msg.obj).resultValue;
   			UploadAndDownloadKey.FROM_ACTIVITY = this;
   			UploadAndDownloadKey.changeLog = update.getChangeLog();
   			startActivityForResult(new Intent(this, VersionUpdateDialog.class), 1);
   			break;}
   		default:break;
   		
   		}
   	}
}
