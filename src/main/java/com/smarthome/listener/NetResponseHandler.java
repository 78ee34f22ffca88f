/*
 * Callback that delivers a network result tagged with the request code, a result code and the
 * untyped response data.
 */
package com.smarthome.listener;

public interface NetResponseHandler {

    void onNetDataResponse(int requestCode, int resCode, Object responseData);
}
