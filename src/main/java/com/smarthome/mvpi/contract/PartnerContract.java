/*
 * View/presenter contract for partners. The presenter loads by an int type. The view receives
 * updateLoadData with that type and two lists, Department groups and User children, suited to a
 * grouped display, plus the inherited error toast.
 */
package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;

import java.util.List;

public interface PartnerContract extends BaseContract {

    interface IPartnerView extends BaseView {
        /**
         * 将异步获取的信息更新到本地
         * @param type
         * @param dataGroup
         * @param dataChild
         */
        void updateLoadData(int type, List<Department> dataGroup, List<User> dataChild);
    }

    interface IPartnerPresenter extends BasePresenter {
        /**
         * 获取同伴数据
         * @param type
         */
        void loadData(int type);
    }
}
