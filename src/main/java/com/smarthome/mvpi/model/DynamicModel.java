/*
 * Sends one screen's mini page and user-profile requests to the last linked server and reports
 * each outcome through a DataRequestListener. Each public method only names a target constant and
 * calls requestServer. Its switch builds a GET RequestParams for that target, attaches a
 * NoHttpResponse callback and hands it to the shared NoHttpRequest. The listener gets a different
 * type per target: a List of Dynamic for loadData, a User for updateUserInfo, and for the three
 * write actions either "success" or the server's error text. url and requestParams are overwritten
 * on every call, and loadData has the only failure handler that calls the listener, passing null.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.DynamicResult;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicModel {

  /**
   * These are the selectors requestServer switches on, and each public method passes exactly one
   * of them.
   */
  private static final String TARGET_TYPE_LOAD_DATA = "loadData";
  private static final String TARGET_TYPE_UPDATE_THUMBNAIL = "updateThumbnail";
  private static final String TARGET_TYPE_UPDATE_USER = "updateUser";
  private static final String TARGET_TYPE_ADD_PRAISE = "addPraise";
  private static final String TARGET_TYPE_ADD_COMMENT = "addComment";

  /**
   * These fields are rebuilt by every request, so an instance keeps only the values from its most
   * recent call.
   */
  private String url;

  private NoHttpRequest noHttpRequest;
  private RequestParams requestParams;
  private Context context;

  public DynamicModel(Context context) {
    this.context = context;
    noHttpRequest = NoHttpRequest.getInstance();
  }

  /**
   * The listener later receives a String, either "success" or the server's error text.
   */
  public void updateThumbnail(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_THUMBNAIL);
  }

  /**
   * The listener later receives a User built from the response, or nothing at all if the JSON
   * cannot be read.
   */
  public void updateUserInfo(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_USER);
  }

  public void loadData(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_LOAD_DATA);
  }

  /**
   * Index 0 is sent as the request parameter and index 1 supplies the path segment, so the list
   * needs at least two entries.
   */
  public void addPraise(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_ADD_PRAISE);
  }

  /**
   * Indices 0 and 2 are sent as request parameters and index 1 supplies the path segment, so the
   * list needs at least three entries.
   */
  public void addCommment(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener) {
    requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_ADD_COMMENT);
  }

  private void requestServer(List<ParameterValuePair> parameterValuePairList,
      final DataRequestListener dataRequestListener,
      String target) {

    // Unlike the other models, an unknown target here throws IllegalArgumentException instead of
    // silently doing nothing.
    switch (target) {
      case TARGET_TYPE_LOAD_DATA:
        StringUtil.echoLogs("load data");
        url = SystemProperty.getLastLinkedServer() + "/miniPage/query";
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
                                      DynamicResult dynamicResult = GsonHelper
                                          .fromJson(result, DynamicResult.class);
                                      // A null response, an empty body or a failed parse returns
                                      // before the listener is called.
                                      if (dynamicResult == null) {
                                        return;
                                      }
                                      // getData is passed on without a null check, so the listener
                                      // can receive null on a successful response.
                                      List<Dynamic> dynamicList = dynamicResult.getData();
                                      dataRequestListener.loadSuccess(dynamicList);
                                    }

                                    @Override
                                    public void onFailed(int what, Response response) {
                                      StringUtil.echoLogs(
                                          "request for connecting server is failed in DynamicModel.loadData()");
                                      // no data: the view is told, so its spinner stops
                                      dataRequestListener.loadSuccess(null);
                                    }
                                  }

        );
        noHttpRequest.requestString(requestParams);
        break;
      // All three write actions share one success rule: an empty error field means success.
      case TARGET_TYPE_UPDATE_THUMBNAIL:
        StringUtil.echoLogs("update thumbnail");
        url = SystemProperty.getLastLinkedServer() + "/user/update/thumb";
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
            UpdateResult updateResult = GsonHelper
                .fromJson(result, UpdateResult.class);
            if (updateResult == null) {
              return;
            }
            // The listener gets the literal "success" when error is empty, otherwise the error
            // text itself, so callers must compare the string to tell the two apart.
            if (TextUtils.isEmpty(updateResult.getError())) {
              dataRequestListener.loadSuccess("success");
            } else {
              dataRequestListener.loadSuccess(updateResult.getError());
            }
          }

          // Failure here is only logged, and the listener is not called.
          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request for connecting server is failed in DynamicModel.updateThumbnail()");
          }
        });
        noHttpRequest.requestString(requestParams);
        break;
      case TARGET_TYPE_UPDATE_USER:
        StringUtil.echoLogs("update user");
        // The target is named for updating, but the request is a GET to the user info path and the
        // response is read as the profile.
        url = SystemProperty.getLastLinkedServer() + "/user/info";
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
            StringUtil.echoLogs("the result of get user's information is: " + result);
            try {
              // getString throws JSONException for any missing key, so the whole parse aborts into
              // the catch block and the listener is not called.
              JSONObject jsonObject = new JSONObject(result);
              User user = new User();
              user.setUserId(jsonObject.getString("userId"));
              user.setUserName(jsonObject.getString("userName"));
              user.setNickName(jsonObject.getString("nickName"));
              String portrait = jsonObject.getString("photo");
              // photo and thumb are set only when non-empty, so an empty value leaves whatever
              // User's default is.
              if (!StringUtil.isEmpty(portrait)) {
                user.setPhoto(portrait);
              }
              String signature = jsonObject.getString("sign");
              if (!StringUtil.isEmpty(signature)) {
                user.setSign(signature);
              } else {
                // An empty sign is replaced with a fixed placeholder text, so the listener always
                // receives a non-empty signature.
                user.setSign("这个家伙很懒，什么也没留下。");
              }
              String thumbnail = jsonObject.getString("thumb");
              if (!StringUtil.isEmpty(thumbnail)) {
                user.setThumb(thumbnail);
              }
              // phone and mobile are copied without an empty check, unlike photo, sign and thumb.
              user.setPhone(jsonObject.getString("phone"));
              user.setMobile(jsonObject.getString("mobile"));
              StringUtil.echoLogs("user's information result is: " + user.toString());
              dataRequestListener.loadSuccess(user);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request for connecting server is failed in DynamicModel.updateUser()");
          }
        });
        noHttpRequest.requestString(requestParams);
        break;
      case TARGET_TYPE_ADD_PRAISE:
        StringUtil.echoLogs("add praise");
        // The second pair's value becomes the path segment. For example, with pairs [a, b] where
        // b's value is "42", the URL ends in "/miniPage/42/praise" and only a is sent as a
        // parameter.
        url = SystemProperty.getLastLinkedServer() +
            String.format("/miniPage/%s/praise", parameterValuePairList.get(1).getValue());
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
        requestParams.setAccept("");
        // A new list carries just the first pair, so the path pair is not also sent as a
        // parameter.
        List<ParameterValuePair> parameterValuePairListTemp = new ArrayList<>();
        parameterValuePairListTemp.add(parameterValuePairList.get(0));
        requestParams.setParameters(parameterValuePairListTemp);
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
            UpdateResult updateResult = GsonHelper
                .fromJson(result, UpdateResult.class);
            if (updateResult == null) {
              return;
            }
            if (TextUtils.isEmpty(updateResult.getError())) {
              dataRequestListener.loadSuccess("success");
            } else {
              dataRequestListener.loadSuccess(updateResult.getError());
            }
          }

          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request for connecting server is failed in DynamicModel.addPraise()");
          }
        });
        noHttpRequest.requestString(requestParams);
        break;
      case TARGET_TYPE_ADD_COMMENT:
        StringUtil.echoLogs("add comment");
        // As with praise, index 1 fills the path. For example, a value of "42" gives
        // "/miniPage/42/comment".
        url = SystemProperty.getLastLinkedServer() +
            String.format("/miniPage/%s/comment", parameterValuePairList.get(1).getValue());
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
        requestParams.setAccept("");
        // This reuses the variable declared in the add praise case, because all cases of one
        // switch share a scope.
        parameterValuePairListTemp = new ArrayList<>();
        parameterValuePairListTemp.add(parameterValuePairList.get(0));
        // Index 1 is skipped here because it is already in the URL, and a list shorter than three
        // entries throws IndexOutOfBoundsException before any request is sent.
        parameterValuePairListTemp.add(parameterValuePairList.get(2));
        requestParams.setParameters(parameterValuePairListTemp);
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
            UpdateResult updateResult = GsonHelper
                .fromJson(result, UpdateResult.class);
            if (updateResult == null) {
              return;
            }
            if (TextUtils.isEmpty(updateResult.getError())) {
              dataRequestListener.loadSuccess("success");
            } else {
              dataRequestListener.loadSuccess(updateResult.getError());
            }
          }

          @Override
          public void onFailed(int what, Response response) {
            StringUtil.echoLogs(
                "request for connecting server is failed in DynamicModel.addComment()");
          }
        });
        noHttpRequest.requestString(requestParams);
        break;
      default:
        throw new IllegalArgumentException("Unknown option exception.");
    }
  }

}
