/*
 * Builds a full-width bottom popup with take-photo, pick-photo and cancel entries, all wired to
 * the one click listener passed in. The caller tells the entries apart by view id. A finger lifted
 * above the inner panel closes the popup.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.im99.R;

public class SelectPicturePopupWindow extends PopupWindow {

    private TextView takePhoto;

    private TextView pickPhoto;

    private TextView cancel;

    private View rootView;

    public SelectPicturePopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_bottom_popup_window, null);

        takePhoto = (TextView) rootView.findViewById(R.id.popup_window_take_photo_tv);
        pickPhoto = (TextView) rootView.findViewById(R.id.popup_window_pick_photo_tv);
        cancel = (TextView) rootView.findViewById(R.id.popup_window_cancel_tv);

        // The same listener receives all three clicks, and no click dismisses the window here, so
        // the caller must do so, including for cancel.
        takePhoto.setOnClickListener(onClickListener);
        pickPhoto.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);

        this.setContentView(rootView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        // 点击弹窗内容以外的区域时关闭
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The inner panel's top edge, in rootView coordinates, is the boundary: an
                // ACTION_UP above it, in the empty part of rootView, dismisses. Every touch
                // reaching rootView is consumed, while taps on the three entries go to their own
                // views first.
                int height = rootView.findViewById(R.id.popup_window_root_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

}
