/*
 * Loads the order list from the stored server's /order/query endpoint with a GET and hands the
 * parsed list to a DataRequestListener. loadData forwards the caller's pairs to requireServer,
 * which builds the RequestParams, attaches the callback and starts the request on the instance
 * from NoHttpRequest.getInstance(). The result comes back through that callback.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.OrderManager;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.OrderManagerResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

public class OrderManagerModel {

    /**
     * requestParams and url are replaced by each call and hold only the latest request.
     */
    private RequestParams requestParams;
    private NoHttpRequest noHttpRequest;
    private String url;
    private Context context;
    private static final String TARGET_TYPE_LOAD_DATA = "loadData";


    /**
     * The context is passed to each RequestParams that is built.
     */
    public OrderManagerModel(Context context) {
        noHttpRequest = NoHttpRequest.getInstance();
        this.context =context;
    }

    /**
     * The listener gets the order list, or null when the request fails.
     */
    public void loadData(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requireServer(list, iDataRequestListener, TARGET_TYPE_LOAD_DATA);
    }

    private void requireServer(final List<ParameterValuePair> list, final DataRequestListener iDataRequestListener,String targetType) {
        switch (targetType) {
            case TARGET_TYPE_LOAD_DATA:
                StringUtil.echoLogs("load data in mall order model.");
                url = SystemProperty.getLastLinkedServer() + "/order/query";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                requestParams.setResponse(new NoHttpResponse() {
                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                OrderManagerResult result = GsonHelper.fromJson(jsonResult, OrderManagerResult.class);
                                // result.getData() is passed on as is and may be null. A null
                                // response, an empty body or unparsable JSON produces no callback
                                // at all, unlike the failure path, which always reports null.
                                if (result != null) {
                                    List<OrderManager> mallOrder = result.getData();
                                    iDataRequestListener.loadSuccess(mallOrder);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in OrderManagerModel.loadData()");
                        // no data: the view is told, so its spinner stops
                        iDataRequestListener.loadSuccess(null);
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            // Reached only for a type other than loadData, which the public method never passes.
            default:
                throw new RuntimeException("Unknown option in OrderManagerModel.");

        }



    }
}
