package com.smarthome.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.smarthome.base.BaseActivity;
import com.smarthome.view.activity.DynamicDetailActivity;

/**
 * 加载微官网的WebView
 */
public class MicroWebClient extends TelSupportWebViewClient {

	private BaseActivity baseActivity;
	
	public MicroWebClient(BaseActivity context) {
		super(context);
		baseActivity = context;
	}
	
	private boolean isMicroWebMainPage(String url){
		if(url.startsWith("http://")) {
			return false;
		}else{
			return true;
		}
	}

	@Override
	public boolean nonTelUrlOverrideUrlLoading(WebView view, String url) {
		if(isMicroWebMainPage(url)){
			view.loadUrl(url);
		}else{
			Bundle bundle=new Bundle();
			bundle.putString("weblink", url);
			Intent i=new Intent(baseActivity,DynamicDetailActivity.class);
			i.putExtras(bundle);
			baseActivity.startActivity(i);
		}
		// True for every non-tel URL, so the WebView never loads one by itself; the in-site case
		// is loaded explicitly above.
		return true;
	}
	
	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (baseActivity != null) {
			Toast.makeText(baseActivity,
					"网络连接失败 ,请连接网络。",Toast.LENGTH_SHORT)
					.show();
		}
	}

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);


    }
}
