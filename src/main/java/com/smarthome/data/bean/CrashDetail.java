/*
 * Plain bean for one crash_log row with a getter and setter per field and no checks; all four
 * fields are strings.
 */
package com.smarthome.data.bean;

/**
 * One row of crash_log: who, which version, when (yyyyMMdd HH:mm:ss) and the stack trace.
 */
public class CrashDetail {

    private String user;
    private String version;
    /**
     * Kept as text, not parsed; since the format puts the year first and pads each part, comparing
     * two values as strings orders them by time.
     */
    private String time;
    private String error;

    public CrashDetail() {
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
