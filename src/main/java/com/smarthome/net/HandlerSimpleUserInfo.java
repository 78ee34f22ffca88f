/*
 * Posts a token and a user id to the /user/info path of the last linked server, then reports the
 * outcome through notifyUI as a numeric code with an optional parsed User. executeRequestHandle
 * builds the form and gives the client the callback object from getResponseHandler. The library
 * then drives onStart, then onSuccess or onFailure, then onFinish. Code 0 carries the User. Code
 * -1 means there was no body or the request failed. Code -2 means the body parsed to null.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerSimpleUserInfo extends HandlerBase {
    public HandlerSimpleUserInfo(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {
        // The argument must be a String user id; any other type throws ClassCastException before a
        // request is built.
        String userId = (String)obj;
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        params.put("userId", userId);

        String url = SystemProperty.getLastLinkedServer() + "/user/info";
        return getClient().post(getContext(), url, params, getResponseHandler());
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        // Each call builds a new callback object, so every request gets its own handler instance.
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LogUtil.d("onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DebugUtil.debugHeaders(HandlerSimpleUserInfo.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerSimpleUserInfo.this.LOG_TAG, statusCode);

                // A success with no body is reported as -1, the same as a transport failure,
                // rather than as a parse failure.
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerSimpleUserInfo.this.LOG_TAG, new String(responseBody));
                    User jsonObject = GsonHelper.fromJson(responseBody, User.class);
                    if (jsonObject != null) {
                        notifyUI(0, jsonObject);
                    } else {
                        notifyUI(-2, null);
                    }
                } else {
                    notifyUI(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerSimpleUserInfo.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerSimpleUserInfo.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerSimpleUserInfo.this.LOG_TAG, error);
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerSimpleUserInfo.this.LOG_TAG, new String(responseBody));
                }
                // Failure reports -1 with no payload whatever the status code or body; the body is
                // only logged.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
