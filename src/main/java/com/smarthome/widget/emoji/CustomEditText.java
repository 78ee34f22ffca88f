/*
 * EditText that appends emojis as images drawn over their name text. It keeps the InputConnection
 * most recently made for the input method so other code can send input through it.
 */
package com.smarthome.widget.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.smarthome.util.DisplayUtil;

public class CustomEditText extends EditText {
	public InputConnection miInputConnection;

	public CustomEditText(Context context) {
		super(context);
		setText(this.getText());
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(this.getText());
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(this.getText());
	}

	public void addEmoji(EmojiGrid.Emoji emoji) {
		Drawable d = getResources().getDrawable(emoji.resid);
		// Each emoji is a 30 dp square aligned to the text bottom; the underlying text stays
		// emoji.name, so getText returns names.
		d.setBounds(0, 0, DisplayUtil.dip2px(getContext(), 30), DisplayUtil.dip2px(getContext(), 30));
		SpannableString span = new SpannableString(emoji.name);
		ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		span.setSpan(is, 0, emoji.name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		this.append(span);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Null until the system first asks for a connection, then replaced each time one is
		// created.
		miInputConnection = super.onCreateInputConnection(outAttrs);
		return miInputConnection;// 保存InputConnection供外部使用
	}

	public InputConnection getInputConnection() {
		return miInputConnection;
	}

}
