/*
 * Queries mall orders page by page with filters. A caller passes a MallOrderInfo to
 * executeRequestHandle, which turns its fields into POST parameters for /mallOrder/query. The
 * response handler parses the reply into a MallOrderResult. Results reach notifyUI as code 0 with
 * the parsed result, -2 when parsing gives null, or -1 when the body is missing or the request
 * fails. The last MallOrderInfo stays in a field after the request is sent.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.MallOrderResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerMallOrder extends HandlerBase {

  /**
   * Request filters. pay and export use the sentinels -1 and -3 to mean "leave the parameter out";
   * any other value, including 0, is sent. The text filters are left out while null.
   */
  public static class MallOrderInfo {
    public boolean isRefresh = true;
    /**
     * size and current are sent on every request, even at their default of 0; only the server
     * gives them meaning.
     */
    public int size = 0;
    public int current = 0;
    public int export = -3;
    public int pay = -1;
    public String promoter = null;
    public String payMode = null;
    public String totalMin = null;
    public String totalMax = null;
    public String payType = null;
    public String buyerName = null;
    public String buyerPhone = null;
  }

  MallOrderInfo mallOrderInfo = null;

  public HandlerMallOrder(Context context, AsyncHttpClient client, int request) {
    super(context, client, request);
  }

  @Override
  public RequestHandle executeRequestHandle(Object object) {
    // The argument must be a MallOrderInfo. Any other type throws ClassCastException here, and
    // null throws NullPointerException at the first field read below.
    this.mallOrderInfo = (MallOrderInfo) object;

    // Example: a default MallOrderInfo sends only token, size=0 and current=0, because pay, export
    // and every text filter are at their leave-out values.
    RequestParams requestParams = new RequestParams();
    requestParams.put("token", getToken());
    requestParams.put("size", mallOrderInfo.size);
    requestParams.put("current", mallOrderInfo.current);
    if (mallOrderInfo.pay != -1) {
      requestParams.put("pay", mallOrderInfo.pay);
    }
    if (mallOrderInfo.export != -3) {
      requestParams.put("export", mallOrderInfo.export);
    }
    requestParams.put("promoter", mallOrderInfo.promoter);
    requestParams.put("payMode", mallOrderInfo.payMode);
    requestParams.put("totalMin", mallOrderInfo.totalMin);
    requestParams.put("totalMax", mallOrderInfo.totalMax);
    requestParams.put("payType", mallOrderInfo.payType);
    requestParams.put("buyerName", mallOrderInfo.buyerName);
    requestParams.put("buyerPhone", mallOrderInfo.buyerPhone);
    // This is a POST, so the filters travel in the request body rather than in the URL.
    String checkBindUrl = SystemProperty.getLastLinkedServer() + "/mallOrder/query";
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
        DebugUtil.debugHeaders(HandlerMallOrder.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMallOrder.this.LOG_TAG, statusCode);
        if (response != null) {
          String respStr = new String(response);
          DebugUtil.debugResponse(HandlerMallOrder.this.LOG_TAG, respStr);
          // Parsing works on the raw bytes; respStr is used only for the debug log.
          MallOrderResult mallOrderResult = GsonHelper.fromJson(response, MallOrderResult.class);
          if (mallOrderResult != null) {
            notifyUI(0, mallOrderResult);
          } else {
            // -2 separates a 2xx body that GsonHelper could not turn into a MallOrderResult from a
            // missing body or a transport failure, which both report -1.
            notifyUI(-2, null);
          }
        } else {
          notifyUI(-1, null);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                            Throwable e) {
        DebugUtil.debugHeaders(HandlerMallOrder.this.LOG_TAG, headers);
        DebugUtil.debugStatusCode(HandlerMallOrder.this.LOG_TAG, statusCode);
        DebugUtil.debugThrowable(HandlerMallOrder.this.LOG_TAG, e);
        if (errorResponse != null) {
          DebugUtil.debugResponse(HandlerMallOrder.this.LOG_TAG, new String(errorResponse));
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
