/*
 * Callbacks for the end of a recording: either the file path and length, or a cancel.
 */
package com.smarthome.listener;

public interface RecorderListener {
    void  onFinish(String recFile, int recTime);
    void  onCancel();
}
