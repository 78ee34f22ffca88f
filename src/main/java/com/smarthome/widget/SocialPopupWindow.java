/*
 * Small popup with a like button and a comment button, shown to the left of an anchor view and
 * centred on it vertically. Construction adds two ActionItems, index 0 for like and index 1 for
 * comment. showPopupWindow takes the like label from item 0. onClick closes the window, then
 * passes item 0 or 1 and its index to the OnItemClickListener. Calling showPopupWindow while the
 * window is showing closes it instead.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.data.item.ActionItem;
import com.smarthome.im99.R;
import com.smarthome.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞，评论
 */
public class SocialPopupWindow extends PopupWindow implements View.OnClickListener {

    private final int[] location = new int[2];
    private TextView praise;
    private TextView comment;
    private OnItemClickListener onItemClickListener;
    private List<ActionItem> actionItems = new ArrayList<>();
    private Rect rect = new Rect();

    @SuppressWarnings("deprecation")
    public SocialPopupWindow(Context context, int width, int height) {
        View view = LayoutInflater.from(context).inflate(R.layout.social_popup_window, null);
        praise = (TextView) view.findViewById(R.id.praise_button_tv);
        comment = (TextView) view.findViewById(R.id.comment_button_tv);

        praise.setOnClickListener(this);
        comment.setOnClickListener(this);

        setContentView(view);
        // Width and height arrive in dip and are converted here, so getWidth and getHeight return
        // pixels in the position maths.
        setWidth(ScreenUtil.dip2px(context, width));
        setHeight(ScreenUtil.dip2px(context, height));
        /* 设置弹出窗口特征 */
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        /* 实例化一个ColorDrawable颜色为透明 */
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        setBackgroundDrawable(colorDrawable);
        setAnimationStyle(R.style.social_popup_window_anim);

        initItemData();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    /**
     * A replacement list must hold at least two items, since showPopupWindow reads index 0 and
     * onClick reads index 1.
     */
    public void setActionItems(List<ActionItem> actionItems) {
        this.actionItems = actionItems;
    }

    private void initItemData() {
        addAction(new ActionItem("点赞"));
        addAction(new ActionItem("评论"));
    }

    public void showPopupWindow(View view) {

        view.getLocationOnScreen(location);

        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

        praise.setText(actionItems.get(0).title);

        if (!isShowing()) {
            // Example: an anchor at x 600, y 400 and 40 px tall, with a 300 by 80 px popup, gives
            // x 600 − 300 = 300 and y 400 − (80 − 40)/2 = 380.
            showAtLocation(view, Gravity.NO_GRAVITY, location[0] - getWidth(), location[1] - ((getHeight() - view.getHeight()) / 2));
        } else {
            dismiss();
        }

    }

    @Override
    public void onClick(View view) {
        // The window closes before the listener is called; a listener must be set before the first
        // tap.
        dismiss();
        switch (view.getId()) {
            case R.id.praise_button_tv:
                onItemClickListener.onItemClick(actionItems.get(0), 0);
                break;
            case R.id.comment_button_tv:
                onItemClickListener.onItemClick(actionItems.get(1), 1);
                break;
        }
    }

    public void addAction(ActionItem action) {
        if (action != null) {
            actionItems.add(action);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ActionItem actionItem, int position);
    }
}
