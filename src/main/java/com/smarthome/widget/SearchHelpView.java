/*
 * Reports each ACTION_DOWN and ACTION_UP that reaches this LinearLayout to a DownMoveUp listener
 * before normal dispatch, so the listener hears them even when a child consumes the touch; onMove
 * is not called here.
 */
package com.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 
 * @ClassName: SearchHelpView
 * @Description: 自定义控规改layout
 */
public class SearchHelpView extends LinearLayout {

	/**
	 * 
	 * @ClassName: DownMoveUp
	 * @Description: 自定义一个接口，当点击线性布局时，做出不同的动作
	 */
	public interface DownMoveUp {
		public void onDown();

		public void onMove();

		public void onUp();
	}

	/* 声明一个接口的对象 */
	public DownMoveUp downMoveUp;

	public SearchHelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchHelpView(Context context) {
		super(context);
	}

	/**
	 * 分发触摸事件前先通知接口按下和弹起动作
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener is told first, and the event then goes on to super.dispatchTouchEvent
		// whatever the listener does, so it cannot block the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && downMoveUp != null) {
			/* 当接口有效按下时，执行接口的方法 */
			downMoveUp.onDown();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && downMoveUp != null) {
			/* 当接口有效弹起时，执行接口的方法 */
			downMoveUp.onUp();
		}
		return super.dispatchTouchEvent(ev);
	}

	public DownMoveUp getDownMoveUp() {
		return downMoveUp;
	}

	public void setDownMoveUp(DownMoveUp downMoveUp) {
		this.downMoveUp = downMoveUp;
	}

}
