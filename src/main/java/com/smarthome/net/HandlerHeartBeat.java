/*
 * Polls the /user/heartbeat path of the last linked server with the session token and reports the
 * decoded HeartBeat through notifyUI. The GET is built in executeRequestHandle and answered by a
 * new AsyncHttpResponseHandler from getResponseHandler. A body that parses with a null error
 * yields 0. A parsed body with an error yields -2, and the HeartBeat object is still passed on. A
 * missing body, a parse failure or a request failure yields -1 with null.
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
import com.smarthome.data.bean.HeartBeat;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerHeartBeat extends HandlerBase {

    public HandlerHeartBeat(Context context, AsyncHttpClient client, int eventId) {
        super(context, client, eventId);
    }


    @Override
    public RequestHandle executeRequestHandle(Object bean) {
        RequestParams params = new RequestParams();
        // The bean argument is ignored; each beat carries only the current token.
        params.put("token", getToken());
        return getClient().get(getContext(), SystemProperty.getLastLinkedServer() + "/user/heartbeat",
                params, getResponseHandler());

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
                DebugUtil.debugHeaders(HandlerHeartBeat.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerHeartBeat.this.LOG_TAG, statusCode);

                if (response != null) {
                    DebugUtil.debugResponse(HandlerHeartBeat.this.LOG_TAG, new String(response));
                    // Besides the debug helper, the raw reply is also written at info level under
                    // a fixed tag, so heartbeat bodies appear in the log on every poll.
                    Log.i("HandlerHeartBeat", "HEARTBEAT" + new String(response));
                    HeartBeat result = GsonHelper.fromJson(response, HeartBeat.class);
                    // Parse failure is checked before the error field, so a null HeartBeat never
                    // reaches the error check.
                    if(result != null) {
                        if(result.error == null) {
                            notifyUI(0, result);
                        } else {
                            LogUtil.d(result.error);
                            notifyUI(-2, result);
                        }
                    } else {
                        notifyUI(-1, null);
                    }
                } else {
                    notifyUI(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DebugUtil.debugHeaders(HandlerHeartBeat.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerHeartBeat.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerHeartBeat.this.LOG_TAG, e);

                if (errorResponse != null) {
                    DebugUtil.debugResponse(HandlerHeartBeat.this.LOG_TAG, new String(errorResponse));
                    // Error bodies are likewise mirrored to the info log before the failure is
                    // reported.
                    Log.i("HandlerHeartBeat", "errorResponse" + new String(errorResponse));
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
