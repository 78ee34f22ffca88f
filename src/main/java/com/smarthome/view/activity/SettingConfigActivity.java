/*
 * Shows the configuration settings screen under a custom title bar and binds to XIm99Service
 * through the BaseActivity hooks. onCreate requests the custom title feature, inflates the
 * content, installs the title layout and points both back controls at finish. doBind names the
 * service class for the base class to bind, and send returns early when unbound or given no param.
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
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;

public class SettingConfigActivity extends BaseActivity{
	private static final String TAG = SettingConfigActivity.class.getSimpleName();

	/**
	 * Explicit-component intent for a service in another package; the static block below fills it
	 * in once, at class load.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	
	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.smarthome.xim99.telstack",
				"com.smarthome.xim99.XIm99Service"));
	}
	
	private ImageView mChatBackBtn;
	private TextView  mChatBackMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			/* In landscape mode the window pans so the focused
			 * field stays visible above the soft keyboard.
			 */
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.setting_config);
		// The title layout is installed after setContentView so that it fills the custom title
		// area of the window.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_title);
		TextView mTitle = (TextView)findViewById(R.id.setting_title_text);
		mTitle.setText(getString(R.string.setting_config));
		// The back image and the back text both close the screen, giving two tap targets for the
		// same action.
		mChatBackBtn = (ImageView)findViewById(R.id.chat_img_backkey);
		mChatBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mChatBackMsg = (TextView)findViewById(R.id.chat_msg_backey);
		mChatBackMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		
	}
	
	@Override
	protected void doBind() {
		// Tells the base class which service to bind.
		doBindService(XIm99Service.class);
	}

	@Override
	protected void doStackRelated() {
		
	}

	@Override
	public void send(Context ctx, int msgType, Object param) {
		// Drops the call when the service is not bound or there is nothing to send.
		if (!mBound || null == param) {
			return;
		}
	}

	

	@Override
	public void handleRequestFromService(Message msg, int msgType) {
		
	}
}
