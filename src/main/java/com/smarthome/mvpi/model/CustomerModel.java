/*
 * Loads the customer contact list from the last linked server and passes it to a
 * DataRequestListener without storing it anywhere. loadData forwards to requestServer, which
 * builds a GET request for the contact query path with the caller's parameters and hands it to the
 * shared NoHttpRequest. A successful response is parsed as a CustomerResult, and its data list is
 * delivered. A failed request delivers null instead. Each null check in onSucceed returns
 * silently, so a bad or empty body produces no callback at all.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Customer;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.CustomerResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

public class CustomerModel {

  private static final String TARGET_TYPE_LOAD_DATA = "loadData";

  private NoHttpRequest noHttpRequest;
  private Context context;
  private String url;
  private RequestParams requestParams;

  public CustomerModel(Context context) {
    this.context = context;
    noHttpRequest = NoHttpRequest.getInstance();
  }

  public void loadData(List<ParameterValuePair> parameterValuePairList,
      DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_LOAD_DATA);
  }

  private void requestServer(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener,
      String target) {
    // An unknown target falls through to default and sends nothing, so the listener is not called.
    switch (target) {
      case TARGET_TYPE_LOAD_DATA:
        StringUtil.echoLogs("load customer list");
        url = SystemProperty.getLastLinkedServer() + "/contact/query";
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
        requestParams.setAccept("");
        requestParams.setParameters(parameterValuePairList);
        requestParams.setResponse(new NoHttpResponse() {
          @Override
          public void onSucceed(Response response) {
            if (response == null) {
              return;
            }
            String result = response.get().toString();
            if (TextUtils.isEmpty(result)) {
              return;
            }
            // The body is read a second time from response.get() for parsing, instead of reusing
            // the result variable checked above.
            CustomerResult customerResult = GsonHelper
                .fromJson(response.get().toString(), CustomerResult.class);
            if (customerResult == null) {
              return;
            }
            List<Customer> customerList = customerResult.getData();
            // A missing data field ends here without any callback, which differs from a failed
            // request, where loadSuccess(null) is called.
            if (customerList == null) {
              return;
            }
            dataRequestListener.loadSuccess(customerList);
          }

          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request for connecting server is failed in CustomerModel.loadData()");
            // no data: the view is told, so its spinner stops
            dataRequestListener.loadSuccess(null);
          }
        });
        noHttpRequest.requestString(requestParams);
        break;
      default:
        break;
    }
  }

}
