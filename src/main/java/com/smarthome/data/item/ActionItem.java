/*
 * Menu-style entry pairing a title with an optional drawable. The constructors that take resource
 * ids resolve the text and the image through the context's Resources when the object is built, and
 * the setters let both change later. The context field is kept only by the constructor taking two
 * resource ids and by the one taking a context and a title.
 */
package com.smarthome.data.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem { // 可选择项对象
    public Drawable drawable;
    public CharSequence title;
    public Context context;

    public ActionItem(CharSequence title) {
        this.title = title;
    }

    public ActionItem(Drawable drawable, CharSequence title) {
        this.drawable = drawable;
        this.title = title;
    }

    public ActionItem(Context context, int titleId, int drawableId) {
        this.context = context;
        title = context.getResources().getText(titleId);
        drawable = context.getResources().getDrawable(drawableId);
    }

    /**
     * Uses the context only to load the drawable, so the context field stays null here.
     */
    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.title = title;
        drawable = context.getResources().getDrawable(drawableId);
    }

    public ActionItem(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    public void setItemText(CharSequence text) {
        title = text;
    }

    public CharSequence getItemText() {
        return this.title;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
