/*
 * Callback that receives results forwarded by NoHttpRequest's queue listeners.
 */
package com.smarthome.network;

import com.yolanda.nohttp.rest.Response;

public interface NoHttpResponse {
    void onSucceed(Response response);
    void onFailed(int what, Response response);
}
