/*
 * View/presenter contract for order management. The presenter loads by an int type, and the view
 * receives updateLocalData with that type and a list of OrderManager, plus the inherited error
 * toast.
 */
package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.OrderManager;

import java.util.List;

public interface OrderManagerContract extends BaseContract {

    interface IOrderManagerView extends BaseView {
        /**
         * 加载到本地数据
         * @param type
         * @param data
         */
        void updateLocalData(int type, List<OrderManager> data);
    }

    interface IOrderManagerPresenter extends BasePresenter {
        /**
         * 加载订单数据
         * @param type
         */
        void loadData(int type);
    }
}
