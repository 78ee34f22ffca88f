/*
 * Mutable pair of an int option and a message string, with getters, setters and a toString for
 * debugging.
 */
package com.smarthome.data.bean;

public class AutoResponse {

    /**
     * Defaults to 0, and the message defaults to an empty string, so the no-argument constructor
     * never leaves the message null.
     */
    private int option = 0;
    private String msgAtConnect = "";

    public AutoResponse() {
    }

    /**
     * Stores both values as given; a null message is accepted and toString then prints it as null.
     */
    public AutoResponse(int option, String msgAtConnect) {
        this.option = option;
        this.msgAtConnect = msgAtConnect;
    }

    public String getMsgAtConnect() {
        return msgAtConnect;
    }

    public void setMsgAtConnect(String msgAtConnect) {
        this.msgAtConnect = msgAtConnect;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return "AutoResponse{" +
                "option=" + option +
                ", msgAtConnect='" + msgAtConnect + '\'' +
                '}';
    }
}
