/*
 * Draws a video thumbnail with a round play button that turns into a pie-shaped progress indicator
 * while the superclass reports a download. setOption must run before the first draw, because it
 * builds the circle, the progress rect and the triangle that onDraw uses. It also either decodes a
 * cached JPEG or starts a thread that grabs a frame, scales it, writes the cache file and
 * publishes it. Redraws go through the view's Handler, and while downloading each onDraw reposts a
 * refresh 200 ms later.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.smarthome.util.DisplayUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPreviewView extends DownloadSupportView{

	/**
	 * Null until the cache file is decoded or the grab thread publishes a frame; onDraw skips it
	 * while null.
	 */
	private Bitmap preview;
	private Paint paintLine = null;
	private Paint paintBrush = null;
	
	private Context context;
	
	/**
	 * 中心圆圈的圆半径
	 */
	private int circleRadius = 30;
	
	private int width = 0;
	private int height = 0;
	private RectF rectCenter = null;
	private RectF rectDownload = null;
	/**
	 * 下载进度区域和中心区域边界的间距，dp
	 */
	private int downloadSep = 2;
	
	private boolean canceled = false;
	/**
	 * 三角形基准
	 */
	private int btnBase = 10;
	/**
	 * tg30
	 */
	private float tg30 = 0.577f;
	private Path trianglePath = null;
	
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	
	/**
	 * Bound to the looper of the thread that builds the view, so refreshTask posted from the grab
	 * thread runs invalidate there.
	 */
	private Handler handler = new Handler();
	
	
	/**
	 * Captures the last path segment without a 3- or 4-character extension, e.g.
	 * "/sdcard/v/clip.mp4" gives "clip".
	 */
	private Pattern fileIdPattern = Pattern.compile(".*/(.*)\\..{3,4}$");
	
	public VideoPreviewView(Context context) {
		this(context,null);		
	}

	public VideoPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paintLine = new Paint();
		paintLine.setColor(Color.WHITE);
		paintLine.setStyle(Style.STROKE);
		paintLine.setStrokeWidth(DisplayUtil.dip2px(getContext(), 1));
		paintLine.setAntiAlias(true);
		
		paintBrush = new Paint();
		paintBrush.setColor(Color.WHITE);
		paintBrush.setStyle(Style.FILL);
		paintBrush.setAntiAlias(true);

	}

	private String parseFileId(String path) {
		Matcher m = fileIdPattern.matcher(path);
		if (m.matches()) {
			return m.group(1);
		} else {
			return null;
		}
	}
	
	public void setOption(String path, int width, int height, OnDownloadState downloadState) {
		super.setOption(path, downloadState);
		
		//设定缓存路径
		String fileId = parseFileId(path);
		File temp = new File(getTempPath(), fileId + ".jpg");
		
		//考虑到适配问题，采用像素方式
		this.width = DisplayUtil.dip2px(context, width);
		this.height = DisplayUtil.dip2px(context, height);
		
		
		//中心圆圈
		float radius = DisplayUtil.dip2px(context, circleRadius);
		// Centres a square of side 2 × radius on the view; a 400 px wide view with a 60 px radius
		// gives left 140 and right 260.
		float left = this.width / 2 - radius;
		float top = this.height / 2 - radius;
		rectCenter = new RectF(left, top, left + 2 * radius, top + 2 * radius);
		
		//下载进度
		float downloadSepPx = DisplayUtil.dip2px(context, downloadSep);
		// Same centre, inset on every side so the filled pie stays inside the stroked circle; a 4
		// px gap turns 140 to 260 into 144 to 256.
		rectDownload = new RectF(left + downloadSepPx, top + downloadSepPx, 
				rectCenter.right - downloadSepPx, rectCenter.bottom - downloadSepPx);
		
		
		if (temp.exists()) {
			//存在缓存
			preview = BitmapFactory.decodeFile(temp.getAbsolutePath());
			handler.post(refreshTask);
		} else {
			//缓存不存在需要重新抓取
			final String uri = path;
			pullVideoPreview(uri, temp);
		}
		
		//三角形路径
		trianglePath = new Path();
		float px = DisplayUtil.dip2px(context, btnBase);
		// 0.577 × 1.5 ≈ 0.866, so every vertex lies px from the centre: the tip px to the right,
		// the back corners px/2 to the left and ±0.866 × px vertically, giving an equilateral
		// triangle that points right; with px = 20 the corners sit 17.3 px above and below.
		float halfTriangle =(float)(tg30 * 1.5 * px); 
		trianglePath.moveTo(this.width / 2 + px, this.height / 2);
		trianglePath.lineTo(this.width / 2 - px / 2, this.height / 2 - halfTriangle);
		trianglePath.lineTo(this.width / 2 - px / 2, this.height / 2 + halfTriangle);
		trianglePath.close();
	}
	
	/**
	 * 抓取视频预览图（网络或本地文件）并缓存
	 * @param url
	 * @param temp
	 */
	private void pullVideoPreview(final String url, final File temp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Only http and https URLs go through MediaMetadataRetriever; anything else is
				// read as a local file path.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					//http,https视频url
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						if (Build.VERSION.SDK_INT >= 12) {
							retriever.setDataSource(url, new HashMap<String, String>());
						} else {
							retriever.setDataSource(url);
						}
						// Any exception from setDataSource or frame extraction is printed and
						// leaves bitmap null, so nothing is cached or shown.
						bitmap = retriever.getFrameAtTime();
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					} finally {
						try {
							retriever.release();
						} catch (Exception eg) { // release() declares IOException on newer SDKs
							eg.printStackTrace();
						}
					}
				} else {
					//本地文件
					bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
				}
				
				//生成了视频预览图像
				if (bitmap != null) {
					// Scales to the view's pixel size; OPTIONS_RECYCLE_INPUT recycles the source,
					// so only the returned bitmap may be used afterwards.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(temp, false);
						// The next setOption with the same file id decodes this JPEG instead of
						// grabbing a frame again.
						bitmap.compress(CompressFormat.JPEG, 100, out);
						out.flush();
						//显示图像
						preview = bitmap;
						// The new preview is set and a redraw posted only if writing did not
						// throw.
						handler.post(refreshTask);
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}

	@Override
	protected void onBeginDownload() {
		// Starts the redraw that begins the onDraw polling loop.
		handler.post(refreshTask);		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (preview != null) {
			canvas.drawBitmap(preview, 0, 0, null);
		}
		//绘制个圈圈
		canvas.drawOval(rectCenter, paintLine);
		if (!isDownloading()) {
			//绘制一个白三角
			canvas.drawPath(trianglePath, paintLine);
		} else {
			//下载中状态
			float sweepAngle = 360f * (getDownloadPercent() / 100f); 
			// The percent is scaled as 0 to 100: 25 gives a 90° sweep, and starting at −90° grows
			// the pie clockwise from 12 o'clock.
			float startAngle = -90;
			canvas.drawArc(rectDownload, startAngle, sweepAngle, true, paintBrush);
			// Reposts only while downloading; once isDownloading is false the next draw posts
			// nothing and polling stops.
			handler.postDelayed(refreshTask, 200);
		}
	}
}
