/*
 * Request side of the network layer. executeRequestHandle starts a request chosen by an int code
 * and argument, and returns the android-async-http RequestHandle. Implementers also expose their
 * AsyncHttpClient through a getter and setter, and expose the response handler the request uses.
 */
package com.smarthome.listener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

public interface NetRequestHandler {

    RequestHandle executeRequestHandle(int requestCode, Object param);
    AsyncHttpClient getAsyncHttpClient();
    void setAsyncHttpClient(AsyncHttpClient asyncHttpClient);
    ResponseHandlerInterface getResponseHandler();

}
