/*
 * Queries orders with filters. A caller passes a SelfOrderInfo to executeRequestHandle, which
 * sends its fields as POST parameters to /order/query. The response handler parses the reply into
 * an OrderManagerResult. The SelfOrderInfo is kept in a field so the callback can copy its
 * isRefresh flag onto the result before reporting code 0. A body that does not parse reports -2,
 * and a missing body or a failed request reports -1.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.OrderManagerResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerSelfOrder extends HandlerBase {

  /**
   * Request filters. pay and supply use -1 to mean "leave the parameter out"; any other value,
   * including 0, is sent. size and current are always sent; the text filters are left out while null.
   */
  public static class SelfOrderInfo {
    /**
     * Never sent to the server; onSuccess copies it onto the OrderManagerResult.
     */
    public boolean isRefresh = true;
    public int size = 0;
    public int current = 0;
    public int pay = -1;
    public int supply = -1;
    public String owner = null;
    public String compName = null;
    public String minAmount = null;
    public String maxAmount = null;
    public String orderFrom = null;
    public String promoter = null;
  }

  /**
   * Set by executeRequestHandle and read by onSuccess, so a request must be started before its
   * reply is handled.
   */
  SelfOrderInfo selfOrderInfo = null;

  public HandlerSelfOrder(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    // The argument must be a SelfOrderInfo. Another type throws ClassCastException here, and null
    // throws NullPointerException at the first field read.
    this.selfOrderInfo = (SelfOrderInfo) object;

    // Example: a SelfOrderInfo with pay = 1 and everything else at its default sends token,
    // size=0, current=0 and pay=1. supply and all the text filters stay out.
    RequestParams requestParams = new RequestParams();
    requestParams.put("token", getToken());
    requestParams.put("size", selfOrderInfo.size);
    requestParams.put("current", selfOrderInfo.current);
    if (selfOrderInfo.pay != -1)
      requestParams.put("pay", selfOrderInfo.pay);
    if (selfOrderInfo.supply != -1)
      requestParams.put("supply", selfOrderInfo.supply);
    requestParams.put("owner", selfOrderInfo.owner);
    requestParams.put("compName", selfOrderInfo.compName);
    // minAmount and maxAmount are passed on as the strings given; no numeric check happens here.
    requestParams.put("minAmount", selfOrderInfo.minAmount);
    requestParams.put("maxAmount", selfOrderInfo.maxAmount);
    requestParams.put("orderFrom", selfOrderInfo.orderFrom);
    requestParams.put("promoter", selfOrderInfo.promoter);

    String checkBindUrl = SystemProperty.getLastLinkedServer() + "/order/query";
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
        DebugUtil.debugHeaders(HandlerSelfOrder.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerSelfOrder.this.LOG_TAG, statusCode);
        if (response != null) {
          String respStr = new String(response);
          DebugUtil.debugResponse(HandlerSelfOrder.this.LOG_TAG, respStr);
          OrderManagerResult selfOrderResult = GsonHelper.fromJson(response, OrderManagerResult.class);
          if (selfOrderResult != null) {
            // The flag is read from the field when the reply arrives. If the handler is reused
            // before then, the result carries the newer request's isRefresh.
            selfOrderResult.isRefresh = selfOrderInfo.isRefresh;
            notifyUI(0, selfOrderResult);
          } else {
            // -2 marks a 2xx body that GsonHelper returned as null, as distinct from the -1 of a
            // missing body or a failed request.
            notifyUI(-2, null);
          }
        } else {
          notifyUI(-1, null);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                            Throwable e) {
        DebugUtil.debugHeaders(HandlerSelfOrder.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerSelfOrder.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerSelfOrder.this.LOG_TAG, e);
        if (errorResponse != null) {
          DebugUtil.debugResponse(HandlerSelfOrder.this.LOG_TAG, new String(errorResponse));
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
