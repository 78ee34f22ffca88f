/*
 * PopupWindow subclass that inflates layout_vertiacl_popup_window into a second, inner PopupWindow
 * and configures it in initView during construction. The setters store animation, location,
 * background and item fields. Of these, only setAnimationStyle acts again after construction,
 * passing the style to both windows. Location is read only in initView, so a location set later is
 * not used by this code.
 */
package com.smarthome.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.smarthome.data.item.ActionItem;
import com.smarthome.im99.R;

import java.util.List;

/**
 * 竖着的popwindow
 */
public class VerticalPopupWindow extends PopupWindow {

    private Activity context;

    private PopupWindow popupWindow;

    private RelativeLayout rootLayout;

    private Location location = new Location();

    private Drawable background;

    private List<ActionItem> actionItemList;

    private int animationStyle;

    private int width;

    private int height;

    private Rect rect = new Rect();

    private AnimationSet appearAnimationSet; // 出现动画

    private Animation appearAnimation; // 出现动画

    private AnimationSet exitAnimationSet; // 消失动画

    private Animation exitAnimation; // 消失动画

    /**
     * popup Window 构造方法
     */
    public VerticalPopupWindow(Activity context) {
        // With no size given, the inner window uses MATCH_PARENT for both width and height; the
        // two-argument form wraps its height instead.
        initView(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * popup Window 构造方法
     */
    public VerticalPopupWindow(Activity context, int width) {
        initView(context, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * popup Window 构造方法
     */
    public VerticalPopupWindow(Activity context, int width, int height) {
        initView(context, width, height);
    }

    public void setAppearAnimationSet(AnimationSet appearAnimationSet) {
        this.appearAnimationSet = appearAnimationSet;
    }

    public void setAppearAnimation(Animation appearAnimation) {
        this.appearAnimation = appearAnimation;
    }

    public void setExitAnimationSet(AnimationSet exitAnimationSet) {
        this.exitAnimationSet = exitAnimationSet;
    }

    public void setExitAnimation(Animation exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    /**
     * 设置动画风格
     */
    @Override
    public void setAnimationStyle(int animationStyle) {
        // Stores the field and passes the style on to the framework and the inner window. initView reads the field,
        // and during construction it is still 0, so the inner window gets PopupAnimaFade.
        this.animationStyle = animationStyle;
        super.setAnimationStyle(animationStyle);
        popupWindow.setAnimationStyle(animationStyle == 0 ? R.style.PopupAnimaFade : animationStyle);
    }

    /**
     * 设置弹出位置
     *
     * @param location 位置信息
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * 设置背景
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * 设置操作数据
     */
    public void setActionItemList(List<ActionItem> actionItemList) {
        this.actionItemList = actionItemList;
    }

    /**
     * 初始化视图
     *
     * @param width  视图宽
     * @param height 视图高
     */
    private void initView(Activity context, int width, int height) {
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_vertiacl_popup_window, null);
        // Focus, outside touch and the empty background are set on the inner window only; this
        // code sets none of them on the outer window.
        popupWindow = new PopupWindow(rootLayout, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(animationStyle == 0 ? R.style.PopupAnimaFade : animationStyle);
        // rootLayout has just been inflated and not laid out, so its width and height are 0 and
        // rect covers only the point at location, which defaults to (0, 0).
        rect.set(location.getX(), location.getY(), location.getX() + rootLayout.getWidth(), location.getY() + rootLayout.getHeight());
        // initView runs only from the constructors, while the outer window cannot yet be showing,
        // so this always takes the dismiss branch.
        if (isShowing()) {
            showAtLocation(rootLayout, Gravity.NO_GRAVITY, location.getX() - getWidth(), location.getY() - ((getHeight() - rootLayout.getHeight()) / 2));
        } else {
            dismiss();
        }
    }

    /**
     * A non-static inner class, so outside code needs a window instance to create one, as in
     * window.new Location(x, y); the no-argument form gives (0, 0).
     */
    public class Location {
        private int x;

        private int y;

        public Location() {
        }

        public Location(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

}
