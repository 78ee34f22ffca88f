/*
 * Fetches the assistant's user list for the current session and hands it to the view. loadData
 * builds a request holding only the stored user token and passes it to AssistantModel. The
 * callback forwards a non-null result as a List of User with the caller's loadType, or shows the
 * load-failed toast when the result is null.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.AssistantContract;
import com.smarthome.mvpi.model.AssistantModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：小管家表示层
 */
public class AssistantPresenter implements AssistantContract.IAssistantPresenter {
    private AssistantContract.IAssistantView assistantView;
    private AssistantModel assistantModel;

    private List<ParameterValuePair> parameterValuePairList;

    public AssistantPresenter(AssistantContract.IAssistantView assistantView, Context context) {
        this.assistantView = assistantView;
        assistantModel = new AssistantModel(context);
    }

    @Override
    public void loadData(final int loadType) {
        // A fresh list is built on every call, so parameters from an earlier request never carry
        // over into this one.
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        assistantModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<User> userList = (List<User>) object;
                    assistantView.updateLoadData(loadType, userList);
                } else {
                    assistantView.showErrorToast("加载失败！");
                }
            }
        });
    }
}
