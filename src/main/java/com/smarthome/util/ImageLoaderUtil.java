/*
 * Loads a bitmap from a local path or an http(s) URL on a two-thread pool, keeps decoded bitmaps
 * in an LRU cache keyed by path, and posts the result to the main thread. loadImage tags the view
 * with the path before the work starts. The main-thread step sets the bitmap only if the tag still
 * matches, so a view reused for another path ignores the older result.
 */
package com.smarthome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：本地路径或 http 地址，后台解码（按控件尺寸缩小），内存缓存，主线程显示。
 * 可在任意线程调用；控件被复用时只显示最后一次请求的图片。
 */
public class ImageLoaderUtil {

    /**
     * Created lazily by the synchronized getInstance, so all callers share one cache and one pool.
     */
    private static ImageLoaderUtil mInstance;

    // 解码的最大边长（控件尚未测量时使用）
    private static final int MAX_SIZE = 480;

    private final LruCache<String, Bitmap> mCache;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoaderUtil() {
        // The cache holds up to one eighth of the VM's maximum heap, counted in bytes to match
        // sizeOf.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil();
        }
        return mInstance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        imageView.setTag(path);
        // Sizes are read on the calling thread before the task runs. An unmeasured view, whose
        // size is 0, uses MAX_SIZE for that side.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : MAX_SIZE;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : MAX_SIZE;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The cache key is the path alone, so a bitmap decoded for one view size is reused
                // for any other view showing the same path.
                Bitmap bitmap = mCache.get(path);
                if (bitmap == null) {
                    bitmap = decode(path, width, height);
                    if (bitmap != null) {
                        mCache.put(path, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode leaves the view untouched, and a result is dropped when
                        // the view's tag no longer equals this path.
                        if (result != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path, int width, int height) {
        try {
            byte[] data = null;
            // Remote images are read fully into memory because bounds and pixels are decoded in
            // two passes over the same bytes. Local files are read twice from disk.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                InputStream in = conn.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                } finally {
                    in.close();
                    conn.disconnect();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (data != null) {
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else {
                BitmapFactory.decodeFile(path, options);
            }
            int sample = 1;
            // Doubles the sample while halving again would still cover both sides: 2000×1500 into
            // 480×480 stops at sample 2, giving 1000×750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
