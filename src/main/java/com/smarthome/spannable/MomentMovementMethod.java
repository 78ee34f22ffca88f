package com.smarthome.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Touch handling for texts with clickable parts (names in the praise and comment lists). A press
 * on a clickable part marks it with clickableSpanBgColor and clicks it on release; a press
 * elsewhere marks the whole text with textViewBgColor and is left to the TextView's own click
 * listeners, which ask isPassToTv() whether the touch was theirs.
 */
public class MomentMovementMethod extends BaseMovementMethod {

    private int textViewBgColor;
    private int clickableSpanBgColor;
    private BackgroundColorSpan backgroundSpan;
    private ClickableSpan pressedSpan;
    // true until a press lands on a clickable part, so clicks from code reach the TextView
    private boolean passToTv = true;

    public MomentMovementMethod(int textViewBgColor, int clickableSpanBgColor) {
        this.textViewBgColor = textViewBgColor;
        this.clickableSpanBgColor = clickableSpanBgColor;
    }

    public boolean isPassToTv() {
        return passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpan(widget, buffer, event);
            if (pressedSpan != null) {
                passToTv = false;
                backgroundSpan = new BackgroundColorSpan(clickableSpanBgColor);
                buffer.setSpan(backgroundSpan, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            } else {
                passToTv = true;
                widget.setBackgroundColor(textViewBgColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (pressedSpan != null && pressedSpan == findSpan(widget, buffer, event)) {
                pressedSpan.onClick(widget);
            }
            release(widget, buffer);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            release(widget, buffer);
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }

    private void release(TextView widget, Spannable buffer) {
        if (backgroundSpan != null) {
            buffer.removeSpan(backgroundSpan);
            backgroundSpan = null;
        }
        pressedSpan = null;
        Selection.removeSelection(buffer);
        widget.setBackgroundColor(0x00000000);
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
