/*
 * Fetches the visitor list from the last linked server and sends the two conversation requests,
 * invite and force, for one target. The three public methods pass a fixed key to requestServer,
 * which builds GET RequestParams, attaches a response handler and sends it through the shared
 * NoHttpRequest. A loaded list is written to VisitorStorage before the listener gets it, and on
 * failure the listener gets null instead. The conversation requests report "success" or the
 * server's error text as a string, and read the first two entries of the parameter list, putting
 * the second into the URL path.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Visitor;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.UpdateResult;
import com.smarthome.data.result.VisitorResult;
import com.smarthome.data.storage.VisitorStorage;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide data into model.
 * Request data into model.
 */
public class VisitorModel {

    /**
     * Keys are only switch labels in requestServer; an unmatched key throws there.
     */
    private static final String TARGET_TYPE_LOAD_DATA = "loadData";
    private static final String TARGET_TYPE_INVITE_CONVERSATION = "inviteConversation";
    private static final String TARGET_TYPE_CONTACT_CONVERSATION = "contactConversation";

    /**
     * Both are replaced on every requestServer call and hold only the latest request.
     */
    private String url;
    private RequestParams requestParams;
    private Context context;
    private NoHttpRequest noHttpRequest;

    public VisitorModel(Context context) {
        this.context = context;
        noHttpRequest = NoHttpRequest.getInstance();
    }

    /**
     * The listener gets a List<Visitor> when the reply parses, null when the request fails, and no
     * call at all when the body is empty or does not parse.
     */
    public void loadData(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_LOAD_DATA);
    }

    /**
     * The list needs at least two entries: entry 1 supplies the last path segment and entry 0 is
     * sent as the only parameter, and any further entries are dropped. With [(a,x),(b,7)] the path
     * is /viewer/invite/7 and the parameter is a=x.
     */
    public void inviteConversation(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_INVITE_CONVERSATION);
    }

    /**
     * Same list layout as inviteConversation, but the path is /viewer/force/ followed by the value
     * of entry 1.
     */
    public void contactConversation(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener) {
        requestServer(parameterValuePairList, dataRequestListener, TARGET_TYPE_CONTACT_CONVERSATION);
    }

    private void requestServer(List<ParameterValuePair> parameterValuePairList, DataRequestListener dataRequestListener, String targetType) {
        switch (targetType) {
            case TARGET_TYPE_LOAD_DATA:
                url = SystemProperty.getLastLinkedServer() + "/viewer";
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
                                // The body is parsed as a VisitorResult and only its list is used.
                                VisitorResult visitorResult = GsonHelper.fromJson(result, VisitorResult.class);
                                if (visitorResult != null) {
                                    List<Visitor> visitorList = visitorResult.getList();
                                    // The list is handed to VisitorStorage.insertViewer before the
                                    // listener runs, within the same callback.
                                    VisitorStorage.insertViewer(visitorList);//add to local storage
                                    dataRequestListener.loadSuccess(visitorList);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response response) {
                        // A failure is logged and the listener gets no data, so the view's spinner stops.
                        StringUtil.echoLogs("request for connecting server in VisitorModel.loadData()");
                        dataRequestListener.loadSuccess(null);
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_INVITE_CONVERSATION:
                // The value of entry 1 goes through %s with no encoding, so its text lands in the
                // path as it is. A list with fewer than two entries throws
                // IndexOutOfBoundsException here, before any request is built.
                url = SystemProperty.getLastLinkedServer()
                        + String.format("/viewer/invite/%s", parameterValuePairList.get(1).getValue());
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                // A new list holding only entry 0 is built, so the value already used in the path
                // is not also sent as a parameter.
                List<ParameterValuePair> tempList = new ArrayList<>();
                tempList.add(parameterValuePairList.get(0));
                requestParams.setParameters(tempList);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String result = response.get().toString();
                            if (!TextUtils.isEmpty(result)) {
                                UpdateResult updateResult = GsonHelper.fromJson(result, UpdateResult.class);
                                if (updateResult != null) {
                                    // Same rule as elsewhere: a null or empty error text means
                                    // success.
                                    if (TextUtils.isEmpty(updateResult.getError())) {
                                        dataRequestListener.loadSuccess("success");
                                    } else {
                                        dataRequestListener.loadSuccess(updateResult.getError());
                                    }
                                }
                            }
                        }
                    }

                    // On failure only a log line is written and the listener is not called, so the
                    // caller gets no reply for this request.
                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server in VisitorModel.inviteConversation()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_CONTACT_CONVERSATION:
                // Same layout as the invite case: entry 1 goes into the path and entry 0 alone is
                // sent as a parameter.
                url = SystemProperty.getLastLinkedServer()
                        + String.format("/viewer/force/%s", parameterValuePairList.get(1).getValue());
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                List<ParameterValuePair> tempList2 = new ArrayList<>();
                tempList2.add(parameterValuePairList.get(0));
                requestParams.setParameters(tempList2);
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

                    // Failure is only logged, as in the invite case.
                    @Override
                    public void onFailed(int what, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in VisitorModel.contactConversation()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            // Reached only for a key other than the three above; the public methods never pass
            // one.
            default:
                throw new RuntimeException("Unknown option in VisitorModel.");
        }
    }
}
