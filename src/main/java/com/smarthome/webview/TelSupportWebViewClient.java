/*
 * Intercepts tel: links and starts a view intent with the number, then hands every other URL to
 * the overridable nonTelUrlOverrideUrlLoading hook, whose default result lets the WebView load it.
 */
package com.smarthome.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 支持拨打电话的WebViewClient
 */

public class TelSupportWebViewClient extends WebViewClient {

    private Context context;

    public TelSupportWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Subclass hook; returning false lets the WebView load the URL itself.
     */
    public boolean nonTelUrlOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isTel = false;
        StringBuilder stringBuilder = new StringBuilder();
        if (url.startsWith("tel:")) {
            //号码前带有//时，去掉"tel:"与最后一个/之间的部分
            if(url.contains("//")) {
                url = stringBuilder.append(url.substring(0, url.indexOf("/")))
                                 .append(url.substring(url.lastIndexOf("/")+1, url.length()))
                                 .toString();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            isTel = true;
        }

        if (!isTel) {
            isTel = nonTelUrlOverrideUrlLoading(view, url);
        }
        return isTel;
    }

}
