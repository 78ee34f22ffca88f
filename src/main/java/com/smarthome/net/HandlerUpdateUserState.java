/*
 * Sets the current user's status with a GET, carrying the token, to /user/status/<state> on the
 * last linked server. The state comes from a SetUserState argument and goes into the URL path, not
 * the query. The result carries no payload: 0 means the server answered with success, and -1 means
 * the request failed.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerUpdateUserState extends HandlerBase {
    /**
     * Argument holder for executeRequestHandle; its state field becomes the last segment of the
     * request path.
     */
    public static class SetUserState {
        public String state;
    }

    public HandlerUpdateUserState(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {
        // Any argument other than SetUserState throws ClassCastException here, before a request is
        // built.
        SetUserState params = (SetUserState)obj;
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", getToken());

        // String.format inserts state as given, with no URL encoding; for example, "busy" gives
        // base + "/user/status/busy", and a null state gives "/user/status/null".
        String url = SystemProperty.getLastLinkedServer() + String.format("/user/status/%s", params.state);
        return getClient().get(getContext(), url, requestParams, getResponseHandler());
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
                DebugUtil.debugHeaders(HandlerUpdateUserState.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUpdateUserState.this.LOG_TAG, statusCode);

                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUpdateUserState.this.LOG_TAG, new String(responseBody));
                }
                // Every successful response reports 0 with no payload, even when the body is empty
                // or null; the body is only logged.
                notifyUI(0, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerUpdateUserState.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUpdateUserState.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerUpdateUserState.this.LOG_TAG, error);
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUpdateUserState.this.LOG_TAG, new String(responseBody));
                }
                // Failure always reports -1 with no payload, after the headers, status, error and
                // any body are logged.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
