/*
 * Fetches user data from the stored server's /user endpoint with a GET and delivers the whole
 * parsed PartnerResult to a DataRequestListener. loadData forwards the caller's pairs as
 * parameters through requestServer, which builds the request and callback and starts it on the
 * instance from NoHttpRequest.getInstance().
 */
package com.smarthome.mvpi.model;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.PartnerResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.List;

public class PartnerModel {
    /**
     * requestParams and url are overwritten on each call and hold only the latest request.
     */
    private RequestParams requestParams;
    private String url;
    private Context context;
    private NoHttpRequest noHttpRequest;

    private static final String TARGET_TYPE_LOAD_DATA = "loadData";

    public PartnerModel(Context context) {
        this.context = context;
        this.noHttpRequest = NoHttpRequest.getInstance();
    }

    /**
     * The listener gets the full PartnerResult rather than a list taken from it, or null when the
     * request fails.
     */
    public void loadData(List<ParameterValuePair> list, DataRequestListener iDataRequestListener) {
        requestServer(list, iDataRequestListener, TARGET_TYPE_LOAD_DATA);
    }

    private void requestServer(final List<ParameterValuePair> list, final DataRequestListener iDataRequestListener, String targetType) {
        switch (targetType) {
            case TARGET_TYPE_LOAD_DATA:
                url = SystemProperty.getLastLinkedServer() + "/user";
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
                                PartnerResult partnerResult = GsonHelper.fromJson(jsonResult, PartnerResult.class);
                                // Nothing is delivered when the response is null, the body is
                                // empty or the JSON does not parse.
                                if (partnerResult != null) {
                                    iDataRequestListener.loadSuccess(partnerResult);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i, Response response) {
                        StringUtil.echoLogs("request for connecting server is failed in PartnerModel.loadData()");
                        // no data: the view is told, so its spinner stops
                        iDataRequestListener.loadSuccess(null);
                    }
                });
                noHttpRequest.requestString(requestParams);
                break;
            // Reached only for a type other than loadData, which the public method never passes.
            default:
                throw new RuntimeException("Unknown option in PartnerModel.");
        }
    }
}
