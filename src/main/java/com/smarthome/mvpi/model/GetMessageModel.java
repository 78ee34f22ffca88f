/*
 * Fetches visitor chat messages and posts replies to a visitor through the last linked server.
 * Both public methods go through requestServer, which picks the endpoint by target, builds
 * RequestParams with a JSON Accept header and hands them to the shared NoHttpRequest. getMessage
 * sends all caller pairs by GET to the message path and delivers the parsed messages list.
 * chat2Visitor uses the first pair's value as a path segment, POSTs the remaining pairs, and
 * delivers "success" or the server's error text. Neither failure handler calls the listener, and
 * an unknown target throws RuntimeException.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.MessageResult;
import com.smarthome.data.result.UpdateResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class GetMessageModel {

  /**
   * These are the selectors that the two public methods pass to requestServer.
   */
  private static final String TARGET_TYPE_GET_MESSAGE = "getMessage";
  private static final String TARGET_TYPE_CHAT_TO_VISITOR = "chatToVisitor";

  private NoHttpRequest noHttpRequest;
  private RequestParams requestParams;
  private Context context;
  private String url;

  public GetMessageModel(Context context) {
    this.context = context;
    noHttpRequest = NoHttpRequest.getInstance();
  }

  // 获取访客消息
  public void getMessage(List<ParameterValuePair> parameterValuePairList,
      DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_GET_MESSAGE);
  }

  public void chat2Visitor(List<ParameterValuePair> parameterValuePairList,
      DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_CHAT_TO_VISITOR);
  }

  private void requestServer(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener, String target) {
    // An unknown target reaches default and throws RuntimeException, so a misspelled selector
    // fails at once instead of silently doing nothing.
    switch (target) {

      case TARGET_TYPE_GET_MESSAGE:
        url = SystemProperty.getLastLinkedServer() + "/chat/message";
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
        requestParams.setAccept("application/json");
        requestParams.setParameters(parameterValuePairList);
        requestParams.setResponse(new NoHttpResponse() {
          @Override
          public void onSucceed(Response response) {
            // A null response, an empty body or a failed parse returns before the listener is
            // called.
            if (response == null) {
              return;
            }
            String result = response.get().toString();
            if (TextUtils.isEmpty(result)) {
              return;
            }
            MessageResult messageResult = GsonHelper
                .fromJson(result, MessageResult.class);
            if (messageResult == null) {
              return;
            }
            // The messages field is read directly and passed on without a null check, so the
            // listener can receive null.
            List<ChatMessage> chatMessageList = messageResult.messages;
            dataRequestListener.loadSuccess(chatMessageList);
          }

          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request server is failed in GetMessageModel.getMessage().");
          }
        });
        noHttpRequest.requestString(requestParams);
        break;

      case TARGET_TYPE_CHAT_TO_VISITOR:
        // The first pair's value fills the path. For example, pairs [p0 with value "7", p1, p2]
        // give a URL ending in "/chat/7/message", with p1 and p2 sent as the POST parameters.
        url = SystemProperty.getLastLinkedServer() +
            String.format("/chat/%s/message",
                parameterValuePairList.get(0).getValue());
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
        requestParams.setAccept("application/json");
        List<ParameterValuePair> tempList = new ArrayList<>();
        // The loop starts at 1 to drop the path pair. A one-element list sends no parameters, and
        // an empty list already fails at get(0) above.
        for (int i = 1; i < parameterValuePairList.size(); i++) {
          tempList.add(parameterValuePairList.get(i));
        }
        requestParams.setParameters(tempList);
        requestParams.setResponse(new NoHttpResponse() {
          @Override
          public void onSucceed(Response response) {
            // A null response or a body that does not parse ends without a callback.
            if (response != null) {
              String result = response.get().toString();
              UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
              if (updateResult != null) {
                // An empty error field means success, so the listener gets "success"; otherwise it
                // gets the error text.
                if (TextUtils.isEmpty(updateResult.getError())) {
                  dataRequestListener.loadSuccess("success");
                } else {
                  dataRequestListener.loadSuccess(updateResult.getError());
                }
              }
            }
          }

          @Override
          public void onFailed(int what, Response response) {
            // Failure is only logged, so the listener is not called and the caller gets no result.
            StringUtil.echoLogs(
                "request for connecting server is failed in GetMessageModel.chatToVisitor()");
          }
        });
        noHttpRequest.requestString(requestParams);
        break;
      default:
        throw new RuntimeException("Unknown option in GetMessageModel");
    }
  }

}
