/*
 * Loads the mall order list from the stored server's /mallOrder/query endpoint and hands the
 * parsed order list to a DataRequestListener. loadData passes the caller's pairs through
 * requireServer, which builds a GET request, attaches a callback and starts it on the instance
 * from NoHttpRequest.getInstance(). Failed requests are resent through NoHttpRequest.resendLater
 * until the retry count runs out, after which the listener gets null.
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MallOrder;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.MallOrderResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

public class MallOrderModel {

    private NoHttpRequest noHttpRequest;
    private static final String TARGET_TYPE_LOAD_DATA = "loadData";
    private String url;
    private RequestParams requestParams;
    private Context context;

    public MallOrderModel(Context context) {
        noHttpRequest = NoHttpRequest.getInstance();
        this.context = context;
    }

    public void loadData(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requireServer(list, iDataRequestListener, TARGET_TYPE_LOAD_DATA);
    }

    /**
     * The switch has no default branch, so any type other than loadData does nothing; only
     * loadData calls this method.
     */
    private void requireServer(final List<ParameterValuePair> list,
                               final DataRequestListener iDataRequestListener, String targetType) {
        switch (targetType) {
            case TARGET_TYPE_LOAD_DATA:
                StringUtil.echoLogs("load data in mall order model.");
                url = SystemProperty.getLastLinkedServer() + "/mallOrder/query";
                requestParams = new RequestParams(context, url);
                requestParams.setRequestMethod(RequestParams.RequestMethod.GET);
                requestParams.setAccept("");
                requestParams.setParameters(list);
                // The callback resends this captured object rather than the requestParams field,
                // which a later loadData call would already have replaced.
                final RequestParams sentParams = requestParams;
                requestParams.setResponse(new NoHttpResponse() {
                    // a failed request is sent again 2 s later, 3 times at most
                    private int retries;

                    @Override
                    public void onSucceed(Response response) {
                        if (response != null) {
                            String jsonResult = response.get().toString();
                            if (!TextUtils.isEmpty(jsonResult)) {
                                MallOrderResult result = GsonHelper.fromJson(jsonResult, MallOrderResult.class);
                                // The listener gets result.getData() as is, which may itself be
                                // null; a null response, an empty body or unparsable JSON produces
                                // no callback.
                                if (result != null) {
                                    List<MallOrder> mallOrder = result.getData();
                                    iDataRequestListener.loadSuccess(mallOrder);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        // retries is incremented before use, so the first failure passes 1, and
                        // each loadData call builds a new callback with its own count. Tracing it:
                        // the first send and three resends all fail, retries reaches 4, and the
                        // listener receives null.
                        NoHttpRequest.resendLater(++retries, new Runnable() {
                            @Override
                            public void run() {
                                noHttpRequest.requestString(sentParams);
                            }
                        });
                        // resendLater gives up after 3 tries: no data, the view is told, so its spinner stops
                        if (retries > 3) iDataRequestListener.loadSuccess(null);
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
        }
    }
}
