/*
 * Pairs a server path with request parameters for HandlerUpdateUser to send.
 */
package com.smarthome.net;

import com.loopj.android.http.RequestParams;

public class UserUpdater {
    public String url;
    public RequestParams requestParams;
}
