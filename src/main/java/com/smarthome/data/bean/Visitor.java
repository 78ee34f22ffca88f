package com.smarthome.data.bean;

import java.io.Serializable;

/**
 * A visitor of the company's web pages: JSON from /viewer and messages[].chat.viewer, and the
 * columns of the visitor table. viewTime is in milliseconds, stay in seconds.
 */
public class Visitor implements Serializable {

    private static final long serialVersionUID = 1L;

    public String viewerId;
    public String solidId;
    public String source;
    public String keyword;
    public String pageUrl;
    public String pageTitle;
    public int viewTimes;
    public long viewTime;
    public int viewPages;
    public long stay;
    public String firstPage;
    public int status;
    public String ip;
    /**
     * "country province city", split on spaces.
     */
    public String loc;
    public String os;
    public String browser;
    public String screen;

    public Visitor() {
    }

    public String getViewerId() {
        return viewerId;
    }

    public String getSolidId() {
        return solidId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public long getViewTime() {
        return viewTime;
    }

    public int getViewPages() {
        return viewPages;
    }

    public long getStay() {
        return stay;
    }

    public String getLoc() {
        return loc;
    }
}
