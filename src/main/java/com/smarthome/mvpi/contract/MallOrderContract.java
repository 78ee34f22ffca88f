/*
 * View/presenter contract for mall orders. The presenter loads by an int type, and the view
 * receives updateLocalData with that type and a list of MallOrder, plus the inherited error toast.
 */
package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.MallOrder;

import java.util.List;

public interface MallOrderContract extends BaseContract {

    interface IMallOrderView extends BaseView {
        /**
         * 更新到本地数据
         * @param type
         * @param data
         */
        void updateLocalData(int type, List<MallOrder> data);
    }

    interface IMallOrderPresenter extends BasePresenter {
        /**
         * 加载订单数据
         * @param type
         */
        void loadData(int type);

    }
}
