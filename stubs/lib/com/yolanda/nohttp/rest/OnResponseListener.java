/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.rest.OnResponseListener), which no registry serves.
 * Every call comes on the main thread.
 */
package com.yolanda.nohttp.rest;

/**
 * Receives the progress and the result of a queued request; {@code what} is the code it was queued with.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    /**
     * A response came from the server (whatever its status code).
     */
    void onSucceed(int what, Response<T> response);

    /**
     * No response could be had (no connection, timeout, unreadable body).
     */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
