/*
 * View/presenter contract for assistants. The presenter is asked to load by an int type, and the
 * view receives an updateLoadData call with that type and a list of User. Through the base
 * interfaces, the view also has showErrorToast.
 */
package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.User;

import java.util.List;

public interface AssistantContract extends BaseContract {

    interface IAssistantView extends BaseView {
        /**
         * 加载更新到本地数据
         * @param type
         * @param data
         */
        void updateLoadData(int type, List<User> data);
    }

    interface IAssistantPresenter extends BasePresenter {
        /**
         * 获取助理数据
         * @param type
         */
        void loadData(int type);

    }
}
