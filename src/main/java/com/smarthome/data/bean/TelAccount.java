/*
 * Serializable account record holding a user id, name, password, info text and URL, built empty or
 * from all five values. Getters and setters only store and return values. getURL and setURL work
 * on userURL despite the shorter name. toString prints all five fields.
 */
package com.smarthome.data.bean;

import java.io.Serializable;

public class TelAccount implements Serializable {

    /**
     * An explicit id of 1 keeps serialized accounts readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userID;
    private String userName;
    private String passWd;
    private String userInfo;
    private String userURL;

    public TelAccount() {
    }

    /**
     * Parameters follow field order. All five are Strings, so swapped arguments compile without
     * error and land in the wrong fields.
     */
    public TelAccount(String userID, String userName, String passWd, String userInfo, String userURL) {
        this.userID = userID;
        this.userName = userName;
        this.passWd = passWd;
        this.userInfo = userInfo;
        this.userURL = userURL;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the stored text exactly as set, with no transformation.
     */
    public String getPassWd() {
        return passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getURL() {
        return userURL;
    }

    public void setURL(String userURL) {
        this.userURL = userURL;
    }

    @Override
    public String toString() {
        return "TelAccount{" +
                "userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", passWd='" + passWd + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", userURL='" + userURL + '\'' +
                '}';
    }
}
