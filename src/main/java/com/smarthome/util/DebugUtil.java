/*
 * Offers tagged debug hooks for throwables, HTTP status codes, Apache HttpClient headers and
 * response bodies; every method body is empty, so each call has no effect.
 */
package com.smarthome.util;

import org.apache.http.Header;

public class DebugUtil {

    private final static boolean NOT_SHOW_LOG = true;

    public final static void debugThrowable(String tag, Throwable throwable) {
    }

    public final static void debugStatusCode(String tag, int statusCode) {
    }

    public final static void debugHeaders(String tag, Header[] headers) {
    }

    public final static void debugResponse(String tag, String response) {
    }

}
