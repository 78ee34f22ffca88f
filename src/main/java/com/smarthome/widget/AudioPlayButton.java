/*
 * Draws a sound-wave icon of three nested arcs and, while playing, animates it by redrawing every
 * half second with one, two or three arcs in turn. A posted tick increments a counter and
 * invalidates, and onDraw picks how many arcs to draw from that counter and schedules the next
 * tick. Nothing is drawn until setParams supplies the paint.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smarthome.util.DisplayUtil;

/**
 * 音频播放动画模拟
 */

public class AudioPlayButton extends View {

    private boolean playing = false;

    private Paint paint = null;

    /**
     * Incremented only by tick and reset to 0 whenever the stopped state is drawn.
     */
    private volatile int counter = 0;

    /**
     * Keeps at most one tick queued, since onDraw can run many times between ticks.
     */
    private boolean tickPending = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickPending = false;
            counter++;
            invalidate();
        }
    };

    /**
     * Arc geometry in dp: left offset, size step between arcs and base size.
     */
    private int leftDp = -5;
    private int stepDp = 2;
    private int sizeDp = 15;

    public AudioPlayButton(Context context) {
        super(context, null);
    }

    public AudioPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(int color , boolean playing , int leftDp){
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1.7f));
        paint.setAntiAlias(true);

        this.playing = playing;
        this.leftDp = leftDp;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void play(){
        this.playing = true;
        invalidate();
    }

    public void stop(){
        this.playing = false;
        invalidate();
    }

    private RectF getWrapperRect(int index){
        int height = getHeight();
        // Example: with sizeDp 15 and stepDp 2, indexes 0, 1 and 2 give half-widths of 9.8, 12.4
        // and 15 dp, so higher indexes draw larger arcs.
        int iconWidth = DisplayUtil.dip2px(getContext(), sizeDp - ((2 - index) * stepDp *1.3f));

        // A square twice the half-width, centred vertically and anchored at the left offset, so
        // every arc shares the same left edge.
        RectF rectF = new RectF(DisplayUtil.dip2px(getContext(), leftDp),
                height/2 - iconWidth,
                DisplayUtil.dip2px(getContext(), leftDp) + iconWidth*2,
                height/2 + iconWidth);

        return rectF;
    }

    private void drawArc(int index , Canvas canvas){
        int[] startAngles = {-20 , -24, -30};
        int startAngle = startAngles[index];
        // Each arc is symmetric about the horizontal axis; index 0 spans -20 to 20 degrees.
        int sweepAngle =  Math.abs(startAngle) * 2;
        RectF rectF = getWrapperRect(index);
        canvas.drawArc(rectF, startAngle, sweepAngle, false ,paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(paint != null) {
            if(playing){
                drawArc(0 , canvas);
                // Example: counter 0 draws arc 0 only, 1 adds arc 1, 2 adds arcs 1 and 2, and 3
                // wraps back to arc 0 alone.
                int times = counter % 3;
                while(times-- > 0){
                    drawArc(times + 1 , canvas);
                }
                if (!tickPending) {
                    tickPending = true;
                    postDelayed(tick, 500);
                }
            }else {
                drawArc(0, canvas);
                drawArc(1, canvas);
                drawArc(2, canvas);
                counter  = 0;
            }
        }
    }
}
