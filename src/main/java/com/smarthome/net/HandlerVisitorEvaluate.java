/*
 * Requests the opinion endpoint for one chat with a GET, carrying the token, to
 * /chat/<chatId>/opinion on the last linked server. The chat id comes from a ChatInfo argument and
 * goes into the path. The reply is never parsed: success reports 0 and failure reports -1, both
 * with no payload.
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

public class HandlerVisitorEvaluate extends HandlerBase {

    /**
     * Argument holder for executeRequestHandle; its chatId field becomes a path segment.
     */
    public static class ChatInfo {
        public String chatId;
    }

    public HandlerVisitorEvaluate(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {
        // Any argument other than ChatInfo throws ClassCastException here, before a request is
        // built.
        ChatInfo params = (ChatInfo)obj;
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", getToken());

        // chatId is inserted with no URL encoding; for example, "42" gives base +
        // "/chat/42/opinion", and a null chatId gives "/chat/null/opinion".
        String url = SystemProperty.getLastLinkedServer() + String.format("/chat/%s/opinion", params.chatId);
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
                DebugUtil.debugHeaders(HandlerVisitorEvaluate.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerVisitorEvaluate.this.LOG_TAG, statusCode);

                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerVisitorEvaluate.this.LOG_TAG, new String(responseBody));
                }
                // Any successful response counts, whatever its body; the caller learns only that
                // the call completed.
                notifyUI(0, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerVisitorEvaluate.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerVisitorEvaluate.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerVisitorEvaluate.this.LOG_TAG, error);
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerVisitorEvaluate.this.LOG_TAG, new String(responseBody));
                }
                // Failure reports -1 with no payload after logging the headers, status, error and
                // any body.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
