/*
 * Reads the screen width and height in pixels from the context's display metrics, and forwards dp
 * conversion to DisplayUtil.
 */
package com.smarthome.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 换算
 */
public class ScreenUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, int dpValue) {
        // The int dp is widened to float, so the result follows DisplayUtil's rounding.
        return DisplayUtil.dip2px(context, dpValue);
    }
}
