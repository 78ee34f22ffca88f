package com.smarthome.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable part of a text drawn in the given colour, without the link underline. Callers give
 * onClick(View).
 */
public abstract class SpannableClickable extends ClickableSpan {

    private int textColor;

    public SpannableClickable(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}
