/*
 * Converts dp to pixels, centres text inside a rectangle, and forwards screen-size queries to
 * ScreenUtil.
 */
package com.smarthome.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 尺寸换算与屏幕尺寸
 */
public class DisplayUtil {

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
        // gives 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 把文字画在矩形的正中间
     */
    public static void drawCenterText(String text, RectF rect, Canvas canvas, Paint paint) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 基线放在使文字上下居中的位置
        float baseline = rect.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2;
        canvas.drawText(text, rect.centerX(), baseline, paint);
        // Restores the caller's alignment so a shared Paint is left as it was.
        paint.setTextAlign(align);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }
}
