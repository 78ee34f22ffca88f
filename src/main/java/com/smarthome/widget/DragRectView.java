/*
 * Crop overlay: it dims everything but a centred square whose side is the view width minus twice
 * the margin, and outlines that square in white. Drags on this view scroll the ImageView given to
 * setProperties underneath it, and getCroppedRect renders that ImageView into a bitmap the size of
 * the square. The ImageView must be set before any touch or crop, and squareSize is only set in
 * onDraw, so cropping needs a prior draw.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragRectView extends View
{
	// 左右边空隙
	private int marginSize = 20;
	private RectF[] dark;
	private Paint paintDark;
	private Paint paintRect;
	private ImageView assignImageView = null;

	private int squareSize;
	private Bitmap bitmapCropped;

	public DragRectView(Context context) {
		super(context);
		init();
	}

	public DragRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setProperties (ImageView imgView) {
		assignImageView = imgView;
	}

	private void init() {

		paintDark = new Paint();
		paintDark.setColor(Color.BLACK);
		paintDark.setAlpha(60);



		paintRect =  new Paint();
		paintRect.setColor(Color.WHITE);
		paintRect.setStyle(Paint.Style.STROKE);
		paintRect.setStrokeWidth(4);
	}

	public Bitmap getCroppedRect() {
		Bitmap b = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Shifts by the square's offset so its top-left lands on the bitmap origin: width 400 and
		// margin 20 give square 360 and a shift of 20.
		c.translate(-((getWidth() - squareSize) / 2), -((getHeight() - squareSize) / 2));
		assignImageView.refreshDrawableState();
		assignImageView.draw(c);

		// The crop also replaces the ImageView's own image.
		assignImageView.setImageBitmap(b);

		return b;
	}

	private float mx,my;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float curX,curY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			curX = event.getX();
			curY = event.getY();
			mx = curX;
			my = curY;
			break;
		case MotionEvent.ACTION_MOVE:
			curX = event.getX();
			curY = event.getY();
			// Scrolls by previous minus current point: a 15px drag to the right scrolls by -15, so
			// content follows the finger; storing the point keeps each move to its own delta.
			assignImageView.scrollBy((int) (mx - curX), (int) (my - curY));
			mx = curX;
			my = curY;
			break;
		case MotionEvent.ACTION_UP:
			curX = event.getX();
			curY = event.getY();
			assignImageView.scrollBy((int) (mx - curX), (int) (my - curY));
			break;
		}

		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		squareSize = w - marginSize*2;

		// Integer division runs before the float conversion, so odd gaps truncate: height 601 and
		// square 360 give a top of 120.
		float hSquare = (w - squareSize) / 2;
		float left = hSquare;
		float right = hSquare + squareSize ;
		float vSquare = (h - squareSize) / 2;
		float top = vSquare;
		float bottom = vSquare + squareSize ;

		RectF square = new RectF(left, top, right, bottom);

		// 设置阴影
		dark = new RectF[]{
				new RectF(0, 0, w, top),
				new RectF(0, top, left, bottom),
				new RectF(right, top, w ,bottom),
				new RectF(0, bottom ,w, h)
				};

		// The four bands cover above, left, right and below the square without overlap.
		for (RectF r : dark) {
			canvas.drawRect(r, paintDark);
		}

		canvas.drawRect(square, paintRect);
	}
}
