/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.Headers), which no registry serves.
 * The app only names the type (network/NoHttpDownloadListener); it calls no member.
 */
package com.yolanda.nohttp;

/**
 * Headers of a response.
 */
public interface Headers {
}
