/*
 * Fetches a page of mini pages, optionally for one user. executeRequestHandle posts size, current,
 * the token and, when it is set, userId to /miniPage/query. The reply is not parsed here.
 * onSuccess wraps the UTF-8 text together with the requested userId in a JsonQueryResult and
 * passes it to notifyUI with code 0. A missing body or a failed request reports -1.
 */
package com.smarthome.net;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.PageQuery;
import com.smarthome.data.result.JsonQueryResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerMiniPageQuery extends HandlerBase {
  /**
   * Shared between the request and its callback. onSuccess reads this field when the reply
   * arrives, so if the same handler starts another query first, the earlier reply is tagged with
   * the later userId.
   */
  private String userId = null;

  public HandlerMiniPageQuery(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    // Any argument other than a PageQuery throws ClassCastException here.
    PageQuery pageQuery = (PageQuery) object;

    userId = pageQuery.getUserId();

    RequestParams requestParams = new RequestParams();
    requestParams.put("token", getToken());
    requestParams.put("size", pageQuery.getSize());
    requestParams.put("current", pageQuery.getCurrent());
    // TextUtils.isEmpty treats both null and "" as empty, so either one queries without a userId
    // filter.
    if (!TextUtils.isEmpty(userId))
      requestParams.put("userId", pageQuery.getUserId());

    String checkBindUrl = SystemProperty.getLastLinkedServer() + "/miniPage/query";
    return getClient().post(getContext(), checkBindUrl, requestParams, getResponseHandler());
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
        DebugUtil.debugHeaders(HandlerMiniPageQuery.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPageQuery.this.LOG_TAG, statusCode);
        if (response != null) {
          // An exception inside this block ends the callback without a notifyUI call.
          try {

            String returnString = new String(response, "UTF-8");

            JsonQueryResult miniPageResult = new JsonQueryResult();
            miniPageResult.json = returnString;
            // Echoing userId lets the receiver match the JSON to the query that asked for it; it
            // is null or empty for an unfiltered query.
            miniPageResult.userId = userId;
            notifyUI(0, miniPageResult);
          } catch (Exception e) {
          }
        } else {
          notifyUI(-1, null);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                            Throwable e) {
        DebugUtil.debugHeaders(HandlerMiniPageQuery.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMiniPageQuery.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerMiniPageQuery.this.LOG_TAG, e);
        if (errorResponse != null) {
          DebugUtil.debugResponse(HandlerMiniPageQuery.this.LOG_TAG, new String(errorResponse));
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
