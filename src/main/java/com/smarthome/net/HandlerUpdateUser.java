/*
 * Sends a caller-built profile change as a GET to a caller-chosen path on the last linked server
 * and reports the raw response text. The argument is a UserUpdater. Its url is appended to the
 * server base, and its requestParams carry the fields. The token is added to those same params
 * just before sending. Success passes the body, decoded as UTF-8, under code 0; a missing body or
 * a failed request gives -1.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerUpdateUser extends HandlerBase {
    public HandlerUpdateUser(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {
        // The argument must be a UserUpdater whose requestParams is non-null, or the next line
        // throws before any request is made.
        UserUpdater params = (UserUpdater)obj;
        // The caller's RequestParams object is changed in place, so after this call it also holds
        // the token entry.
        params.requestParams.put("token", getToken());

        String url = SystemProperty.getLastLinkedServer() + params.url;
        return getClient().get(getContext(), url, params.requestParams, getResponseHandler());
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
                DebugUtil.debugHeaders(HandlerUpdateUser.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUpdateUser.this.LOG_TAG, statusCode);

                if (responseBody != null) {
                    try {
                        // The body is decoded explicitly as UTF-8, while the logging in onFailure
                        // uses the platform default charset.
                        String returnString = new String(responseBody, "UTF-8");
                        DebugUtil.debugResponse(HandlerUpdateUser.this.LOG_TAG, returnString);
                        // The caller receives the response as a plain string and must parse it
                        // itself.
                        notifyUI(0, returnString);
                    } catch (Exception exception) {
                        // No Need catch
                    }
                } else {
                    notifyUI(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerUpdateUser.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUpdateUser.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerUpdateUser.this.LOG_TAG, error);
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUpdateUser.this.LOG_TAG, new String(responseBody));
                }
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
