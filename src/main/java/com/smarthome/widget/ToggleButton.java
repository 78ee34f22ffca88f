/*
 * Draws an on/off switch as a rounded track with a white spot and flips it on click. Every state
 * change goes through setToggle. It sets toggleOn at once and moves spotPosition either by a 200
 * ms animation or in one step. onDraw reads only spotPosition. toggle notifies the listener with
 * the new state, while the setToggleOn and setToggleOff calls do not.
 */
package com.smarthome.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.smarthome.util.DisplayUtil;

/**
 * 开关按钮：点一下切换并通知监听；从代码里 setToggleOn/setToggleOff 只改状态，不通知监听。
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = Color.parseColor("#4CD864");
    private static final int COLOR_OFF = Color.parseColor("#DADADA");

    private boolean toggleOn = false;
    // 圆点的位置，0 为最左（关），1 为最右（开）
    private float spotPosition = 0;
    private ValueAnimator animator;

    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * 用户点击：切换状态并通知监听
     */
    public void toggle() {
        // A tap animates the change; the listener gets the new state right away, while the spot is
        // still moving.
        setToggle(!toggleOn, true);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        setToggleOn(false);
    }

    public void setToggleOff() {
        setToggleOff(false);
    }

    public void setToggleOn(boolean animate) {
        setToggle(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false, animate);
    }

    public boolean getState() {
        return toggleOn;
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    private void setToggle(boolean on, boolean animate) {
        toggleOn = on;
        float target = on ? 1 : 0;
        // A running animation is cancelled so that two animators never write spotPosition at once.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // Starting from the current spotPosition lets a toggle made mid-animation turn back
            // smoothly.
            animator = ValueAnimator.ofFloat(spotPosition, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    spotPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            spotPosition = target;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 50×30 dp; resolveSize keeps an exact parent size and caps the
        // default under an at-most limit.
        int width = resolveSize(DisplayUtil.dip2px(getContext(), 50), widthMeasureSpec);
        int height = resolveSize(DisplayUtil.dip2px(getContext(), 30), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        // 底色
        paint.setColor(spotPosition > 0.5f ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 圆点
        float spotRadius = radius - 2;
        // The spot's centre moves between radius and width minus radius: with width 100 and height
        // 60, radius is 30, so cx is 30 when off, 70 when on and 50 halfway, where the track
        // colour switches.
        float cx = radius + (width - 2 * radius) * spotPosition;
        paint.setColor(Color.WHITE);
        // The spot is 2 px smaller than the track's radius, which leaves a ring of track colour
        // around it.
        canvas.drawCircle(cx, radius, spotRadius, paint);
    }
}
