/*
 * Public-field pair of a user id string and an int status.
 */
package com.smarthome.data.bean;

public class UserStatus {
    public String userId;
    public int status;
}
