/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.rest.CacheMode), which no registry serves.
 * Only the mode the app uses: every request goes to the network (the stand-in keeps no cache).
 */
package com.yolanda.nohttp.rest;

/**
 * How a request uses the cache.
 */
public enum CacheMode {
    DEFAULT
}
