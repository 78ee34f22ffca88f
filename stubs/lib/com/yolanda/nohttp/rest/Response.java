/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.rest.Response), which no registry serves.
 * Only the members the app calls.
 */
package com.yolanda.nohttp.rest;

/**
 * The result of a request.
 */
public class Response<T> {

    private final T result;
    final Exception exception;

    Response(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The parsed body (String, JSONObject, JSONArray or Bitmap, after the request), null when it failed.
     */
    public T get() {
        return result;
    }
}
