/*
 * Loads an image URL or drawable resource into an ImageView with Glide, optionally clipped to a
 * circle or rounded rectangle with a white border. Every public overload funnels into fill, which
 * handles an empty source itself and converts radius and border from dp to pixels. fill attaches a
 * ShapeTransformation only when a shape or border is wanted, and the transformation draws the
 * source through a BitmapShader into a pooled ARGB_8888 bitmap.
 */
package com.smarthome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.smarthome.config.Constants;
import com.smarthome.im99.R;

/**
 * 把网络或本地图片填进 ImageView。
 * shape: 0 原样，1 圆形，2 圆角（radius 为圆角半径，单位 dp）；border 为白色描边宽度（dp）。
 */
public class ImageFillUtil {

    public static final int SHAPE_NONE = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND = 2;

    /**
     * 头像：圆角，加载前和失败时显示默认头像
     */
    public static void setPicassoImage(Context context, ImageView imageView, String url) {
        setPicassoImage(context, imageView, url, SHAPE_ROUND, true);
    }

    /**
     * 圆角为 Constants.EXTRA_IMAGE_RADIUS；showDefault 为 true 时以默认头像占位
     */
    public static void setPicassoImage(Context context, ImageView imageView, String url, int shape, boolean showDefault) {
        // A defaultRes of 0 tells fill to set no placeholder or error image.
        fill(context, imageView, url, shape, Constants.EXTRA_IMAGE_RADIUS, 0, showDefault ? R.drawable.icon_default : 0);
    }

    public static void setPicassoImage(Context context, ImageView imageView, String url, int shape, int radius, int border) {
        fill(context, imageView, url, shape, radius, border, 0);
    }

    public static void setPicassoImage(Context context, ImageView imageView, int resId, int shape, int radius, int border) {
        fill(context, imageView, resId, shape, radius, border, 0);
    }

    private static void fill(Context context, ImageView imageView, Object model, int shape, int radius, int border, int defaultRes) {
        // A null model or an empty string never reaches Glide. The view gets the default drawable,
        // or is cleared so a reused view drops its old image.
        if (model == null || (model instanceof String && TextUtils.isEmpty((String) model))) {
            // 没有地址：只显示占位图
            if (defaultRes != 0) {
                imageView.setImageResource(defaultRes);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        // Glide.with on the application context ties the request to the application's lifetime
        // rather than to an activity's.
        Context appContext = context.getApplicationContext();
        com.bumptech.glide.DrawableRequestBuilder<?> builder = model instanceof Integer
                ? Glide.with(appContext).load((Integer) model)
                : Glide.with(appContext).load((String) model);
        if (defaultRes != 0) {
            builder = builder.placeholder(defaultRes).error(defaultRes);
        }
        // A border alone also triggers the transformation. With SHAPE_NONE the corner radius is 0,
        // so the border becomes a square-cornered frame.
        if (shape != SHAPE_NONE || border > 0) {
            builder = builder.bitmapTransform(new ShapeTransformation(appContext, shape,
                    DisplayUtil.dip2px(appContext, radius), DisplayUtil.dip2px(appContext, border)));
        }
        builder.into(imageView);
    }

    /**
     * 把图片裁成圆形或圆角，并画上白色描边
     */
    private static class ShapeTransformation extends BitmapTransformation {
        private final int shape;
        private final int radius;
        private final int border;

        ShapeTransformation(Context context, int shape, int radius, int border) {
            super(context);
            this.shape = shape;
            this.radius = radius;
            this.border = border;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            if (shape == SHAPE_CIRCLE) {
                // A circle uses the shorter side as a square, so 200×100 becomes 100×100.
                width = height = Math.min(width, height);
            }
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            // The pool may have no bitmap of this size, in which case a fresh one is created.
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (shape == SHAPE_CIRCLE) {
                Matrix matrix = new Matrix();
                // Centres the source in the square: for 200×100 the shader shifts by (-50, 0),
                // cropping equal strips off the left and right.
                matrix.setTranslate((width - toTransform.getWidth()) / 2f, (height - toTransform.getHeight()) / 2f);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            RectF rect = new RectF(0, 0, width, height);
            // The corner radius is half the side for a circle, the dp-converted radius for
            // SHAPE_ROUND, and 0 for any other shape.
            float r = shape == SHAPE_CIRCLE ? width / 2f : (shape == SHAPE_ROUND ? radius : 0);
            canvas.drawRoundRect(rect, r, r, paint);
            if (border > 0) {
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.WHITE);
                borderPaint.setStrokeWidth(border);
                // A stroke is centred on its path, so insetting by half its width keeps the stroke
                // inside the bitmap; a 4px border moves each edge in 2px.
                rect.inset(border / 2f, border / 2f);
                canvas.drawRoundRect(rect, r, r, borderPaint);
            }
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed images on this id, so the id includes every parameter
            // that changes the output. Instances with equal values share cached results.
            return "ImageFillUtil.ShapeTransformation." + shape + "." + radius + "." + border;
        }
    }
}
