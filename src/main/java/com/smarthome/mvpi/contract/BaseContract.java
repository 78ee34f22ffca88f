/*
 * Root of the view/presenter contracts: every view must show an error toast, while the base
 * presenter declares nothing.
 */
package com.smarthome.mvpi.contract;

public interface BaseContract {

    interface BasePresenter {
    }

    interface BaseView {
        /**
         * 展现错误提示
         * @param msg
         */
        void showErrorToast(String msg);
    }
}
