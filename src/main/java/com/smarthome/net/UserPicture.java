/*
 * Holds one user picture request: its kind (photo, thumbnail or promoter), the owner, the source
 * URL and, once filled, the raw bytes.
 */
package com.smarthome.net;

public class UserPicture {

    public static final int PICTURE_PHOTO = 0;
    public static final int PICTURE_THUMB = 1;
    public static final int PICTURE_PROMOTER = 2;

    /**
     * data is not set here and stays null until filled elsewhere.
     */
    public UserPicture(int type, String userId, String url) {
        this.type = type;
        this.url = url;
        this.userId = userId;
    }

    public int type = PICTURE_PHOTO;
    public byte[] data;
    public String url;
    public String userId;
}
