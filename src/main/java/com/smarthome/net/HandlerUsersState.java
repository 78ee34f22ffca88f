/*
 * Fetches which users are online through a GET, carrying only the token, to /user/online on the
 * last linked server, and reports a UserStatusResult. executeRequestHandle sends the request, and
 * the library then drives the callbacks built by getResponseHandler. A body is parsed and sorted:
 * a null parse gives -2; a null error field gives 0 with the result; any other error gives -2 with
 * the result so the caller can read the message. No body, or a failed request, gives -1 with
 * nothing.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.UserStatusResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerUsersState extends HandlerBase {
    public HandlerUsersState(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {
        // The argument is ignored; the token is the only parameter.
        RequestParams params = new RequestParams();
        params.put("token", getToken());

        String url = SystemProperty.getLastLinkedServer() + "/user/online";
        return getClient().get(getContext(), url, params, getResponseHandler());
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
                DebugUtil.debugHeaders(HandlerUsersState.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUsersState.this.LOG_TAG, statusCode);

                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUsersState.this.LOG_TAG, new String(responseBody));
                    UserStatusResult jsonObject = GsonHelper.fromJson(responseBody, UserStatusResult.class);
                    if (jsonObject == null) {
                        notifyUI(-2, null);
                    } else if (jsonObject.error == null) {
                        notifyUI(0, jsonObject);
                    } else {
                        // The server's error text is logged, then the whole result is passed on so
                        // the caller can show it.
                        LogUtil.d(jsonObject.error);
                        notifyUI(-2, jsonObject);
                    }
                } else {
                    notifyUI(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerUsersState.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUsersState.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerUsersState.this.LOG_TAG, error);
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUsersState.this.LOG_TAG, new String(responseBody));
                }
                // Failure reports -1 with no payload, whatever the status code, error or body.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
