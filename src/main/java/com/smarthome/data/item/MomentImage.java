package com.smarthome.data.item;

/**
 * A picture of a new moment: where it is on this device and the id the upload got back.
 */
public class MomentImage {

    private String localPath;
    private String serverPath;

    public MomentImage(String localPath, String serverPath) {
        this.localPath = localPath;
        this.serverPath = serverPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getServerPath() {
        return serverPath;
    }
}
