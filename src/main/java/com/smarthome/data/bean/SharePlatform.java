/*
 * Pairs an int drawable id with a platform name, with accessors and a toString for logging.
 */
package com.smarthome.data.bean;

public class SharePlatform {

    /**
     * Stays 0, and platformName stays null, under the no-argument constructor; nothing checks that
     * the id refers to an existing resource.
     */
    private int drawableId;
    private String platformName;


    public SharePlatform() {
        super();
    }

    /**
     * The explicit super() call only runs Object's constructor, as the implicit call would.
     */
    public SharePlatform(int drawableId, String platformName) {
        super();
        this.drawableId = drawableId;
        this.platformName = platformName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    @Override
    public String toString() {
        return "SharePlatform{" +
                "drawableId=" + drawableId +
                ", platformName='" + platformName + '\'' +
                '}';
    }
}
