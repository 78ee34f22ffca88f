/*
 * Loads one page of orders for the order manager view. loadData sends the token, a fixed size of
 * 20 and currentPage, adds pay and supply filters taken from orderManagerStatus, and passes the
 * model's list or an error toast to the view. setOrderManagerStatus must be called before
 * loadData, because loadData reads the status object directly.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.OrderManager;
import com.smarthome.data.bean.OrderManagerStatus;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.OrderManagerContract;
import com.smarthome.mvpi.model.OrderManagerModel;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerPresenter implements OrderManagerContract.IOrderManagerPresenter {

    /**
     * Sent as "current"; it changes only through setCurrentPage.
     */
    private int currentPage = 1;//当前页
    private OrderManagerContract.IOrderManagerView orderManagerView;

    private OrderManagerModel orderManagerModel;
    private List<ParameterValuePair> parameterValuePairList;
    /**
     * Holds the filter values; a value of -1 or less means that filter is left out.
     */
    private OrderManagerStatus orderManagerStatus;

    public OrderManagerPresenter(Context context, OrderManagerContract.IOrderManagerView view) {

        orderManagerModel = new OrderManagerModel(context);
        this.orderManagerView = view;
    }

    public void setOrderManagerStatus(OrderManagerStatus orderManagerStatus) {
        this.orderManagerStatus = orderManagerStatus;
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void loadData(final int loadType) {

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("size", 20));
        parameterValuePairList.add(new ParameterValuePair("current", currentPage));
        // For example, payment status 1 and supply status -1 send pay=1 with no supply key.
        if (orderManagerStatus.getPaymentStatus() > -1) {
            parameterValuePairList.add(new ParameterValuePair("pay", orderManagerStatus.getPaymentStatus()));
        }
        if (orderManagerStatus.getSupplyStatus() > -1) {
            parameterValuePairList.add(new ParameterValuePair("supply", orderManagerStatus.getSupplyStatus()));
        }

        orderManagerModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object objectResult) {
                if (objectResult != null) {
                    // Unchecked cast: the model must deliver a List<OrderManager> for this to
                    // succeed.
                    List<OrderManager> list = (List<OrderManager>) objectResult;
                    orderManagerView.updateLocalData(loadType, list);
                } else {
                    // A null result from the model is the case shown as a failed order load.
                    orderManagerView.showErrorToast("加载订单失败！");
                }
            }
        });
    }
}
