/*
 * Sends a comment on a mini page. executeRequestHandle takes a MiniPageComment, puts its id into
 * the path /miniPage/{id}/comment, and sends the comment text with the token as GET query
 * parameters. The reply is not parsed: its body, decoded as UTF-8, reaches notifyUI with code 0. A
 * missing body or a failed request gives -1.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MiniPageComment;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerMiniPageComment extends HandlerBase {

  public HandlerMiniPageComment(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    // The argument must be a MiniPageComment; any other type throws ClassCastException here.
    MiniPageComment comment = (MiniPageComment) object;

    RequestParams requestParams = new RequestParams();
    requestParams.put("token", getToken());
    requestParams.put("comment", comment.getComment());

    // String.format writes a null id as the text null, which gives /miniPage/null/comment instead
    // of an error.
    String praiseUrl = SystemProperty.getLastLinkedServer() + String.format(
        "/miniPage/%s/comment", comment.getId());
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
        DebugUtil.debugHeaders(HandlerMiniPageComment.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPageComment.this.LOG_TAG, statusCode);
        if (response != null) {
          // An exception inside this block ends the callback without a notifyUI call, so the UI
          // hears nothing for that response.
          try {
            String returnString = new String(response, "UTF-8");
            DebugUtil.debugResponse(HandlerMiniPageComment.this.LOG_TAG, returnString);

            // Code 0 means only that a 2xx reply came with a body. The caller receives the raw
            // text and must read from it whether the comment was accepted.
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
        DebugUtil.debugHeaders(HandlerMiniPageComment.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPageComment.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerMiniPageComment.this.LOG_TAG, e);
        if (errorResponse != null) {
          DebugUtil.debugResponse(HandlerMiniPageComment.this.LOG_TAG, new String(errorResponse));
        }
        // An error body, when present, is only logged and is not passed on.
        notifyUI(-1, null);
      }

      @Override
      public void onFinish() {
        LogUtil.d("onFinish");
      }
    };
  }
}
