/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.BasicBinary), which no registry serves.
 * Only the members the app and the other stand-ins use.
 */
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A binary part of a multipart form.
 */
public abstract class BasicBinary {

    private final String fileName;
    private final String mimeType;

    protected BasicBinary(String fileName, String mimeType) {
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Writes the content of this part.
     */
    public abstract void writeTo(OutputStream out) throws IOException;
}
