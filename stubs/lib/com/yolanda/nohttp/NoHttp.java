/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.NoHttp), which no registry serves.
 * Only the members the app calls; requests are made for real with HttpURLConnection.
 */
package com.yolanda.nohttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point: initialisation, queues and requests.
 */
public class NoHttp {

    private static final int DEFAULT_THREAD_POOL_SIZE = 3;

    /**
     * Called once from Application#onCreate; the stand-in keeps no cache or cookies, so there is
     * nothing to set up.
     */
    public static void initialize(Context context) {
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(DEFAULT_THREAD_POOL_SIZE);
    }

    /**
     * The body as text.
     */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(byte[] body, String charset) throws Exception {
                return new String(body, charset);
            }
        };
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method) {
            @Override
            protected JSONObject parseResponse(byte[] body, String charset) throws Exception {
                return new JSONObject(new String(body, charset));
            }
        };
    }

    public static Request<JSONArray> createJsonArrayRequest(String url, RequestMethod method) {
        return new Request<JSONArray>(url, method) {
            @Override
            protected JSONArray parseResponse(byte[] body, String charset) throws Exception {
                return new JSONArray(new String(body, charset));
            }
        };
    }

    /**
     * The body decoded as a bitmap, scaled down by powers of two to fit maxWidth x maxHeight (0: no limit).
     */
    public static Request<Bitmap> createImageRequest(String url, RequestMethod method, final int maxWidth,
                                                     final int maxHeight, final Bitmap.Config config, ImageView.ScaleType scaleType) {
        return new Request<Bitmap>(url, method) {
            @Override
            protected Bitmap parseResponse(byte[] body, String charset) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(body, 0, body.length, options);
                int sampleSize = 1;
                while ((maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth)
                        || (maxHeight > 0 && options.outHeight / (sampleSize * 2) >= maxHeight)) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = config;
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length, options);
                if (bitmap == null)
                    throw new IllegalStateException("The body is not an image.");
                return bitmap;
            }
        };
    }
}
