/*
 * Creates a mini page from a description and a list of ids. executeRequestHandle posts them with
 * the token to /miniPage/build, and the response handler parses the reply into a
 * CreateDynamicResult. Code 0 with the result is reported only when the result's err field equals
 * "success", ignoring case. Any other parsed outcome reports -2, and a missing body or a failed
 * request reports -1.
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
import com.smarthome.data.result.CreateDynamicResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.Header;

public class HandlerMiniPageBuild extends HandlerBase {

  /**
   * Request payload. ids must be non-null, because executeRequestHandle iterates over it directly.
   */
  public static class MiniPage {
    public String desc;
    public List<String> ids;
  }

  public HandlerMiniPageBuild(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    // Any argument other than a MiniPage throws ClassCastException here.
    MiniPage miniPage = (MiniPage) object;

    RequestParams requestParams = new RequestParams();
    requestParams.put("token", getToken());
    requestParams.put("desc", miniPage.desc);
    // add would keep the ids in a HashSet; a LinkedHashSet sends them in the picked order.
    requestParams.put("ids", new LinkedHashSet<String>());
    // Because the ids are collected in a set, a repeated id is sent once: ["a", "b", "a"] goes out
    // as a, b.
    for (String val : miniPage.ids) {
      requestParams.add("ids", val);
      DebugUtil.debugResponse(LOG_TAG, val);//debug
    }

    String buildUrl = SystemProperty.getLastLinkedServer() + "/miniPage/build";
    return getClient().post(getContext(), buildUrl, requestParams, getResponseHandler());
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
        DebugUtil.debugHeaders(HandlerMiniPageBuild.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPageBuild.this.LOG_TAG, statusCode);
        if (response != null) {
          String sss = new String(response);
          Log.i("MiniPageBuild", "动态 onSuccess" + sss);
          DebugUtil.debugResponse(HandlerMiniPageBuild.this.LOG_TAG, new String(response));
          CreateDynamicResult createDynamicResult =
              GsonHelper.fromJson(response, CreateDynamicResult.class);
          // The check ignores case, so "SUCCESS" and "success" both pass. A null result or a null
          // err falls through to -2 instead of throwing.
          if (createDynamicResult != null && createDynamicResult.err != null && createDynamicResult.err.equalsIgnoreCase("success")) {
            notifyUI(0, createDynamicResult);
          } else {
            notifyUI(-2, null);
          }
        } else {
          notifyUI(-1, null);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                            Throwable e) {
        DebugUtil.debugHeaders(HandlerMiniPageBuild.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPageBuild.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerMiniPageBuild.this.LOG_TAG, e);
        if (errorResponse != null) {
          String sss = new String(errorResponse);
          Log.i("MiniPageBuild", "动态 onFailure " + sss);
          DebugUtil.debugResponse(HandlerMiniPageBuild.this.LOG_TAG, new String(errorResponse));
        }
        // An error body, when present, is only logged; the UI always gets -1 with no payload.
        notifyUI(-1, null);
      }

      @Override
      public void onFinish() {
        LogUtil.d("onFinish");
      }
    };
  }
}
