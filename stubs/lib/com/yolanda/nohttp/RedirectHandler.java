/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.RedirectHandler), which no registry serves.
 * The app only names the type (network/RequestParams); it calls no member. Redirects are followed as
 * HttpURLConnection does.
 */
package com.yolanda.nohttp;

/**
 * Handles a redirect of a request.
 */
public interface RedirectHandler {
}
