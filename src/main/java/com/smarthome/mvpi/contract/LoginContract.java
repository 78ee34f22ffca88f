package com.smarthome.mvpi.contract;

/**
 * Both sides declare login with varargs, so argument order is a private agreement between view and
 * presenter. Errors come back as an int state.
 */
public interface LoginContract extends BaseContract {

    interface ILoginView extends BaseView {
        /**
         * 登录
         * @param args
         */
        void login(String... args);
        /**
         * 跳转至navigation界面
         */
        void toNavigation();
        /**
         * 显示登录错误状态
         * @param state
         */
        void showErrorDialog(int state);
    }

    interface ILoginPresenter extends BasePresenter {
        /**
         * 登录参数
         * @param args
         */
        void login(String... args);
        /**
         * 设置状态
         * @param states
         */
        void setStatus(int states);
    }
}
