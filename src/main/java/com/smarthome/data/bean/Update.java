package com.smarthome.data.bean;

/**
 * The newest release (version.json): versionCode in current, the APK's url, its versionName and changeLog.
 */
public class Update {

    private Integer current;
    private String url;
    private String versionName;
    private String changeLog;

    public Integer getCurrent() {
        return current;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }
}
