/*
 * View/presenter contract for a personal profile. The presenter looks a user up by a boxId string,
 * and the view receives updateUser with the resulting User, plus the inherited error toast.
 */
package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.User;

public interface PersonalContract extends BaseContract{

    interface IPersonalView extends BaseView {
        /**
         * 更新数据到本地
         * @param data
         */
        void updateUser(User data);
    }

    interface IPersonalPresenter extends BasePresenter {
        /**
         * 获取用户数据
         * @param boxId
         */
        void getUserInfo(String boxId);
    }
}
