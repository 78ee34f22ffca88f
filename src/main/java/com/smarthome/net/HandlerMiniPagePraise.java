/*
 * Sends a praise for one mini page. executeRequestHandle takes the page id as a String, builds
 * /miniPage/{id}/praise, and issues a GET that carries only the token. The reply body, decoded as
 * UTF-8, reaches notifyUI unparsed with code 0. A missing body or a failed request reports -1.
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

public class HandlerMiniPagePraise extends HandlerBase {

  public HandlerMiniPagePraise(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    // The argument must be the id String itself; any other object throws ClassCastException here.
    String id = (String) object;

    RequestParams requestParams = new RequestParams();
    requestParams.put("token", getToken());

    // A null id is formatted as the text null, so the request goes to /miniPage/null/praise.
    String praiseUrl = SystemProperty.getLastLinkedServer() + String.format(
        "/miniPage/%s/praise", id);
    return getClient().get(getContext(), praiseUrl, requestParams, getResponseHandler());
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
        DebugUtil.debugHeaders(HandlerMiniPagePraise.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPagePraise.this.LOG_TAG, statusCode);
        if (response != null) {
          // An exception inside this block ends the callback without a notifyUI call, so the UI
          // hears nothing for that response.
          try {
            String returnString = new String(response, "UTF-8");
            DebugUtil.debugResponse(HandlerMiniPagePraise.this.LOG_TAG, returnString);

            // The caller gets the raw reply text and must decide from it whether the server
            // accepted the praise.
            notifyUI(0, returnString);
          } catch (Exception e) {
          }
        } else {
          notifyUI(-1, null);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                            Throwable e) {
        DebugUtil.debugHeaders(HandlerMiniPagePraise.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPagePraise.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerMiniPagePraise.this.LOG_TAG, e);
        if (errorResponse != null) {
          DebugUtil.debugResponse(HandlerMiniPagePraise.this.LOG_TAG, new String(errorResponse));
        }
        // An error body, when present, is only logged; the UI gets -1 with no payload.
        notifyUI(-1, null);
      }

      @Override
      public void onFinish() {
        LogUtil.d("onFinish");
      }
    };
  }
}
