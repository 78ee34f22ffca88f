/*
 * Sends the three account requests (login, status change and heartbeat check) to the server and
 * reports each outcome through a DataRequestListener. Each public method only picks a target type.
 * requestServer then builds a RequestParams for that type, attaches a response callback and starts
 * it on the instance from NoHttpRequest.getInstance(), so results come back through that callback.
 * A login reply whose error is 1 stores the server address under lastLinkedServer. The status and
 * heartbeat URLs are built from that stored address, so they depend on such a login having
 * happened first.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.LoginResult;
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

public class LoginModel {

    /**
     * The three target types are only compared inside requestServer; any other value falls to the
     * default branch and throws.
     */
    private static final String TARGET_TYPE_LOGIN = "login";
    private static final String TARGET_TYPE_SET_STATUS = "setStatus";
    private static final String TARGET_TYPE_CHECK_LOGIN = "checkLogin";
    /**
     * url and requestParams are rewritten on every request, so they hold only the latest call's
     * values; each callback works from the list and listener captured for its own call instead.
     */
    private String url;
    private NoHttpRequest noHttpRequest;
    private RequestParams requestParams;
    private Context context;

    /**
     * The context is kept only to build each RequestParams.
     */
    public LoginModel(Context context) {
        noHttpRequest = NoHttpRequest.getInstance();
        this.context = context;
    }

    /**
     * Posts the caller's pairs unchanged as login parameters; the listener gets the parsed
     * LoginResult, or null when the request fails.
     */
    public void login(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_LOGIN);
    }

    /**
     * Expects at least two pairs: the first pair's value must be an Integer and goes into the URL
     * path, and the second is sent as the only parameter. The listener receives the server's error
     * text, which is empty when the change took effect, or a fixed failure message.
     */
    public void setStatus(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_SET_STATUS);
    }

    /**
     * Calls the heartbeat endpoint with the caller's pairs; the listener gets "success" when the
     * reply carries no error, otherwise the error text.
     */
    public void checkLogin(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_CHECK_LOGIN);
    }

    /**
     * All three branches follow one pattern: build the URL, set method and Accept, attach
     * parameters and a callback, and only then start the request with requestString.
     */
    private void requestServer(final List<ParameterValuePair> list,
                               final DataRequestListener iDataRequestListener,
                               final String targetType) {
        switch (targetType) {
            case TARGET_TYPE_LOGIN:
                StringUtil.echoLogs("login in LoginModel.");
                url = SystemProperty.getLastLinkedServer();
                if (TextUtils.isEmpty(url)) {
                    url = SystemProperty.getProperty("firstLoginUrl", "http://m0.login-server.example/login");
                    StringUtil.echoLogs("first login url="+url);
                } else {
                    url += "/login";
                    StringUtil.echoLogs("reLogin url="+url);
                }
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
                requestParams.setAccept("application/json");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        // A null response, an empty body or JSON that does not parse leaves the
                        // listener uncalled.
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                LoginResult loginResult = GsonHelper.fromJson(jsonResult, LoginResult.class);
                                if (loginResult != null) {
                                    // Only a result whose error is 1 updates the stored server;
                                    // the listener gets the result for every parsed reply either
                                    // way.
                                    if (loginResult.getError() == 1) {
                                        String originalUrl = loginResult.getUrl();
                                        if (!originalUrl.startsWith("http://") && !originalUrl.startsWith("https://")) {
                                            originalUrl = "http://" + originalUrl;
                                        }
                                        SystemProperty.setProperty("lastLinkedServer", originalUrl);
                                        StringUtil.echoLogs("the url server return is "+originalUrl);
                                    }
                                    iDataRequestListener.loadSuccess(loginResult);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in LoginMode.login()");
                        // Failure is reported as a null result through the same loadSuccess
                        // method, so callers must treat null as a failed login.
                        iDataRequestListener.loadSuccess(null);
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;

            case TARGET_TYPE_SET_STATUS:
                StringUtil.echoLogs("set status in  LoginModel.");
                // The first pair's value is formatted into the path: a value of 2 yields the
                // stored server followed by /user/status/2.
                url = SystemProperty.getLastLinkedServer() + String.format("/user/status/%s", list.get(0).getValue());
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("application/json");
                // A fresh list holds just the second pair, so the first pair is not also sent as a
                // parameter.
                List<ParameterValuePair> params = new ArrayList<>();
                params.add(new ParameterValuePair(list.get(1).getKey(),list.get(1).getValue()));
                requestParams.setParameters(params);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                UpdateResult result = GsonHelper.fromJson(jsonResult, UpdateResult.class);
                                if (result != null) {
                                    // An empty or null error means the change took effect, and
                                    // only then is the new status saved locally.
                                    if (TextUtils.isEmpty(result.getError())) {
                                        SystemProperty.setProperty("status", ((Integer) list.get(0).getValue()).intValue());
                                    }
                                    // The listener receives the error text, empty on success, not
                                    // the parsed result.
                                    iDataRequestListener.loadSuccess(result.getError());
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in LoginMode.setStatus()");
                        // A transport failure is reported as a non-empty string, in the same slot
                        // as a server error.
                        iDataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;

            case TARGET_TYPE_CHECK_LOGIN:
                // The heartbeat is a GET to the stored server plus /user/heartbeat, with the
                // caller's pairs as parameters.
                url = SystemProperty.getLastLinkedServer() + "/user/heartbeat";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("application/json");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                UpdateResult result = GsonHelper.fromJson(jsonResult, UpdateResult.class);
                                if (result != null) {
                                    if (TextUtils.isEmpty(result.getError())) {
                                        iDataRequestListener.loadSuccess("success");
                                    } else {
                                        iDataRequestListener.loadSuccess(result.getError());
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        // On failure only a log line is written; the listener is not called.
                        StringUtil.echoLogs("request for connecting server is failed in LoginModel.checkLogin()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
                // Reached only if requestServer gets a type other than the three constants, which
                // the public methods never pass.
                default:
                    throw new RuntimeException("Unknown option in GetMessageModel");
        }
    }
}
