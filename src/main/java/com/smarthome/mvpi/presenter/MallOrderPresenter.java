/*
 * Loads pages of mall orders, filtered by payment and export status, and passes them to the view.
 * loadData always sends the token, a page size of 20 and currentPage. It adds the "pay" and
 * "export" filters from the MallOrderStatus given through setMallOrderStatus, and shows a toast
 * when the model returns null.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MallOrder;
import com.smarthome.data.bean.MallOrderStatus;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.MallOrderContract;
import com.smarthome.mvpi.model.MallOrderModel;

import java.util.ArrayList;
import java.util.List;

public class MallOrderPresenter implements MallOrderContract.IMallOrderPresenter {
    private MallOrderModel mallOrderModel;
    private MallOrderContract.IMallOrderView mallOrderView;

    private List<ParameterValuePair> parameterValuePairList;

    /**
     * Sent as "current"; it starts at 1 and changes only through setCurrentPage.
     */
    private int currentPage = 1;

    /**
     * Must be set before loadData, which reads it without a null check.
     */
    private MallOrderStatus mallOrderStatus;

    public MallOrderPresenter(Context context, MallOrderContract.IMallOrderView mallOrderView) {
        mallOrderModel = new MallOrderModel(context);
        this.mallOrderView = mallOrderView;
    }

    public void setMallOrderStatus(MallOrderStatus mallOrderStatus) {
        this.mallOrderStatus = mallOrderStatus;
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
        // 支付状态
        if (mallOrderStatus.getPaymentStatus() > -1) {
            parameterValuePairList.add(new ParameterValuePair("pay", mallOrderStatus.getPaymentStatus()));
        }
        // 是否导出
        if (mallOrderStatus.getExportStatus() > -3) {
            parameterValuePairList.add(new ParameterValuePair("export", mallOrderStatus.getExportStatus()));
        }
        mallOrderModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                // A non-null result, even an empty list, is passed to the view with the caller's
                // loadType.
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<MallOrder> mallOrderList = (List<MallOrder>) object;
                    mallOrderView.updateLocalData(loadType, mallOrderList);
                } else {
                    mallOrderView.showErrorToast("加载订单失败！");
                }
            }
        });
    }
}
