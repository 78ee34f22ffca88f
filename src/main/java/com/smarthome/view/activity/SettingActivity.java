/*
 * Shows and edits the user's profile settings as the view half of a presenter pair. initDatas
 * creates the presenter and reads the auto-response setting, initViews looks up the views, and
 * viewOptions fills them from SystemProperty and registers the listeners. viewOptions therefore
 * needs both of the other steps to have run first. Taps either call the presenter directly or open
 * SettingEditorActivity or ImageSelectorActivity for a result, and onActivityResult routes each
 * result to the presenter by request code. The presenter reports back through the update* methods,
 * which refresh the matching views. updateLocalLogout tears down local state and returns to
 * SplashActivity.
 */
package com.smarthome.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.UploadAndDownloadKey;
import com.smarthome.data.bean.AutoResponse;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.im99.R;
import com.smarthome.manager.XNotificationManager;
import com.smarthome.mvpi.contract.SettingContract;
import com.smarthome.mvpi.presenter.SettingPresenter;
import com.smarthome.service.CheckLoginService;
import com.smarthome.service.GetMessageService;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.ToggleButton;

import java.util.List;

/**
 * 个人设置视图控制。
 * 
 * 加载用户本地信息。 加载数据。 用户行为操作。
 * 
 */
public class SettingActivity extends BasalActivity implements SettingContract.ISettingView,
		View.OnClickListener, ToggleButton.OnToggleChanged
{
	/**
	 * Holds the paths from the most recent image pick; only the first path is used.
	 */
	private List<String> imageSelected = null;

	private RelativeLayout headerLayout;
	private TextView headerTitle;
	private RelativeLayout backLayout;
	private TextView backText;

	private TextView nickname;
	private TextView signature;
	private RelativeLayout portraitLayout;
	private RelativeLayout thumbnailLayout;
	private ImageView portrait;
	private ImageView thumbnail;
	private RelativeLayout nicknameLayout;
	private RelativeLayout signatureLayout;
	private ToggleButton autoResponseButton;
	private RelativeLayout autoResponseLayout;
	private TextView autoResponseText;
	private RelativeLayout autoResponseTextLayout;
	private RelativeLayout callPhone400;
	private Button logoutButton;
	private Button versionUpdate;
	private RelativeLayout userStatusLayout;
	/**
	 * Caches the label most recently computed by getUserStatus.
	 */
	private String userStatusSaved;// 用户状态

	private TextView userStatus;

	private AutoResponse autoResponse;

	private SettingPresenter settingPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_profile;
	}

	@Override
	protected void initDatas()
	{
		// The presenter gets this activity as its view, so its results come back through the
		// update* and showErrorToast methods below.
		this.settingPresenter = new SettingPresenter(this.getContext(), this);
		// Snapshot read once, for the first display. onToggle re-reads the stored text, so text
		// saved later through the editor is kept.
		this.autoResponse = SystemProperty.getAutoResponse();
	}

	@Override
	protected void initViews()
	{
		this.headerLayout = (RelativeLayout) this
				.findViewById(R.id.profile_header_layout);
		this.headerTitle = (TextView) this.headerLayout
				.findViewById(R.id.common_header_title_tv);
		this.backLayout = (RelativeLayout) this.headerLayout
				.findViewById(R.id.common_header_back_layout);
		this.backText = (TextView) this.headerLayout
				.findViewById(R.id.common_header_back_layout_tv);

		this.nickname = (TextView) this.findViewById(R.id.profile_username_tv);
		this.nicknameLayout = (RelativeLayout) this
				.findViewById(R.id.profile_nickname_layout);
		this.portrait = (ImageView) this
				.findViewById(R.id.profile_usericon_sdv);
		this.portraitLayout = (RelativeLayout) this
				.findViewById(R.id.profile_usericon_layout);
		this.thumbnail = (ImageView) this
				.findViewById(R.id.profile_thumbnail_sdv);
		this.thumbnailLayout = (RelativeLayout) this
				.findViewById(R.id.profile_thumbnail_layout);
		this.signature = (TextView) this.findViewById(R.id.profile_signature_tv);
		this.signatureLayout = (RelativeLayout) this
				.findViewById(R.id.profile_signature_layout);
		this.autoResponseButton = (ToggleButton) this
				.findViewById(R.id.profile_auto_response_tb);
		this.autoResponseLayout = (RelativeLayout) this
				.findViewById(R.id.profile_auto_response_layout);
		this.autoResponseText = (TextView) this
				.findViewById(R.id.profile_auto_response_editor_tv);
		this.autoResponseTextLayout = (RelativeLayout) this
				.findViewById(R.id.profile_auto_response_editor_layout);
		this.callPhone400 = (RelativeLayout) this
				.findViewById(R.id.profile_call_service_layout);
		this.logoutButton = (Button) this.findViewById(R.id.profile_logout_btn);
		this.userStatusLayout = (RelativeLayout) this
				.findViewById(R.id.profile_user_status_layout);
		this.userStatus = (TextView) this
				.findViewById(R.id.profile_user_status_tv);
		this.versionUpdate = (Button) this
				.findViewById(R.id.profile_new_version);

	}

	@Override
	protected void viewOptions()
	{
		this.backText.setText("返回");
		// The back area is made visible explicitly because the shared header layout is also used
		// by screens without it.
		this.backLayout.setVisibility(View.VISIBLE);
		this.headerTitle.setText("设置");

		this.backLayout.setOnClickListener(this);
		this.nicknameLayout.setOnClickListener(this);
		this.portraitLayout.setOnClickListener(this);
		this.thumbnailLayout.setOnClickListener(this);
		this.signatureLayout.setOnClickListener(this);
		this.autoResponseLayout.setOnClickListener(this);
		this.callPhone400.setOnClickListener(this);
		this.logoutButton.setOnClickListener(this);
		this.userStatusLayout.setOnClickListener(this);
		this.versionUpdate.setOnClickListener(this);

		// Both images load from URLs stored under the account keys. A missing key yields an empty
		// URL.
		ImageFillUtil.setPicassoImage(this.getContext(), this.portrait,
				SystemProperty.getProperty(
								"account_user_photo", ""),
				2, 5, 0);
		ImageFillUtil.setPicassoImage(this.getContext(), this.thumbnail,
				SystemProperty.getProperty(
								"account_user_thumb", ""),
				2, 5, 0);
		this.nickname.setText(SystemProperty.getProperty(
				"account_nick_name", ""));
		this.signature.setText(SystemProperty
				.getProperty("account_sign", ""));
		// Any option above zero counts as on. When the stored message is empty, the hint string is
		// shown instead; for example, option 1 with an empty message turns the toggle on and shows
		// auto_response_tip.
		if (this.autoResponse.getOption() > 0)
		{
			this.autoResponseButton.setToggleOn();
			this.autoResponseText
					.setText(TextUtils.isEmpty(this.autoResponse
									.getMsgAtConnect()) ? this
							.getString(R.string.auto_response_tip) : this.autoResponse.getMsgAtConnect());
			this.autoResponseTextLayout.setVisibility(View.VISIBLE);
		} else
		{
			this.autoResponseButton.setToggleOff();
			this.autoResponseTextLayout.setVisibility(View.GONE);
		}
		// The listener is attached only after the initial toggle state has been applied.
		this.autoResponseButton.setOnToggleChanged(this);
		this.autoResponseTextLayout.setOnClickListener(this);
		this.userStatus.setText(this.getUserStatus());
	}

	private String getUserStatus()
	{

		// Missing status reads as -1 and falls to the default label.
		final int statusTemp = SystemProperty.getProperty(
				"status", -1);

		// Stored codes 1, 2 and 3 map to the online, away and invisible labels, and any other
		// value shows online. updateLocalStatus uses 0, 1 and 2 for the same labels.
		switch (statusTemp)
		{
		case 1:
			this.userStatusSaved = "在线";
			break;
		case 2:
			this.userStatusSaved = "离开";
			break;
		case 3:
			this.userStatusSaved = "隐身";
			break;
		default:
			this.userStatusSaved = "在线";

		}
		return this.userStatusSaved;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.profile_usericon_layout:
			// The portrait uses request code 66 and the thumbnail uses 68. onActivityResult tells
			// the two picks apart by these codes.
			ImageSelectorActivity
			.start(SettingActivity.this,//
					9, 2, true, false, true, 66);
			break;
		case R.id.profile_thumbnail_layout:
			ImageSelectorActivity
			.start(SettingActivity.this,//
					9, 2, true, false, true, 68);
			break;
		case R.id.profile_nickname_layout:
			// Request code 1 with a 15-character limit. The current nickname is passed so the
			// editor starts from it.
			Intent toNicknameIntent = new Intent(this,
					SettingEditorActivity.class);
			toNicknameIntent.putExtra("extraTitle",
					"修改昵称");
			toNicknameIntent.putExtra(
					"extraMaxLength",
					15);
			toNicknameIntent.putExtra("extraNote",
					"请输入您的外部昵称，此昵称将显示给访客.");
			toNicknameIntent
					.putExtra("extraOriginal",
							SystemProperty
									.getProperty(
													"account_nick_name",
													""));
			this.startActivityForResult(toNicknameIntent, 1);
			break;
		case R.id.profile_signature_layout:
			// Request code 2 with a 50-character limit, seeded with the current signature.
			Intent toSignatureIntent = new Intent(this,
					SettingEditorActivity.class);
			toSignatureIntent.putExtra(
					"extraTitle",
					"修改个性签名");
			toSignatureIntent.putExtra(
					"extraMaxLength",
					50);
			toSignatureIntent.putExtra(
					"extraNote",
					"请输入您的个性签名，以便更多的人了解你.");
			toSignatureIntent
					.putExtra("extraOriginal",
							SystemProperty
									.getProperty(
													"account_sign",
													""));
			startActivityForResult(toSignatureIntent, 2);
			break;
		case R.id.profile_auto_response_editor_layout:
			Intent toAutoResponseIntent = new Intent();
			toAutoResponseIntent.setClass(this, SettingEditorActivity.class);
			toAutoResponseIntent.putExtra("extraTitle",
					"编辑回复语");
			toAutoResponseIntent
					.putExtra("extraMaxLength", 200);
			// The editor for the auto-reply allows up to 200 characters, and its result returns
			// with request code 3.
			toAutoResponseIntent.putExtra("extraNote",
					SettingActivity.this.getString(R.string.setting_auto_resp_hint));
			// The stored reply is kept as plain text. It is encoded again in onActivityResult
			// case 3.
			toAutoResponseIntent
					.putExtra(
							"extraOriginal",
							SystemProperty.getProperty(
													"account_autoresp_msg_at_connect",
													""));
			startActivityForResult(toAutoResponseIntent, 3);
			break;
		case R.id.profile_user_status_layout:
			// The tapped item's index is passed to updateStatus. The presenter then reports the
			// change through updateLocalStatus, whose 0, 1 and 2 cases follow the same item order.
			new CustomDialog.Builder(this.getContext()).setTitle("请选择").setItems(
					R.array.user_status,
					new CustomDialog.Builder.OnItemClickListener()
					{
						@Override
						public void onItemClick(int which)
						{
							SettingActivity.this.settingPresenter.updateStatus(which);
						}
					}).setCancelable(true).create().show();
			break;
		case R.id.profile_call_service_layout:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call, so
			// it needs no call permission.
			final Intent intentCallPhone400 = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:4000-000-000"));
			startActivity(intentCallPhone400);
			break;
		case R.id.profile_logout_btn:
			// The positive button carries the cancel label and, with a null listener, only
			// dismisses the dialog. The negative button carries the confirm label and is the one
			// that asks the presenter to log out.
			new CustomDialog.Builder(this.getContext()).setTitle("温馨提示").setMessage(
							SettingActivity.this	.getString(R.string.confirm_to_exit))
					.setPositiveButton(SettingActivity.this.getString(R.string.add_subweb_upload_del_cancel), null)
					.setNegativeButton(SettingActivity.this.getString(
									R.string.loginalertconfirm), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							SettingActivity.this.settingPresenter.updateLogout();
						}
					}).setCancelable(true).create().show();
			break;
		case R.id.profile_new_version:
			// A check asked for by hand: the version screen sends it to the service (65563) and
			// opens VersionUpdateDialog when a newer version is offered.
			UploadAndDownloadKey.ISManual = true;
			// Both flags are set before the version screen starts, so that screen can read them
			// while it is being created.
			UploadAndDownloadKey.LoadManual = true;
			this.startActivity(new Intent(this, SettingVersionActivity.class));
			break;
		case R.id.common_header_back_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or a missing data intent ends here. Other result codes that are not
		// RESULT_OK also skip the switch below.
		if(resultCode == RESULT_CANCELED  || null == data)
		{
			return;
		}
		if (resultCode == RESULT_OK)
		{
			String nickname;
			String signature;
			String autoResponseText;
			AutoResponse autoResponseTemp;
			switch (requestCode)
			{
			case 1:
				StringUtil.echoLogs("get text form editActivity.");
				// The edited text is UTF-8 encoded before it reaches the presenter, while the
				// editor was seeded with the plain stored value.
				nickname = data.getStringExtra("extraResult");
				if (this.settingPresenter != null)
					this.settingPresenter
							.updateNickname(StringUtil.encodeUTF8(nickname));

				break;
			case 2:
				signature = data.getStringExtra("extraResult");
				if (this.settingPresenter != null)
					this.settingPresenter.updateSignature(StringUtil
							.encodeUTF8(signature));
				break;
			case 3:
				autoResponseText = data.getStringExtra("extraResult");
				// Saving text from the editor always sends option 1, so editing the reply also
				// turns auto-response on.
				autoResponseTemp = new AutoResponse();
				autoResponseTemp.setOption(1);
				autoResponseTemp.setMsgAtConnect(StringUtil
						.encodeUTF8(autoResponseText));
				if (this.settingPresenter != null)
					this.settingPresenter.updateAutoResponse(autoResponseTemp);
				break;
			case 66:
				// Only the first path is used. An empty list throws IndexOutOfBoundsException, and
				// a missing extra throws NullPointerException.
				imageSelected = data
						.getStringArrayListExtra("outputList");
				if (this.settingPresenter != null)
					this.settingPresenter.updatePortrait(imageSelected
							.get(0));
				break;
			case 68:
				imageSelected = data
						.getStringArrayListExtra("outputList");
				if (this.settingPresenter != null)
					this.settingPresenter.updateThumbnail(imageSelected
							.get(0));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void updateLocalNickname(String nicknameText)
	{
		this.nickname.setText(nicknameText);
	}

	@Override
	public void updateLocalPortrait(String portraitUrl)
	{
		ImageFillUtil.setPicassoImage(this.getContext(), this.portrait, portraitUrl, 2, 5, 0);

	}

	@Override
	public void updateLocalThumbnail(String thumbnailUrl)
	{
		ImageFillUtil.setPicassoImage(this.getContext(), this.thumbnail, thumbnailUrl, 2, 5, 0);

	}

	@Override
	public void updateLocalSignature(String signatureText)
	{
		this.signature.setText(signatureText);
	}

	@Override
	public void updateAutoResponseLayout(AutoResponse autoResponseTemp)
	{
		// Unlike viewOptions, there is no hint fallback here. The stored plain message is shown
		// as is.
		if (autoResponseTemp.getOption() > 0)
		{
			this.autoResponseButton.setToggleOn();
			// Shows getMsgAtConnect as given, so an empty message leaves the text view blank.
			this.autoResponseText.setText(autoResponseTemp.getMsgAtConnect());
			this.autoResponseTextLayout.setVisibility(View.VISIBLE);
		} else
		{
			this.autoResponseButton.setToggleOff();
			this.autoResponseTextLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateLocalStatus(int status)
	{
		// Codes 0, 1 and 2 set the online, away and invisible labels. Any other code leaves the
		// current label unchanged.
		switch (status)
		{
		case 0:
			this.userStatus.setText("在线");
			break;
		case 1:
			this.userStatus.setText("离开");
			break;
		case 2:
			this.userStatus.setText("隐身");
			break;
		default:
			break;
		}
	}

	@Override
	public void updateLocalLogout()
	{
		StringUtil.echoLogs("logout in setting.");
		// Deletes the current user's stored messages of type 3 and clears the notification before
		// the app is marked disconnected.
		MessageStorage.deleteMessageByType(SystemProperty.currentUserId(), 3);
		XNotificationManager.getInstance().cancelNotification();
		Talk99Application.getInstance().setConnected(false);
		final Intent loginIntent = new Intent(this, SplashActivity.class);
		loginIntent.putExtra("isSetting", true);

		// Stop some services first.
		final Intent checkLoginService = new Intent();
		// Both services are stopped before the splash screen starts, so they are no longer running
		// when the login flow begins.
		checkLoginService.setClass(this.getActivity(),CheckLoginService.class);
		this.stopService(checkLoginService);
		final Intent getMessageService = new Intent();
		getMessageService.setClass(this.getActivity(),GetMessageService.class);
		this.stopService(getMessageService);

		// Finishing after starting SplashActivity removes this screen from the back stack, so Back
		// does not return to it.
		this.startActivity(loginIntent);
		this.finish();
	}

	@Override
	public void onToggle(boolean toggleOn)
	{
		// Builds a new setting from the toggle, with 1 for on and 0 for off, and keeps the
		// currently stored message, UTF-8 encoded. For example, switching off sends option 0 with
		// the existing reply text unchanged. Without a presenter, nothing is sent.
		AutoResponse autoResponseTemp = new AutoResponse();
		if (this.settingPresenter != null)
		{
			if (toggleOn)
			{
				autoResponseTemp.setOption(1);
			} else
			{
				autoResponseTemp.setOption(0);
			}
			autoResponseTemp.setMsgAtConnect(StringUtil
					.encodeUTF8(SystemProperty.getAutoResponse().getMsgAtConnect()));
			this.settingPresenter.updateAutoResponse(autoResponseTemp);
		}
	}

	@Override
	public void showErrorToast(String errorInfo)
	{
		// Presenter errors reach the user only as a toast; no view state is rolled back.
		StringUtil.showToast(this.getContext(), errorInfo);
	}

}
