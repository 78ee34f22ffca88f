/*
 * Loads pages of visitors and sends conversation requests to a chosen visitor, passing the results
 * to the view. Each method rebuilds the shared pair list around the user token, calls
 * VisitorModel, and handles the result in a DataRequestListener. The page number that is requested
 * comes from the page field, which only setPage changes.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Visitor;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.VisitorContract;
import com.smarthome.mvpi.model.VisitorModel;

import java.util.ArrayList;
import java.util.List;

public class VisitorPresenter implements VisitorContract.IVisitorPresenter {

    private VisitorModel visitorModel;

    private VisitorContract.IVisitorView visitorView;

    /**
     * Replaced on every request, so it holds only the pairs of the most recent call.
     */
    private List<ParameterValuePair> parameterValuePairList;

    /**
     * 云端请求页数
     */
    private int page = 1;

    public VisitorPresenter(Context context, VisitorContract.IVisitorView visitorView) {
        this.visitorView = visitorView;

        visitorModel = new VisitorModel(context);
    }

    /**
     * loadData never moves the page forward by itself; the caller must set the next page, or reset
     * it to 1, before calling loadData.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void loadData(final int loadType) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("page", page));
        // The page size is fixed, so page 3, for example, asks for the 41st to 60th visitors.
        parameterValuePairList.add(new ParameterValuePair("pageSize", 20));

        visitorModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (null != object) {
                    // The listener's result is cast without a check; the model is expected to
                    // deliver a visitor list for this request.
                    List<Visitor> visitorList = (List<Visitor>)object;
                    // loadType is handed back unchanged so the view knows which kind of load the
                    // list belongs to. A null result (a failed load) is shown as an error.
                    visitorView.updateLoadData(loadType, visitorList);
                } else {
                    visitorView.showErrorToast("加载失败！");
                }
            }
        });
    }

    @Override
    public void inviteConversation(Visitor visitor) {
        // The visitor is identified to the server only by its viewer id.
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("viewerId", visitor.getViewerId()));

        visitorModel.inviteConversation(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (null != object) {
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    // Both outcomes go through showErrorToast, including the success message; any
                    // other result is ignored.
                    switch (result) {
                        case "success":
                            visitorView.showErrorToast("邀请成功，请耐心等待对方的回复！");
                            break;
                        case "err.offline":
                            visitorView.showErrorToast("您已经处于离线状态，请重新登录！");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void contactConversation(Visitor visitor) {
        // Builds the same pairs as inviteConversation and handles the result the same way,
        // including the success text, but calls the model's contactConversation.
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("viewerId", visitor.getViewerId()));

        visitorModel.contactConversation(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (null != object) {
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    switch (result) {
                        case "success":
                            visitorView.showErrorToast("邀请成功，请耐心等待对方的回复！");
                            break;
                        case "err.offline":
                            visitorView.showErrorToast("您已经处于离线状态，请重新登录！");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
