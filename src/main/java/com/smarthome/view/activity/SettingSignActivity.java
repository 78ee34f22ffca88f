/*
 * Lets the user edit their signature: each resume loads it from the cached login result, a counter
 * tracks its length against MAX_SIZE, and save checks the length before publishing the text. On a
 * valid save while bound, the signature is set on the SystemProperty login result, sent to the
 * service as a UserUpdater request through send, and copied into the stored User record. A dialog
 * then confirms and finishes the screen. Back asks for confirmation first, and doBind names
 * XIm99Service for the base class to bind.
 */
package com.smarthome.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.User;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.net.UserUpdater;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CustomDialog;

public class SettingSignActivity extends BaseActivity {

	private static final String TAG = SettingSignActivity.class.getSimpleName();

	private static final Intent SERVICE_INTENT = new Intent();

	/**
	 * Limit shown in the counter and the toast; the save check uses the literal 100, which equals
	 * this value.
	 */
	private static final int MAX_SIZE = 100;

	static {
		SERVICE_INTENT.setComponent(new ComponentName(
				"com.smarthome.xim99.telstack",
				"com.smarthome.xim99.XIm99Service"));
	}

	private EditText editSign;

	private TextView textSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			/* In landscape mode the window pans so the focused
			 * field stays visible above the soft keyboard.
			 */
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.activity_setting_signature);
		// Reuses the picture_select_title bar, whose title, back area and save views are looked up
		// below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.picture_select_title);
		TextView title = (TextView) findViewById(R.id.title_picture_select);
		title.setText(getString(R.string.change_sign));
		LinearLayout back = (LinearLayout) findViewById(R.id.picture_select_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving asks first: the negative button finishes, and the positive button or a
				// cancel just closes the dialog.
				new CustomDialog.Builder(SettingSignActivity.this)
				.setTitle("温馨提示")
				.setMessage("您要放弃此次编辑吗？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setPositiveButton("取消", null)
				.setCancelable(true)
				.create()
				.show();
			}
		});
		TextView save = (TextView) findViewById(R.id.picture_select_save);
		save.setVisibility(View.VISIBLE);
		editSign = (EditText) findViewById(R.id.edit_sign);
		textSize = (TextView) findViewById(R.id.textSize);
		editSign.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole text after every change, for example 100/100 once the hundredth
				// character is typed, along with a long toast in which the '?' of max_input is
				// replaced by 100.
				if (s != null && !TextUtils.isEmpty(s)) {
					textSize.setText(s.length() + "/" +MAX_SIZE);
					if (s.length() >= MAX_SIZE) {
						String max_input = SettingSignActivity.this.getString(R.string.max_input).replace("?", MAX_SIZE+"");

						Toast.makeText(SettingSignActivity.this, max_input, Toast.LENGTH_LONG).show();
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Resets the counter before each change; when a change empties the field,
				// onTextChanged skips its update and 0/100 stays.
				textSize.setText(0 + "/" +MAX_SIZE);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String signature = StringUtil.getTextViewValue(editSign, true);
				// Unlike the nickname screen there is no minimum, so an empty signature is
				// accepted; only lengths over 100 are refused. Being unbound is checked after the
				// length.
				if (signature.length() > 100) {
					StringUtil.showToast(SettingSignActivity.this, SettingSignActivity.this.getString(R.string.sign_too_long));
				} else if (!mBound) {
					StringUtil.showToast(SettingSignActivity.this, "保存失败，请稍后重试");
				} else {
					// The in-memory login result and the local user record change only while the
					// service is bound, since send drops the request when unbound.
					LoginResult user = SystemProperty.getLoginResult();
					// Sets the signature on the returned login result object and stores that
					// object back through setLoginResult.
					user.user.sign = signature;
					SystemProperty.setLoginResult(user);
					UserUpdater userUpdater = new UserUpdater();
					// The request targets the signature update path and carries the text under the
					// value parameter.
					userUpdater.url = "/user/update/sign";
					userUpdater.requestParams = new RequestParams("value" , signature);
					send(SettingSignActivity.this, XEyeConstants.MSG_S2H_CMD_UPDATE_USER, userUpdater);
					// If no stored user record exists, only the login result and the request carry
					// the new signature.
					User me = UserStorage.getUser(SystemProperty.currentUserId());
					if (me != null) {
						me.sign = signature;
						UserStorage.updateUser(me);
					}
					// Appears as soon as send returns, without waiting for a service reply; its
					// button finishes the activity.
					new CustomDialog.Builder(SettingSignActivity.this)
					.setMessage("保存成功")
					.setPositiveButton("好", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.create()
					.show();
				}
			}
		});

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
	protected void onResume() {
		super.onResume();
		// Reloads the cached signature on each resume, replacing any unsaved edit.
		LoginResult user = SystemProperty.getLoginResult();
		editSign.setText(user.user.sign);
		// The counter uses the stored signature's length, so the cached sign must be non-null
		// here; for example 37 characters shows 37/100.
		textSize.setText(user.user.sign.length() + "/" +MAX_SIZE);
	}

	@Override
	public void send(Context ctx, int msgType, Object param) {
		// Returns silently when unbound or given a null param; otherwise forwards the request to
		// the service as MSG_U2S_CMD_SEND, with msgType as the inner command.
		if (!mBound || null == param) {
			return;
		}

		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, msgType, param);
	}
	
	

	@Override
	public void handleRequestFromService(Message msg, int msgType) {

	}

}
