/*
 * Plain holder of an int error code, a url and an error message, set through public fields.
 */
package com.smarthome.data.bean;

public class ErrorInfo {
    public int error;
    public String url;
    public String errorMsg;
}
