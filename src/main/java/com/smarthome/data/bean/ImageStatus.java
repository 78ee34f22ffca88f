/*
 * Public-field record of one image's bitmap, local and compressed paths, upload status, id and
 * retry count.
 */
package com.smarthome.data.bean;

import android.graphics.Bitmap;

public class ImageStatus {

    public Bitmap bitmap = null;
    public String localImgPath = null;
    public String compressImgPath = null;
    /**
     * Starts at -1 rather than 0, while retry starts at 0.
     */
    public int uploadedStatus = -1;
    public String id = null;
    public int retry = 0;
}
