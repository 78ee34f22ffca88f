package com.smarthome.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘管理（单例，持有应用级 Context）
 */
public class InputManager {

    private static InputManager mInstance;

    private InputMethodManager inputMethodManager;

    private InputManager(Context context) {
        inputMethodManager = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static synchronized InputManager getInstances(Context context) {
        if (mInstance == null) {
            mInstance = new InputManager(context);
        }
        return mInstance;
    }

    /**
     * 为指定的输入框弹出软键盘
     */
    public void showSoftInput(View view) {
        view.requestFocus();
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏指定输入框的软键盘
     */
    public void hideSoftInput(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
