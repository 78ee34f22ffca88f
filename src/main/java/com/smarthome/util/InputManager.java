/*
 * A singleton that forwards keyboard show and hide requests to KeyboardUtil, using the application
 * context captured when it was first created.
 */
package com.smarthome.util;

import android.content.Context;
import android.view.View;

/**
 * 软键盘管理（单例，持有应用级 Context）
 */
public class InputManager {

    private static InputManager mInstance;

    private Context appContext;

    private InputManager(Context context) {
        // Keeping only the application context means the singleton holds no activity. Contexts
        // passed to later getInstances calls are ignored.
        appContext = context.getApplicationContext();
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
        KeyboardUtil.showSoftInput(appContext, view);
    }

    /**
     * 隐藏指定输入框的软键盘
     */
    public void hideSoftInput(View view) {
        KeyboardUtil.hideSoftInput(appContext, view);
    }
}
