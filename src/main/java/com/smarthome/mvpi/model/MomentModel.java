/*
 * Performs the moments operations against the server address stored under lastLinkedServer:
 * loading the feed, deleting a moment, and adding or removing a praise or a comment. Each result
 * is reported through a DataRequestListener. Each public method names a request type, and
 * requestServer builds the matching RequestParams and callback, then starts the call on the
 * instance from NoHttpRequest.getInstance(). Loaded items get a display type from their version
 * and photos before they are delivered. Praise and comment requests share endpoints, so only the
 * caller's pairs tell them apart, and replies come back in different shapes per operation.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.MomentItem;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.MomentResult;
import com.smarthome.data.result.UpdateResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

public class MomentModel {

    /**
     * Six type constants select the switch branches; any other value throws in the default branch.
     */
    private static final String TARGET_TYPE_LOAD_DATA = "loadData";
    private static final String TARGET_TYPE_DELETE_MOMENT = "deleteMoment";
    private static final String TARGET_TYPE_ADD_PRAISE = "addPraise";
    private static final String TARGET_TYPE_DELETE_PRAISE = "deletePraise";
    private static final String TARGET_TYPE_ADD_COMMENT = "addComment";
    private static final String TARGET_TYPE_DELETE_COMMENT = "deleteComment";

    /**
     * requestParams and url are overwritten by each call; the callbacks rely only on their own
     * captured list and listener.
     */
    private NoHttpRequest noHttpRequest;
    private RequestParams requestParams;
    private Context context;
    private String url;

    /**
     * The context comes from the application instance rather than from the caller, so no caller
     * context is held.
     */
    public MomentModel() {
        noHttpRequest = NoHttpRequest.getInstance();
        context = Talk99Application.getInstance();
    }

    /**
     * The listener gets the list of moments with display types filled in, or null when the request
     * fails.
     */
    public void loadData(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {

        requestServer(list, iDataRequestListener, TARGET_TYPE_LOAD_DATA);
    }

    /**
     * The listener gets "success" when the server reports no error, otherwise the error text; a
     * failed request produces no callback.
     */
    public void deleteMoment(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_DELETE_MOMENT);
    }

    /**
     * The listener gets the raw JSON reply string, unparsed.
     */
    public void addPraise(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_ADD_PRAISE);
    }

    /**
     * Same endpoint as deleteComment, so the pairs passed in decide what is cancelled; the
     * listener gets the raw JSON reply.
     */
    public void  deletePraise(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_DELETE_PRAISE);
    }

    /**
     * Same endpoint and method as addPraise, so the pairs passed in decide whether a comment or a
     * praise is added; the listener gets the raw JSON reply.
     */
    public void addComment(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_ADD_COMMENT);
    }

    /**
     * The reply is parsed, and the listener gets "success" or the error text.
     */
    public void deleteComment(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_DELETE_COMMENT);
    }

    /**
     * Every branch builds the URL from the stored server plus a fixed path, sets an empty Accept
     * value, passes the caller's pairs unchanged, attaches a callback and only then starts the
     * request.
     */
    private void requestServer(final List<ParameterValuePair> list, final DataRequestListener iDataRequestListener, String requestType) {
        switch (requestType) {
            case TARGET_TYPE_LOAD_DATA:
                StringUtil.echoLogs("load data");
                url = SystemProperty.getLastLinkedServer() + "/moments/query";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {

                        // A null response or an empty body is dropped without any callback.
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {

                                MomentResult moments = GsonHelper.fromJson(jsonResult, MomentResult.class);
                                // If parsing fails or data is missing, the listener is not called
                                // at all, so the view hears back only on transport failure or with
                                // a non-null list.
                                if (moments != null) {
                                    List<MomentItem> dataList = moments.getData();
                                    if (dataList != null) {
                                        // Types are set in place on the parsed items. Version 0
                                        // becomes Web, and a positive version with at least one
                                        // photo becomes Image. A positive version with no photos,
                                        // or a negative version, keeps whatever type was parsed.
                                        // For example, version 3 with two photos gives Image.
                                        for (MomentItem item : dataList) {
                                            if (item.getVersion() == 0) {
                                                item.setType("Web");
                                            } else if (item.getVersion() > 0) {
                                                if (item.getPhotocollections().size() > 0) {
                                                    item.setType("Image");
                                                }


                                            }
                                        }
                                        // The listener receives this same list object, now typed.
                                        iDataRequestListener.loadSuccess(dataList);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        StringUtil.echoLogs("request foe connecting server is failed in MomentModel.loadData()");
                        // no data: the view is told, so its spinner stops
                        iDataRequestListener.loadSuccess(null);

                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_DELETE_MOMENT:
                StringUtil.echoLogs("delete moment");
                // Deletion is a POST to /moments/delete with the caller's pairs as parameters.
                url = SystemProperty.getLastLinkedServer() + "/moments/delete";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                StringUtil.echoLogs("delete moment result is"+jsonResult);
                                UpdateResult result = GsonHelper.fromJson(jsonResult, UpdateResult.class);
                                if (result != null) {
                                    // An empty or null error becomes "success"; any other value is
                                    // passed on as the message.
                                    iDataRequestListener.loadSuccess(TextUtils.isEmpty(result.getError()) ? "success" : result.getError());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        // On failure only a log line is written; the listener is not called.
                        StringUtil.echoLogs("request for connecting server is failed in MometModel.deleteMoment()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_ADD_PRAISE:
                StringUtil.echoLogs("add praise");
                // addPraise and addComment both POST to /moments/opt, so the caller's pairs are
                // all that distinguish a praise from a comment.
                url = SystemProperty.getLastLinkedServer() + "/moments/opt";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                StringUtil.echoLogs("add praise result is"+jsonResult);
                                // The reply is passed on as the raw JSON string, not parsed, so
                                // the caller must interpret it.
                                iDataRequestListener.loadSuccess(jsonResult);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        // As with the other write operations, a failure is only logged and no
                        // callback follows.
                        StringUtil.echoLogs("request for connecting server is failed in MomentModel.addPraise()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_DELETE_PRAISE:
                StringUtil.echoLogs("delete praise");
                // deletePraise and deleteComment both POST to /moments/opt/cancel.
                url = SystemProperty.getLastLinkedServer() + "/moments/opt/cancel";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                StringUtil.echoLogs("delete praise result is"+jsonResult );
                                // As with adding a praise, the listener receives the unparsed
                                // reply string.
                                iDataRequestListener.loadSuccess(jsonResult);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        // Failure is only logged; the listener hears nothing.
                        StringUtil.echoLogs("request for connecting server is failed in MomentModel.deletePraise()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_ADD_COMMENT:
                StringUtil.echoLogs("add comment");
                url = SystemProperty.getLastLinkedServer() + "/moments/opt";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                StringUtil.echoLogs("add comment result is"+jsonResult);
                                // Unlike deleteComment, this add reply is handed on unparsed.
                                iDataRequestListener.loadSuccess(jsonResult);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in MomentModel.addMoment()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            case TARGET_TYPE_DELETE_COMMENT:
                StringUtil.echoLogs("delete comment");
                url = SystemProperty.getLastLinkedServer() + "/moments/opt/cancel";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.POST);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                StringUtil.echoLogs("delete comment result is"+jsonResult);
                                // The cancel reply for comments is parsed here, while the
                                // identical endpoint's reply for praises is passed raw, so callers
                                // of the two methods get different shapes.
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
                        // Failure is only logged; the listener is not called.
                        StringUtil.echoLogs("request for connecting server is failed in MomentModel.deleteComment()");
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
                // Thrown only for a type outside the six constants, which the public methods never
                // pass.
                default:
                    throw new RuntimeException("Unknown option in MomentModel.");
        }
    }
}
