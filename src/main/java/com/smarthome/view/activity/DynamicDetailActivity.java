/*
 * Shows a web page, given by the "weblink" intent extra, in a WebView with JavaScript enabled, a
 * progress bar, and a header "分享" button that toggles a SharePopupWindow. The popup is created
 * with this activity as its SharePopupSupport, so it can ask for the WebView's current URL and
 * title through getWebUrl and getWebTitle. The back button finishes the activity.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.webview.TelSupportWebViewClient;
import com.smarthome.widget.SharePopupWindow;

public class DynamicDetailActivity extends BasalActivity implements SharePopupSupport, View.OnClickListener {

    /**
     * layout
     */
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView backText;
    private TextView headerTitle;
    private TextView headerOption;
    private ProgressBar progressBar;
    private WebView webView;
    private String link;
    private SharePopupWindow sharePopupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    protected void initDatas() {
        link = getIntent().getStringExtra("weblink");
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.dynamic_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        headerOption = (TextView) headerLayout.findViewById(R.id.common_header_extra_tv);
        progressBar = (ProgressBar) findViewById(R.id.dynamic_progress_pb);
        webView = (WebView) findViewById(R.id.dynamic_webview_wv);
    }

    @Override
    protected void viewOptions() {
        backText.setText("返回");
        backLayout.setVisibility(View.VISIBLE);
        headerTitle.setText("动态详情");
        headerOption.setVisibility(View.VISIBLE);
        headerOption.setText("分享");
        backLayout.setOnClickListener(this);
        // The popup takes this activity as its SharePopupSupport, so it reads the page URL and
        // title at the time of use, not when it is created.
        sharePopupWindow = new SharePopupWindow(this, webView, this);
        headerOption.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TelSupportWebViewClient(this));
        // The chrome client drives the progress bar from page load progress.
        webView.setWebChromeClient(new MicroSubWebViewClient());
        webView.loadUrl(link);
    }

    @Override
    public Activity getParentContext() {
        return this;
    }

    @Override
    public String getWebUrl() {
        // getUrl gives the page currently shown, which differs from link once the user has
        // navigated inside the WebView.
        return webView.getUrl();
    }

    @Override
    public String getWebTitle() {
        return webView.getTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
            case R.id.common_header_extra_tv:
                // The same header button opens and closes the popup, and it is shown anchored at
                // the bottom of the WebView.
                if (sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                } else {
                    sharePopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    sharePopupWindow.update();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Despite its name this is a WebChromeClient; it only mirrors load progress into progressBar.
     */
    private class MicroSubWebViewClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden at 100 and not made visible again here.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
