/*
 * Loads the viewer list from the /viewer path of the last linked server using the session token
 * and reports it through notifyUI. Unlike the contact requests, success here depends on the list
 * contents rather than an error field. A parsed ViewerResult with at least one entry is reported
 * as 0. A null result, a null list or an empty list is reported as -2. A missing body or a failed
 * request is reported as -1 with null.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.ViewerResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerGetViewers extends HandlerBase {

    public HandlerGetViewers(Context context, AsyncHttpClient client, int eventId) {
        super(context, client, eventId);
    }

    @Override
    public RequestHandle executeRequestHandle(Object tmp) {
        // The tmp argument is unused; the token is the sole query parameter.
        RequestParams params = new RequestParams();
        params.put("token", getToken());

        return getClient().get(getContext(), SystemProperty.getLastLinkedServer() + "/viewer", params, getResponseHandler());
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LogUtil.d("onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DebugUtil.debugHeaders(HandlerGetViewers.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerGetViewers.this.LOG_TAG, statusCode);

                if (response != null) {
                    String jsonString = new String(response);
                    DebugUtil.debugResponse(HandlerGetViewers.this.LOG_TAG, jsonString);

                    ViewerResult result = GsonHelper.fromJson(response, ViewerResult.class);
                    // The -2 branch covers three cases, including an unparsable body, so the
                    // object sent with -2 may itself be null. For example, a reply whose list has
                    // size 0 gives notifyUI(-2, result) with a non-null result.
                    if( result == null || result.list == null || result.list.size() <= 0) {
                        notifyUI(-2, result);
                    } else {
                        notifyUI(0, result);
                    }
                } else {
                    notifyUI(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DebugUtil.debugHeaders(HandlerGetViewers.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerGetViewers.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerGetViewers.this.LOG_TAG, e);

                if (errorResponse != null) {
                    DebugUtil.debugResponse(HandlerGetViewers.this.LOG_TAG, new String(errorResponse));
                }

                // Any error body is only written to the debug log before the generic -1
                // notification.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }

}
