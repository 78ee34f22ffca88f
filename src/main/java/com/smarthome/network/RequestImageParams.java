/*
 * Adds decoding limits for image requests on top of RequestParams: largest width and height,
 * bitmap config and scale type. These are read through getters, with defaults of 0, ARGB_8888 and
 * CENTER_INSIDE.
 */
package com.smarthome.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片请求的参数：在RequestParams之外加上解码图片时的最大宽高、色彩格式和缩放方式
 */
public class RequestImageParams extends RequestParams {

    // 0表示不限制
    private int maxWidth;
    private int maxHeight;
    /**
     * ARGB_8888 stores four bytes per pixel.
     */
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    public RequestImageParams(Context context, String requestUrl) {
        super(context, requestUrl);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
