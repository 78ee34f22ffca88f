/*
 * Sends a GET to /viewer/invite/{viewerId} on the last linked server to invite one viewer,
 * carrying the session token as a query parameter. The caller must pass an InviteViewer as the
 * request object, because executeRequestHandle casts it. No reply body is interpreted. Any
 * successful HTTP response becomes notifyUI(0, null), and any failure becomes notifyUI(-1, null).
 */
package com.smarthome.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerInviteViewer extends HandlerBase {

    public HandlerInviteViewer(Context context, AsyncHttpClient client, int eventId) {
        super(context, client, eventId);
    }

    @Override
    public RequestHandle executeRequestHandle(Object parameterObject) {
        // The cast fails with ClassCastException if anything other than an InviteViewer is passed.
        InviteViewer viewer = (InviteViewer)parameterObject;
        RequestParams params = new RequestParams();
        params.put("token", getToken());
        // The id is inserted into the path as text, so viewerId "42" gives a path ending in
        // /viewer/invite/42.
        String url = SystemProperty.getLastLinkedServer() + String.format("/viewer/invite/%s", viewer.viewerId);
        Log.d("zzz", this.getClass().getSimpleName() + SystemProperty.getLastLinkedServer());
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
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DebugUtil.debugHeaders(HandlerInviteViewer.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerInviteViewer.this.LOG_TAG, statusCode);

                // The body is only logged; its contents never change the outcome.
                if (response != null) {
                    String jsonString = new String(response);
                    DebugUtil.debugResponse(HandlerInviteViewer.this.LOG_TAG, jsonString);
                }
                // Success is reported even when the body is null, so 0 means the server answered
                // with a success status, not that the invite was confirmed in the body.
                notifyUI(0, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DebugUtil.debugHeaders(HandlerInviteViewer.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerInviteViewer.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerInviteViewer.this.LOG_TAG, e);

                if (errorResponse != null) {
                    DebugUtil.debugResponse(HandlerInviteViewer.this.LOG_TAG, new String(errorResponse));
                }

                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }

    /**
     * Request argument for executeRequestHandle; only viewerId is read.
     */
    public static class InviteViewer {
        public String viewerId;
    }

}
