/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.RequestMethod), which no registry serves.
 * Only the members the app calls.
 */
package com.yolanda.nohttp;

/**
 * HTTP method of a request.
 */
public enum RequestMethod {
    GET,
    POST
}
