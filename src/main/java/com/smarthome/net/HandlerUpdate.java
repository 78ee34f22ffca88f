/*
 * Issues a parameterless GET for version information and hands the parsed result to notifyUI.
 * Unlike the neighbouring handlers, it reads its target from a settings property and sends no
 * token. executeRequestHandle starts the request, and the library calls back into the object built
 * by getResponseHandler. Success always reports code 0, and failure reports -1 with no payload.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Update;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

/**
 * Fetches version.json from a fixed host (pref versionCheckUrl, if set) and reports the parsed Update through notifyUI.
 */
public class HandlerUpdate extends HandlerBase {

    /**
     * This fixed absolute URL (default of pref versionCheckUrl) is not joined to the last linked server, and the request carries no
     * token.
     */
    private static final String VERSION_CHECK = "http://updates.example/download/version.json";

    public HandlerUpdate(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {

        // The parameter set stays empty, so the GET goes out with no query string.
        RequestParams params = new RequestParams();

        // The second argument is the fallback address used when versionCheckUrl has no stored
        // value.
        return getClient().get(getContext(), SystemProperty.getProperty("versionCheckUrl", VERSION_CHECK), params, getResponseHandler());
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LogUtil.d("onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DebugUtil.debugHeaders(HandlerUpdate.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUpdate.this.LOG_TAG, statusCode);

                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUpdate.this.LOG_TAG, new String(responseBody));
                }

                // The parse runs even when the body is null, and its result, including null, is
                // always sent under code 0; a success handler must check the Update for null.
                Update jsonObject = GsonHelper.fromJson(responseBody, Update.class);
                notifyUI(0, jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerUpdate.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUpdate.this.LOG_TAG, statusCode);
                // Failure logs neither the throwable nor the body, only headers and status, before
                // reporting -1.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
