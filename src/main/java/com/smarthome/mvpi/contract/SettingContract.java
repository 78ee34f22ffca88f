package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.AutoResponse;

/**
 * Each presenter update uploads one field, and its updateLocal counterpart on the view applies it.
 * Status is an int code, while portrait and thumbnail are passed as paths.
 */
public interface SettingContract extends BaseContract{

    interface ISettingView extends BaseView {
        /**
         * 将昵称更新到本地
         * @param data
         */
        void updateLocalNickname(String data);
        /**
         * 将签名更新到本地
         * @param data
         */
        void updateLocalSignature(String data);
        /**
         * 将头像更新到本地
         * @param data
         */
        void updateLocalPortrait(String data);
        /**
         * 将状态更新到本地
         * @param data
         */
        void updateLocalStatus(int data);
        /**
         * 将背景图更新到本地
         * @param data
         */
        void updateLocalThumbnail(String data);
        /**
         * 结束退出时的状态
         */
        void updateLocalLogout();

        void updateAutoResponseLayout(AutoResponse data);
    }

    interface ISettingPresenter extends BasePresenter {
        /**
         * 上传昵称
         * @param nickname
         */
        void updateNickname(String nickname);
        /**
         * 上传签名
         * @param signature
         */
        void updateSignature(String signature);
        /**
         * 上传头像
         * @param path
         */
        void updatePortrait(String path);
        /**
         * 上传状态
         * @param status
         */
        void updateStatus(int status);
        /**
         * 上传背景图
         * @param path
         */
        void updateThumbnail(String path);
        /**
         * 上传退出状态
         */
        void updateLogout();

        void updateAutoResponse(AutoResponse data);
    }
}
