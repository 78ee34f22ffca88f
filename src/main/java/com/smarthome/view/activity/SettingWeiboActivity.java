/*
 * Shows a web page inside a WebView under the shared settings title bar, and a progress bar
 * follows its loading. Like the other settings screens it binds to XIm99Service and offers two
 * back controls, but it acts on no message from the service.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;

public class SettingWeiboActivity extends BaseActivity {

	private final static String TAG = "SettingWeiboActivity";
	private final static Intent SERVICE_INTENT = new Intent();
	static {
		SERVICE_INTENT.setComponent(new ComponentName("com.smarthome.xim99.telstack",
				"com.smarthome.xim99.XIm99Service"));
	}
	
	private final String mURL = "www.weibo.example/sampleaccount";
	
	private WebView webView;
	private ProgressBar mProgressBar;
	private ImageView mChatBackBtn;
	private TextView mChatBackMsg;

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(R.layout.setting_weibo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.setting_title);

		TextView mTitle = (TextView) findViewById(R.id.setting_title_text);

		mTitle.setText(getString(R.string.setting_weibo));
		
		mChatBackBtn = (ImageView) findViewById(R.id.chat_img_backkey);
		mChatBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SettingWeiboActivity.this.finish();
			}
		});

		mChatBackMsg = (TextView) findViewById(R.id.chat_msg_backey);
		mChatBackMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingWeiboActivity.this.finish();
			}
		});
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView)findViewById(R.id.weiboview); 
		
		// Loading the link in the same view and returning true keeps navigation inside this
		// WebView rather than handing the link to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		
		// The chrome client and JavaScript are set before loadUrl, so the first page already
		// reports progress and runs its scripts.
		webView.setWebChromeClient(new WebChroClient());  
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://" + mURL);  
		
	}
	
	/**
	 * An inner, non-static class so it can reach mProgressBar. That bar is looked up before
	 * loading starts, so the first progress callback finds it set.
	 */
	private class WebChroClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress);
			// The bar is hidden when a load completes and shown again while a later page loads.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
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
   		// Every message type falls to the default case, so replies from the service are ignored.
   		switch(type){   		

   		default:break;
   		
   		}
   	}
}
