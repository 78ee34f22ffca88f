/*
 * Draws a download row: the file extension centred in a left box, a hint text beside it and a blue
 * progress line under the hint, all driven by the parent class's downloading flag and percent.
 * setOption must run before the first draw, because onDraw reads the extension and rectangles it
 * sets. The worker thread only triggers a first redraw through the handler; each draw during a
 * download schedules the next one 200 ms later, and that loop ends once the flag drops.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;

/***
 * 文件下载选择View
 */
public class DownloadView extends DownloadSupportView {
	private Context context = null;
	private int width = 0;
	private int height = 0;
	private String extend;
	private int logoSize = 20;
	private int hintSize = 15;
	private Paint logoPaint;
	private Paint hintPaint;
	private Paint percentPaint;
	private boolean fileHasExist = false;

	private float lineStart = 0;
	private float lineEnd = 0;
	private float lineY = 0;
	private RectF logoRect = null;
	private RectF hintRect = null;

	// 用于刷新整个View
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	/**
	 * Bound to the looper of the thread that builds the view, so posted redraws run there.
	 */
	Handler handler = new Handler();

	public DownloadView(Context context) {
		this(context, null);
	}

	public DownloadView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;

		logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		logoPaint.setColor(Color.BLACK);
		logoPaint.setTextAlign(Paint.Align.CENTER);
		logoPaint.setTextSize(DisplayUtil.dip2px(context, logoSize));
		logoPaint.setAntiAlias(true);

		hintPaint = new Paint();
		hintPaint.setColor(Color.BLACK);
		hintPaint.setTextSize(DisplayUtil.dip2px(context, hintSize));
		hintPaint.setAntiAlias(true);

		percentPaint = new Paint();
		percentPaint.setColor(Color.BLUE);
		percentPaint.setStyle(Paint.Style.STROKE);
		percentPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 5));
		percentPaint.setAntiAlias(true);
	}

	@Override
	protected void onBeginDownload() {
		// The parent calls this from its worker thread, so the redraw is posted rather than done
		// here.
		handler.post(refreshTask);
	}

	public void setOption(String url, int destWidth, int destHeight, OnDownloadState onDownloadState) {
		super.setOption(url, onDownloadState);

		this.width = DisplayUtil.dip2px(context, destWidth);
		this.height = DisplayUtil.dip2px(context, destHeight);

		// Text after the last dot, drawn upper-cased: ".../report.pdf" gives "PDF"; with no dot
		// the whole url is used.
		extend = url.substring(url.lastIndexOf(".") + 1);
		// This is evaluated here and checked again in onDraw once a download is no longer running.
		fileHasExist = isFileExit();

		// With width 300px, height 60px and 10dp as 20px, the line runs from x 60 to 280 at y 40,
		// starting right of the square logo box.
		lineStart = height;
		lineEnd = width - DisplayUtil.dip2px(context, 10);
		lineY = height - DisplayUtil.dip2px(context, 10);
		logoRect = new RectF(DisplayUtil.dip2px(context, 10), 10, height - 10, height - 10);
		hintRect = new RectF(height + 10, 10, width - 10, height);

		handler.post(refreshTask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rechecked only when not downloading, so a file still being written is not taken as
		// present; after success the flag drops and the next draw finds it.
		if (!fileHasExist && !isDownloading()) {
			fileHasExist = isFileExit();
		}

		DisplayUtil.drawCenterText(extend.toUpperCase(), logoRect, canvas, logoPaint);
		// An existing file wins over a running download, which wins over the prompt to download.
		String info = fileHasExist ? context.getString(R.string.click_view) : isDownloading() ? context.getString(R.string.downloading) : context.getString(R.string.click_download);
		DisplayUtil.drawCenterText(info, hintRect, canvas, hintPaint);

		if (fileHasExist) {
			canvas.drawLine(lineStart, lineY, lineEnd, lineY, percentPaint);
		} else if (isDownloading()) {
			// End x is start plus span times percent over 100: span 220 at 45% ends at 60 + 99 =
			// 159.
			canvas.drawLine(lineStart, lineY, lineStart + ((lineEnd - lineStart) * getDownloadPercent() / 100), lineY, percentPaint);
			handler.postDelayed(refreshTask, 200);
		}
	}
}
