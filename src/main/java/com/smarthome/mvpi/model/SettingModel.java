/*
 * Sends user-setting updates and the logout call to the last linked server, one GET request per
 * call, and reports the outcome as a string through DataRequestListener.loadSuccess. Each public
 * update method only passes a fixed key to requestServer. Its switch picks the endpoint path,
 * builds a RequestParams with the caller's parameters, attaches a response handler and sends it
 * through noHttpRequest.requestString. The status field is shared state that updateStatus reads
 * when building its URL, so setStatus has to be called first. The url and requestParams fields are
 * overwritten by every call and describe only the latest request.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.UpdateResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

/**
 * Provide update request for setting.
 */
public class SettingModel {

    /**
     * Each key is used only as a switch label in requestServer and is never sent to the server; a
     * string matching none of these seven reaches the default branch and throws a
     * RuntimeException.
     */
    private static final String TARGET_TYPE_UPDATE_NICKNAME = "updateNickname";
    private static final String TARGET_TYPE_UPDATE_PORTRAIT = "updatePortrait";
    private static final String TARGET_TYPE_UPDATE_THUMBNAIL = "updateThumbnail";
    private static final String TARGET_TYPE_UPDATE_SIGNATURE = "updateSignature";
    private static final String TARGET_TYPE_UPDATE_AUTO_RESPONSE = "updateAutoResponse";
    private static final String TARGET_TYPE_UPDATE_STATUS = "updateStatus";
    private static final String TARGET_TYPE_UPDATE_LOGOUT = "updateLogout";

    /**
     * url and requestParams hold only the most recent request, because each requestServer call
     * replaces both, so they carry no meaning between calls.
     */
    private String url;
    private RequestParams requestParams;
    private Context context;
    /**
     * Shared instance obtained once in the constructor and used to send every request this model
     * makes.
     */
    private NoHttpRequest noHttpRequest;
    /**
     * Zero-based status chosen by the caller; updateStatus sends status + 1 in the path, and the
     * value stays 0 until setStatus is called.
     */
    private int status;

    /**
     * The Context is kept for the life of this model and handed to every RequestParams it builds.
     */
    public SettingModel(Context context) {
        this.context = context;
        noHttpRequest = NoHttpRequest.getInstance();
    }

    /**
     * Must run before updateStatus, since the URL is built from this field when the request is
     * made; changing it afterwards does not affect a request already built.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The public methods differ only in the key they pass; the caller's list is given to
     * RequestParams unchanged as the request parameters.
     */
    public void updateNickname(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_NICKNAME);
    }

    public void updatePortrait(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_PORTRAIT);
    }

    public void updateThumbnail(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_THUMBNAIL);
    }

    public void updateSignature(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_SIGNATURE);
    }

    public void updateAutoResponse(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_AUTO_RESPONSE);
    }

    /**
     * The parameters go with the request while the status itself goes into the path from the
     * status field; with setStatus(2) the path becomes /user/status/3.
     */
    public void updateStatus(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_UPDATE_STATUS);
    }

    /**
     * Unlike the update targets, logout goes to /logout and writes no log line before sending, but
     * its reply is read the same way, as an UpdateResult.
     */
    public void updateLogout(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener,TARGET_TYPE_UPDATE_LOGOUT);
    }

    /**
     * Builds and sends one GET request to the last linked server for the given target. The
     * listener is called at most once, and only through loadSuccess. It receives "success" when
     * the parsed UpdateResult has an empty or null error, and the error text otherwise, so callers
     * must compare the string to tell the two apart. A null response, an empty body or a body that
     * parses to null produces no callback, and in those cases the caller never hears back. A failed
     * request is logged and its failure text is passed to loadSuccess.
     */
    private void requestServer(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener, String target) {
        // Every case follows the same steps: build the URL from the last linked server, create
        // fresh RequestParams, set GET, an empty Accept value and the caller's parameters, attach
        // the handler, then send. The handler is attached before requestString is called.
        switch (target) {
            case TARGET_TYPE_UPDATE_NICKNAME:
                StringUtil.echoLogs("update nickname");
                // Reading the server address here rather than in the constructor means each
                // request goes to whichever server was linked most recently.
                url = SystemProperty.getLastLinkedServer() + "/user/update/nickName";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            // Only the Response itself is null-checked; the body from get() is
                            // turned into text with toString before the emptiness test.
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                // The only field read from the parsed reply is its error text, and
                                // any other content of the body is ignored.
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    // TextUtils.isEmpty treats null and "" alike, so a reply with
                                    // no error field at all counts as success.
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        // Logged, then passed to dataRequestListener as error text, so callers
                        // comparing against "success" treat it as a failure.
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.updateNickname()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                // Sending happens only here; the lines above only prepare requestParams.
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_UPDATE_PORTRAIT:
                StringUtil.echoLogs("update portrait");
                // Same flow as the nickname case; only the path /user/update/photo and the log
                // text differ.
                url = SystemProperty.getLastLinkedServer() + "/user/update/photo";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                // The portrait, thumbnail, signature, auto response, status and
                                // logout handlers repeat this parse-and-report logic unchanged, so
                                // a change to one has to be copied to all of them.
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        // Failure handling matches the nickname case: a log line, then the fixed
                        // failure text passed to the listener.
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.updatePortrait()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_UPDATE_THUMBNAIL:
                StringUtil.echoLogs("update thumbnail");
                // Same flow again, with /user/update/thumb as the path.
                url = SystemProperty.getLastLinkedServer() + "/user/update/thumb";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.updateThumbnail()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_UPDATE_SIGNATURE:
                StringUtil.echoLogs("update signature");
                // Same flow again, with /user/update/sign as the path.
                url = SystemProperty.getLastLinkedServer() + "/user/update/sign";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.updateSignature()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_UPDATE_AUTO_RESPONSE:
                StringUtil.echoLogs("update auto response");
                // Same flow again, with /user/update/autoResponse as the path.
                url = SystemProperty.getLastLinkedServer() + "/user/update/autoResponse";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.updateAutoResponse()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            // Only case whose URL depends on instance state other than the server address.
            case TARGET_TYPE_UPDATE_STATUS:
                StringUtil.echoLogs("update status");
                // The status field is read at this point and shifted by one, so status 0 becomes
                // /user/status/1; %s turns the int sum into its decimal text.
                url = SystemProperty.getLastLinkedServer()
                        + String.format("/user/status/%s", status + 1);
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                // The caller's parameters are still sent along with the request, in addition to
                // the status in the path.
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.updateStastus()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            // No log line is written for this case before the request is built.
            case TARGET_TYPE_UPDATE_LOGOUT:
                url = SystemProperty.getLastLinkedServer() + "/logout";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(parameterValuePairList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in SettingModel.logout()");
                        dataRequestListener.loadSuccess("request for connecting server is failed");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            // Reached only if a key without a matching case is passed; each of the seven public
            // methods passes one of the handled keys.
            default:
                throw new RuntimeException("Unknown option in SettingModel.");
        }
    }
}
