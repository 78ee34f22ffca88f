/*
 * Mutable pair of a user string and a long favMsg value, with accessors and a toString for
 * debugging.
 */
package com.smarthome.data.bean;

public class LastUpdate {

    /**
     * Both fields are public and also have getters and setters, so either route reads or changes
     * the same value.
     */
    public String user;
    public long favMsg;

    public LastUpdate() {
    }

    public LastUpdate(String user, long favMsg) {
        this.user = user;
        this.favMsg = favMsg;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getFavMsg() {
        return favMsg;
    }

    public void setFavMsg(long favMsg) {
        this.favMsg = favMsg;
    }

    @Override
    public String toString() {
        return "LastUpdate{" +
                "user='" + user + '\'' +
                ", favMsg=" + favMsg +
                '}';
    }
}
