/*
 * Wraps a caller-supplied view as a dialog, and keeps at most one loading dialog in a static field
 * that showLoadingDialog replaces and stopLoadingDialog clears.
 */
package com.smarthome.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.smarthome.im99.R;

/**
 * 以给定视图为全部内容的对话框；另有一个全局的加载中对话框。
 */
public class CommonDialog extends Dialog {

    // 当前显示的加载中对话框，没有时为 null
    private static CommonDialog loadingDialog;

    public CommonDialog(Context context, View contentView, int theme) {
        super(context, theme);
        setContentView(contentView);
    }

    /**
     * 显示加载中对话框（R.layout.loading_dialog 的转圈动画），之前的会先关掉
     */
    public static void showLoadingDialog(Context context, boolean cancelable) {
        // Closing the previous one first keeps a single loading dialog on screen and drops the
        // reference to the old one.
        stopLoadingDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_loading);
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        loadingDialog = new CommonDialog(context, view, R.style.common_dialog);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * 关闭加载中对话框；没有显示时什么也不做
     */
    public static void stopLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog was already dismissed, so the next call
            // starts fresh.
            loadingDialog = null;
        }
    }
}
