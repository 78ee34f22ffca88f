/*
 * View/presenter contract for customers. The presenter loads by an int type or searches by a key
 * string. The view receives updateLocalData with a type and a list of Customer, plus the inherited
 * error toast.
 */
package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.Customer;

import java.util.List;

public interface CustomerContract extends BaseContract {

    interface ICustomerView extends BaseView {
        /**
         * 加载更新到本地数据
         * @param type
         * @param data
         */
        void updateLocalData(int type, List<Customer> data);
    }

    interface ICustomerPresenter extends BasePresenter {
        /**
         * 获取客户数据
         * @param type
         */
        void loadData(int type);

        void doSearch(String key);
    }
}
