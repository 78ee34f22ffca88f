/*
 * Downloads the raw bytes at a picture's URL and hands the same UserPicture object back through
 * notifyUI. executeRequestHandle keeps the request object in the userPicture field, and the
 * callbacks read that field when the response arrives. A successful response yields code 0 and a
 * failure yields -1. The picture object is passed back in both cases.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerLoadPicture extends HandlerBase {
    /**
     * Set by executeRequestHandle and read by the callbacks. If a second request starts before the
     * first one answers, both callbacks report whichever picture was stored last.
     */
    private UserPicture userPicture;

    public HandlerLoadPicture(Context context, AsyncHttpClient client, int eventId) {
        super(context, client, eventId);
    }

    @Override
    public RequestHandle executeRequestHandle(Object bean) {
        RequestParams params = new RequestParams();

        userPicture = (UserPicture)bean;

        // The URL is used as given: no server base is prepended and no token parameter is added.
        return getClient().get(userPicture.url, params, getResponseHandler());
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
                DebugUtil.debugHeaders(HandlerLoadPicture.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerLoadPicture.this.LOG_TAG, statusCode);

                // A null body leaves data as it was, yet code 0 is still reported, so callers
                // should check data themselves.
                if (response != null) {
                    userPicture.data = response;
                }

                notifyUI(0, userPicture);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DebugUtil.debugHeaders(HandlerLoadPicture.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerLoadPicture.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerLoadPicture.this.LOG_TAG, e);

                // The same picture object comes back on failure, letting the caller tell which
                // image failed.
                notifyUI(-1, userPicture);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }

}
