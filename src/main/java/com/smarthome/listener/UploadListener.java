/*
 * Callback that receives an untyped result object when an upload succeeds.
 */
package com.smarthome.listener;

public interface UploadListener {

    void onSuccess(Object result);
}
