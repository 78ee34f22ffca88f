/*
 * Single public error string with no constructor logic, so error starts out null.
 */
package com.smarthome.data.bean;

public class HeartBeat {
    public String error;
}
