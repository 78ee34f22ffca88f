package com.smarthome.data.bean;

/**
 * The newest release (version.json): versionCode in current, the APK's url and its versionName.
 */
public class Update {

    private Integer current;
    private String url;
    private String versionName;

    public Integer getCurrent() {
        return current;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }
}
