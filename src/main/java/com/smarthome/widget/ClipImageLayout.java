/*
 * Stacks an image view under an overlay, both filling the layout; the user pans with one finger
 * and pinches with two while the image is kept covering a square frame, vertically centered and
 * inset horizontalPadding from each side. A new bitmap is fitted to the frame on its next layout,
 * and each move or scale is followed by a correction that pushes image edges back out of the
 * frame. clip() renders the image view offscreen and cuts out that square.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.smarthome.util.DisplayUtil;

/**
 * 图片剪裁布局：单指移动图片，双指缩放，上面是固定的正方形剪裁框，clip() 返回框内的图片
 */
public class ClipImageLayout extends RelativeLayout {

	/** 剪裁框与左右两边的距离，dp */
	private static final int HORIZONTAL_PADDING = 20;

	private ClipZoomImageView zoomImageView;
	private ClipBorderView borderView;
	/**
	 * Frame inset in pixels; in every view the frame side is the view width minus twice this.
	 */
	private int horizontalPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalPadding = DisplayUtil.dip2px(context, HORIZONTAL_PADDING);
		zoomImageView = new ClipZoomImageView(context);
		borderView = new ClipBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(zoomImageView, lp);
		addView(borderView, lp);
	}

	public void setImageBitmap(Bitmap bitmap) {
		zoomImageView.setImageBitmap(bitmap);
	}

	/**
	 * 剪切图片，返回剪切框内的图片
	 */
	public Bitmap clip() {
		// Example: width 1080, height 1920 and a 60 px inset give a 960 px frame with top (1920 -
		// 960) / 2 = 480, so the crop is 960 by 960 starting at (60, 480). A zero-sized layout or
		// an inset that leaves no frame returns null.
		int width = getWidth();
		int height = getHeight();
		int frame = width - 2 * horizontalPadding;
		if (width <= 0 || height <= 0 || frame <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		zoomImageView.draw(canvas);
		int top = Math.max(0, (height - frame) / 2);
		// If the layout is shorter than the frame, top clamps to 0 and the height shrinks to what
		// remains, keeping the crop inside the bitmap.
		Bitmap clipped = Bitmap.createBitmap(bitmap, horizontalPadding, top, frame, Math.min(frame, height - top));
		// createBitmap may hand back the source when the crop covers it whole, so only a distinct
		// full bitmap is recycled.
		if (clipped != bitmap) {
			bitmap.recycle();
		}
		return clipped;
	}

	/**
	 * 显示的图片：布局时先适配剪裁框，之后随触摸通过矩阵移动和缩放
	 */
	private class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

		private final Matrix matrix = new Matrix();
		private ScaleGestureDetector scaleGestureDetector;
		private float lastX;
		private float lastY;
		private int lastPointerCount;
		/**
		 * Set after the first fit so later layouts keep the user's pan and zoom; setImageBitmap
		 * clears it.
		 */
		private boolean fitted = false;

		ClipZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			scaleGestureDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			fitted = false;
			requestLayout();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (!fitted && getDrawable() != null && getWidth() > 0) {
				fitToFrame();
				fitted = true;
			}
		}

		/** 缩放到刚好盖住剪裁框，并居中 */
		private void fitToFrame() {
			int dw = getDrawable().getIntrinsicWidth();
			int dh = getDrawable().getIntrinsicHeight();
			if (dw <= 0 || dh <= 0) {
				return;
			}
			float frame = getWidth() - 2 * horizontalPadding;
			// The larger ratio makes the shorter image side equal the frame: a 2000 by 1000 image
			// and a 960 frame give max(0.48, 0.96) = 0.96, i.e. 1920 by 960.
			float scale = Math.max(frame / dw, frame / dh);
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
			setImageMatrix(matrix);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleGestureDetector.onTouchEvent(event);
			float x = 0, y = 0;
			int pointerCount = event.getPointerCount();
			for (int i = 0; i < pointerCount; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			x = x / pointerCount;
			y = y / pointerCount;
			// The average point shifts when a finger is added or lifted, so re-basing on a count
			// change keeps the image from jumping.
			if (pointerCount != lastPointerCount) {
				lastX = x;
				lastY = y;
			}
			lastPointerCount = pointerCount;
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				matrix.postTranslate(x - lastX, y - lastY);
				keepFrameCovered();
				setImageMatrix(matrix);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastPointerCount = 0;
				break;
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) {
				return true;
			}
			float factor = detector.getScaleFactor();
			RectF rect = getMatrixRect();
			float frame = getWidth() - 2 * horizontalPadding;
			// 不能缩小到盖不住剪裁框
			if (rect.width() * factor < frame || rect.height() * factor < frame) {
				// Example: a 1000 by 960 image with a 960 frame and factor 0.9 would give 864, so
				// the factor becomes max(0.96, 1.0) = 1.0 and the image does not shrink.
				factor = Math.max(frame / rect.width(), frame / rect.height());
			}
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			keepFrameCovered();
			setImageMatrix(matrix);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		private RectF getMatrixRect() {
			RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			matrix.mapRect(rect);
			return rect;
		}

		/** 移动后图片的边不能进入剪裁框 */
		private void keepFrameCovered() {
			if (getDrawable() == null) {
				return;
			}
			RectF rect = getMatrixRect();
			float frame = getWidth() - 2 * horizontalPadding;
			float frameLeft = horizontalPadding;
			float frameTop = (getHeight() - frame) / 2;
			float dx = 0, dy = 0;
			// An image edge that has moved inside the frame is pulled back to the matching frame
			// edge, at most one correction per axis.
			if (rect.left > frameLeft) {
				dx = frameLeft - rect.left;
			} else if (rect.right < frameLeft + frame) {
				dx = frameLeft + frame - rect.right;
			}
			if (rect.top > frameTop) {
				dy = frameTop - rect.top;
			} else if (rect.bottom < frameTop + frame) {
				dy = frameTop + frame - rect.bottom;
			}
			matrix.postTranslate(dx, dy);
		}
	}

	/**
	 * 把剪裁框外的部分调暗，并画出剪裁框的白色边线
	 */
	private class ClipBorderView extends View {

		private final Paint paint = new Paint();

		ClipBorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			int frame = width - 2 * horizontalPadding;
			// Same geometry as clip() and keepFrameCovered: four dim rectangles surround the
			// frame, then its outline is stroked on top.
			int top = (height - frame) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#aa000000"));
			canvas.drawRect(0, 0, width, top, paint);
			canvas.drawRect(0, top + frame, width, height, paint);
			canvas.drawRect(0, top, horizontalPadding, top + frame, paint);
			canvas.drawRect(width - horizontalPadding, top, width, top + frame, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			canvas.drawRect(horizontalPadding, top, width - horizontalPadding, top + frame, paint);
		}
	}
}
