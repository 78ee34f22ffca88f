/*
 * Holds header, content and crc as byte arrays converted from strings and back.
 */
package com.smarthome.data.bean;

public class TelString {

    private byte[] telHeader;
    private byte[] telContent;
    private byte[] telCrc;

    public TelString() {
    }

    /**
     * Converts each string with the platform default charset and returns false in every case. A
     * null argument throws NullPointerException, and any fields assigned before it keep their new
     * bytes.
     */
    public boolean setTelString(String header, String content, String crc) {
        this.telHeader = header.getBytes();
        this.telContent = content.getBytes();
        this.telCrc = crc.getBytes();

        return false;
    }

    /**
     * Rebuilds the text with the default charset. Any getter called before setTelString throws
     * NullPointerException, because its array is still null.
     */
    public String getTelStringHeader() {
        return new String(this.telHeader);
    }

    public String getTelStringContent() {
        return new String(this.telContent);
    }

    public String getTelStringCrc() {
        return new String(this.telCrc);
    }
}
