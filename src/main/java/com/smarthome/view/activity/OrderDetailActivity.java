/*
 * Shows a web page in a WebView and lets the page's script drive the native header through a
 * bridge named "mobileClient", which can set the title, a share target, a drop-down menu of links
 * and a back URL. The start URL is the module key when it is an absolute http(s) URL; otherwise it
 * is a path on the last linked server with a token query parameter. Any navigation that is not a
 * javascript: URL clears the menu and hides the share button, so each page has to announce them
 * again. File inputs on the page open a gallery-or-camera chooser. The pending upload callback is
 * kept both in a field and in the application object, and the camera file path is stored in shared
 * preferences on pause, so an image result can still be handed back after the activity is
 * recreated.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.smarthome.base.BasalActivity;
import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.util.FileUtil;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.webview.ReWebChromeClient;
import com.smarthome.webview.TelSupportWebViewClient;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.SharePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BasalActivity implements ReWebChromeClient.OpenFileChooserCallBack, SharePopupSupport {
	/**
	 * Preference key under which saveStateInfo stores the pending camera file path and
	 * initStateInfo reads it back.
	 */
	private static final String CAMERA_FILE = "setting_fragment_camera_file";

	/**
	 * onActivityResult treats requestCode % 2 == 1 as camera and any other code as gallery, so 1
	 * gives camera and 0 gives gallery. Codes below 10 deliver their result to the upload
	 * callback.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

	private ImageView headerOption = null;
	private TextView headerTitle = null;
	private WebView webView = null;
	/**
	 * Set in showOptions just before the camera starts, persisted by saveStateInfo, and cleared
	 * after each successful result.
	 */
	private Uri cameraFileUri = null;

	private ProgressBar mProgressBar;

	/**
	 * Each cancel and failure path below passes null to this callback and then clears it.
	 */
	private ValueCallback<Uri> mUploadMsg;

	/**
	 * Labels that run parallel to dropMenu, so dialog item i maps to dropMenu.get(i).
	 */
	private List<String> dropMenuText = new ArrayList<String>();

	private List<MenuItem> dropMenu = null;

	private SharePopupWindow sharePopupWindow = null;

	private RelativeLayout headerLayout;

	private LinearLayout backLayout;

	private TextView backText;

	private TextView shareButton;

	private CustomDialog customDialog;

	private String moduleName = null;

	private String moduleKey = null;

	private String shareUrl = null;

	private String shareTitle = null;

	private String backUrl = null;

	/**
	 * When true, the back button closes the activity even if the page has set a back URL.
	 */
	private boolean directClose = false;

	/**
	 * Acts as a toggle: the popup is created once on first use, then dismissed if it is showing
	 * and shown at the bottom of the WebView otherwise.
	 */
	private void showSharePopupWindow(){
		if (sharePopupWindow == null)
			sharePopupWindow = new SharePopupWindow(OrderDetailActivity.this, webView, OrderDetailActivity.this);
		if(sharePopupWindow.isShowing()){
			sharePopupWindow.dismiss();
		}else{
			sharePopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0,0);
			sharePopupWindow.update();
		}
	}

	/**
	 * Rebuilds the dialog from the current labels on every call and dismisses any previous dialog
	 * first. Links starting with http or javascript load in the WebView, tel: and smsto: links go
	 * to ACTION_VIEW, and any other link is ignored.
	 */
	private void showMenu(){
		dismissCustomDialog();
		customDialog = new CustomDialog.Builder(this)
				.setTitle(R.string.options)
				.setCancelable(true)
				.setItems(dropMenuText.toArray(new String[0]), new CustomDialog.Builder.OnItemClickListener() {
					@Override
					public void onItemClick(int i) {
						final MenuItem item = dropMenu.get(i);
						String link = item.link;
						if(!TextUtils.isEmpty(link)){
							// javascript links run in the current page, and loadUrl keeps the menu
							// for them.
							if(link.startsWith("http") || link.startsWith("javascript")){
								loadUrl(link);
							}else if(link.startsWith("tel:") || link.startsWith("smsto:")){
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
								startActivity(intent);
							}
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling also resolves any pending file upload with null.
						if (mUploadMsg != null) {
							mUploadMsg.onReceiveValue(null);
							mUploadMsg = null;
						}
					}
				})
				.create();
		customDialog.setCanceledOnTouchOutside(true);
		if(!isFinishing()){
			customDialog.show();
		}
	}

	private void dismissCustomDialog(){
		if(customDialog != null && customDialog.isShowing()){
			customDialog.dismiss();
		}
	}

	private void showOptions(){
		new CustomDialog.Builder(this)
				.setTitle(R.string.options)
				.setItems(R.array.options, new CustomDialog.Builder.OnItemClickListener() {
					@Override
					public void onItemClick(int i) {
						// Index 0 opens the gallery; any other index creates a new image file and
						// starts the camera so that it writes to that file.
						if (i == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
						} else {
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File file = FileUtil.getNewImage(OrderDetailActivity.this);
							// Recorded before launch so that onActivityResult can find the
							// captured file, including after the path is restored from
							// preferences.
							cameraFileUri = Uri.fromFile(file);
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
							startActivityForResult(openCameraIntent, REQUEST_CODE_IMAGE_CAPTURE);
						}
					}
				})
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUploadMsg != null) {
							mUploadMsg.onReceiveValue(null);
							mUploadMsg = null;
						}
					}
				})
				.create().show();
	}

	private class ReOnCancelListener implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {

		}
	}

	/**
	 * Each link navigation this client intercepts clears the menu and the share button before the
	 * call is passed on to TelSupportWebViewClient.
	 */
	private class RestMenuWebViewClient extends TelSupportWebViewClient{
		public RestMenuWebViewClient(Context context) {
			super(context);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			resetMenu();
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public Activity getParentContext(){
		return OrderDetailActivity.this;
	}

	@Override
	public String getWebUrl() {
		// A null or empty share URL or title becomes two spaces when the share popup reads it.
		return TextUtils.isEmpty(shareUrl) ? "  " : shareUrl;
	}

	@Override
	public String getWebTitle() {
		return TextUtils.isEmpty(shareTitle) ? "  " : shareTitle;
	}

	private static class MenuItem{
		public String text;
		public String link;
	}

	/**
	 * The bridge methods are called on a WebView background thread, so each change to a view is
	 * posted with runOnUiThread.
	 */
	private class JavascriptInterface{

		@android.webkit.JavascriptInterface
		public void close(){
			finish();
		}

		@android.webkit.JavascriptInterface
		public void setTitle(final String title){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					headerTitle.setText(title);
				}
			});
		}

		@android.webkit.JavascriptInterface
		public void setShare(final String url, final String title){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The button shows for any non-null URL, even an empty one; getWebUrl then
					// returns the blank fallback.
					if(url != null){
						shareButton.setVisibility(View.VISIBLE);
					}else{
						shareButton.setVisibility(View.GONE);
					}
				}
			});
			// The share fields are set at once on the calling thread, while the visibility change
			// runs later on the UI thread.
			shareUrl = url;
			shareTitle = title;
		}

		/**
		 * Expects a JSON array of {"text": ..., "link": ...} menu items.
		 * @param menuString
		 */
		@android.webkit.JavascriptInterface
		public void setMenu(final String menuString){
			try{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Invalid JSON leaves dropMenu null. The options icon shows only when at
						// least one item parses. For example, '[{"text":"Call","link":"tel:1"}]'
						// gives one label, "Call", and a visible icon, while "null" or "[]" hides
						// the icon.
						Gson gs = new GsonBuilder().create();
						try{
							dropMenu = gs.fromJson(menuString, new TypeToken<List<MenuItem>>(){}.getType());
						}catch (Exception e){
							dropMenu = null;
						}
						dropMenuText.clear();
						if(dropMenu!= null && dropMenu.size() > 0){
							for(MenuItem item : dropMenu){
								dropMenuText.add(item.text);
							}
						}
						if(dropMenuText.size()>0){
							headerOption.setVisibility(View.VISIBLE);
						}else{
							headerOption.setVisibility(View.GONE);
						}
					}
				});
			}catch (Exception e){
			}
		}

		@android.webkit.JavascriptInterface
		public void setBackUrl(final String url){
			// A URL ending in either order index path clears the back URL, so back then closes the
			// activity. Any other URL becomes the back target, and null also clears it.
			if(url != null && (url.endsWith("/report/mallOrder/index") || url.endsWith("/report/order/index"))){
				OrderDetailActivity.this.backUrl = null;
			}else{
				OrderDetailActivity.this.backUrl = url;
			}
		}
	}

	private void goBack(){
		// Loads the page's back URL unless directClose is set; otherwise the activity closes.
		if(backUrl != null && !directClose){
			loadUrl(backUrl);
		}else{
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_remote;
	}

	@Override
	protected void initDatas() {
		// The extras must carry moduleKey, because viewOptions calls startsWith on it.
		final Bundle bundle = getIntent().getExtras();
		moduleName = bundle.getString("moduleName");
		moduleKey = bundle.getString("moduleKey");
		if(bundle.containsKey("directClose")){
			// Stays false when the extra is absent.
			directClose = bundle.getBoolean("directClose");
		}
	}

	@Override
	protected void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.remote_header_layout);
		headerTitle = (TextView) headerLayout.findViewById(R.id.title_picture_select);
		headerOption = (ImageView) headerLayout.findViewById(R.id.picture_select_button);
		backLayout = (LinearLayout) headerLayout.findViewById(R.id.picture_select_back);
		backText = (TextView) headerLayout.findViewById(R.id.picture_select_back_text);
		shareButton = (TextView) findViewById(R.id.chat_msg_share);
		webView = (WebView) findViewById(R.id.remote_webview_wb);
		mProgressBar = (ProgressBar) findViewById(R.id.remote_progress_pb);
	}

	@Override
	protected void viewOptions() {
		headerOption.setImageResource(R.drawable.icon_title_more);
		backText.setText("返回");
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSharePopupWindow();
			}
		});
		headerOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		headerTitle.setText(moduleName);
		//WebView设置
		webView.getSettings().setJavaScriptEnabled(true); //启用js
		// Registered before the first load, so page scripts can reach mobileClient from the start.
		webView.addJavascriptInterface(new JavascriptInterface(),"mobileClient");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new ReWebChromeClient(OrderDetailActivity.this, mProgressBar));
		webView.setWebViewClient(new RestMenuWebViewClient(OrderDetailActivity.this));
		// Restores a camera path saved before the activity was recreated, so a late camera result
		// can still use it.
		initStateInfo();
		String url = moduleKey;
		// Absolute URLs pass through unchanged and without a token. For example, the key
		// "/report/order/detail" becomes the server address + "/report/order/detail?token=" + the
		// stored token, which is empty if none is stored.
		if(!moduleKey.startsWith("http://") && !moduleKey.startsWith("https://")){
			url = SystemProperty.getLastLinkedServer() + moduleKey + "?token="+ SystemProperty.getProperty("token", "");
		}

		StringUtil.echoLogs("the url in order detail is"+url);
		loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initStateInfo(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Pairs with saveStateInfo, which writes or removes this key on every pause.
		if(pref.contains(CAMERA_FILE)){
			cameraFileUri = Uri.fromFile(new File(pref.getString(CAMERA_FILE, "")));
		}
	}

	private void saveStateInfo(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edt = pref.edit();
		if (cameraFileUri != null) {
			edt.putString(CAMERA_FILE, cameraFileUri.getPath());
		} else {
			edt.remove(CAMERA_FILE);
		}
		// commit writes to storage before onPause returns.
		edt.commit();
	}

	private void loadUrl(String url){
		// javascript: URLs run inside the current page, so the menu and share button stay.
		if(!url.startsWith("javascript")){
			resetMenu();
		}
		webView.loadUrl(url);
	}

	private void resetMenu(){
		// Posted to the UI thread because this can be reached from shouldOverrideUrlLoading as
		// well as from the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dropMenu = null;
				dropMenuText.clear();
				headerOption.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		// The application copy lets onActivityResult and onSelectFileFail find the callback when
		// this field has been lost.
		this.mUploadMsg = uploadMsg;
		((Talk99Application) getApplication()).setValueCallback(uploadMsg);
		showOptions();
	}

	private void onSelectFileFail(int requestCode) {
		// Used only for request codes below 10. It falls back to the application copy when the
		// field is null, clears that copy, and answers null.
		if (requestCode < 10) {
			if (mUploadMsg == null)
				mUploadMsg = ((Talk99Application) getApplication()).getValueCallback();
			((Talk99Application) getApplication()).setValueCallback(null);
			if (mUploadMsg != null)
				mUploadMsg.onReceiveValue(null);
			mUploadMsg = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, including a cancel, goes to the failure path.
		if (resultCode != RESULT_OK) {
			onSelectFileFail(requestCode);
			return;
		}
		// The application copy is taken and cleared so that a later result cannot reuse it.
		this.mUploadMsg = ((Talk99Application) getApplication()).getValueCallback();
		((Talk99Application)getApplication()).setValueCallback(null);
		Uri imageUri = null;
		// The camera result comes from the stored file URI, because the image was written there
		// through EXTRA_OUTPUT; a gallery pick uses data.getData().
		if (requestCode % 2 == REQUEST_CODE_IMAGE_CAPTURE) {
			imageUri = this.cameraFileUri;
		} else {
			imageUri = data.getData();
		}
		try {
			// The image is scaled to the screen size and then compressed by quality. If either
			// step throws, the original URI is delivered instead.
			String compressed = ImageUtil.compressByQuality(ImageUtil.compressBySize(imageUri.getPath(),
					ScreenUtil.getScreenWidth(getContext()),
					ScreenUtil.getScreenHeight(getContext())), 300);
			imageUri = Uri.fromFile(new File(compressed));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (requestCode < 10) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(imageUri);
			}
		}
		// Cleared so that the next onPause removes the stored path.
		this.cameraFileUri = null;
	}

	public void onPause() {
		super.onPause();
		// Saved on every pause so that initStateInfo can restore the camera path if the activity
		// is recreated while the camera is in front.
		saveStateInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView history into the bundle; onRestoreInstanceState restores it.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
	}

}
