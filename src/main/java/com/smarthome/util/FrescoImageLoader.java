/*
 * Builds a Fresco image request for a URL string, optionally downsampled to a target size, and
 * swaps it into a SimpleDraweeView.
 */
package com.smarthome.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco 加载图片，按给定的宽高缩小后显示
 */
public class FrescoImageLoader {

    public static void bindCommonPic(SimpleDraweeView view, String url, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // Resizing applies only when both sizes are positive; otherwise the image loads at its
        // full decoded size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        // Passing the view's current controller lets Fresco reuse it rather than build a new one.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
