/*
 * Logs the user out on the last linked server. executeRequestHandle sends a GET to /logout
 * carrying the current token, and the handler built by getResponseHandler reports back through
 * notifyUI. A success reports code 0 and then clears the stored token. A failure reports -1 and
 * leaves the token in place, so a later request still carries it.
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

public class HandlerLogout extends HandlerBase {

  public HandlerLogout(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    RequestParams requestParams = new RequestParams();
    // The token is read when the request is built, so it must still be set here; it is cleared
    // only after the server answers with a success.
    requestParams.put("token", getToken());
    String logoutUrl = SystemProperty.getLastLinkedServer() + "/logout";
    return getClient().get(getContext(), logoutUrl, requestParams, getResponseHandler());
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
        DebugUtil.debugHeaders(HandlerLogout.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerLogout.this.LOG_TAG, statusCode);
        // The body is only logged; code 0 is reported whatever the body contains, and also when
        // there is no body at all.
        if (response != null) {
          DebugUtil.debugResponse(HandlerLogout.this.LOG_TAG, new String(response));
        }

        notifyUI(0, null);
        setToken(null);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                            Throwable e) {
        DebugUtil.debugHeaders(HandlerLogout.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerLogout.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerLogout.this.LOG_TAG, e);
        if (errorResponse != null) {
          DebugUtil.debugResponse(HandlerLogout.this.LOG_TAG, new String(errorResponse));
        }
        // onFailure covers network errors, timeouts and non-2xx statuses alike, and all of them
        // report -1 with no payload.
        notifyUI(-1, null);
      }

      @Override
      public void onFinish() {
        LogUtil.d("onFinish");
      }
    };
  }
}
