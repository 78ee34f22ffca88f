/*
 * Fetches the current user's assistant list from the last linked server and caches it locally
 * before handing it to the listener. loadData goes through requestServer, which builds a GET
 * request for the focusing path with the caller's parameters, attaches a response handler and
 * passes it to the shared NoHttpRequest. On success the JSON body is parsed into an
 * AssistantResult. The stored assistants for the current user id are then replaced, and the
 * listener receives the parsed list. A failed request delivers null, and url and requestParams are
 * overwritten on every call.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.AssistantResult;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

public class AssistantModel {

  /**
   * This is the selector that loadData passes to requestServer, and the switch case must match it
   * exactly.
   */
  private static final String TARGET_TYPE_LOAD_DATA = "loadData";

  private NoHttpRequest noHttpRequest;
  private Context context;
  private String url;
  private RequestParams requestParams;

  public AssistantModel(Context context) {
    this.context = context;
    noHttpRequest = NoHttpRequest.getInstance();
  }

  public void loadData(List<ParameterValuePair> parameterValuePairList,
      DataRequestListener listener) {
    requestServer(parameterValuePairList, listener, TARGET_TYPE_LOAD_DATA);
  }

  private void requestServer(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener, String targetType) {

    // The switch is on a string, so an unknown target reaches default and sends nothing, and the
    // listener is never called.
    switch (targetType) {

      case TARGET_TYPE_LOAD_DATA:
        url = SystemProperty.getLastLinkedServer() + "/wzb/focusing";
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
        requestParams.setParameters(parameterValuePairList);
        requestParams.setAccept("");
        requestParams.setResponse(new NoHttpResponse() {
          @Override
          public void onSucceed(Response response) {
            // A null response, an empty body or a failed parse each return here without calling
            // the listener, so the caller gets no callback on these paths.
            if (response == null) {
              return;
            }
            String result = response.get().toString();
            if (TextUtils.isEmpty(result)) {
              return;
            }
            AssistantResult assistantResult = GsonHelper
                .fromJson(result, AssistantResult.class);
            if (assistantResult == null) {
              return;
            }
            List<User> assistanceList = assistantResult.getUser();
            // Deleting before inserting replaces the whole cached list for this user rather than
            // merging into it. If getUser returns null, the old rows are still removed and
            // insertUser is then called with null.
            AssistanceStorage.deleteUser(SystemProperty.currentUserId());
            AssistanceStorage
                .insertUser(SystemProperty.currentUserId(), assistanceList);
            // The listener receives the same list object that was just stored.
            dataRequestListener.loadSuccess(assistanceList);
          }

          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request for connecting server is failed in AssistantModel.loadData()");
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
