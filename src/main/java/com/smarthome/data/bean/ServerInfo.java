/*
 * Serializable holder for a server address string and a port number, each set and read through
 * accessors.
 */
package com.smarthome.data.bean;

import java.io.Serializable;

public class ServerInfo implements Serializable {

    /**
     * A fixed id keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -8037652328781537642L;
    private String mServerIP;
    private int mServerPort;

    public void setServerIP(String serverIP) {
        mServerIP = serverIP;
    }

    public String getServerIP() {
        return mServerIP;
    }

    /**
     * No range check is made; any int, including 0 or a negative value, is stored.
     */
    public void setServerPort(int port) {
        mServerPort = port;
    }

    public int getServerPort() {
        return mServerPort;
    }
}
