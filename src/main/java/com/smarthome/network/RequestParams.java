/*
 * Gathers everything one request needs for the sender to read back: target, method, parameters,
 * headers, caching and encoding settings, and the response callback. The defaults are GET, a
 * 10-second connect timeout, utf-8 encoding, an accept value of any type and the library's default
 * cache mode. Only some values have setters, so the others keep these defaults.
 */
package com.smarthome.network;

import android.content.Context;

import com.smarthome.data.item.ParameterValuePair;
import com.yolanda.nohttp.RedirectHandler;
import com.yolanda.nohttp.rest.CacheMode;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 一次网络请求的参数：地址、方法、参数、头以及回调，交给NoHttpRequest发送
 */
public class RequestParams {

    /**
     * 请求方法，GET以外的都按POST发送
     */
    public enum RequestMethod {
        GET, POST
    }

    private Context context;
    private String requestUrl;
    /**
     * Defaults to GET, so a POST must be set before sending.
     */
    private RequestMethod requestMethod = RequestMethod.GET;
    // 按顺序发送的参数（requestString/requestJsonObject）
    private List<ParameterValuePair> parameters;
    // 直接加入的参数（requestJsonArray/requestImage），上传文件时放"filePath"
    private Map<String, String> params = new TreeMap<String, String>();
    /**
     * Headers are held as HttpCookie objects in a list that starts empty and that callers fill
     * through getHeaders.
     */
    private List<HttpCookie> headers = new ArrayList<HttpCookie>();
    private RedirectHandler redirectHandler;
    private CacheMode cacheMode = CacheMode.DEFAULT;
    /**
     * In milliseconds: 10 * 1000 is 10 seconds.
     */
    private int connectTimeout = 10 * 1000;
    private String requestBodyForJson;
    private String contentType;
    private String requestEncoding = "utf-8";
    private String accept = "*/*";
    private NoHttpResponse response;

    public RequestParams(Context context, String requestUrl) {
        this.context = context;
        this.requestUrl = requestUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Null until setParameters is called, unlike params, which starts as an empty map.
     */
    public List<ParameterValuePair> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterValuePair> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replaces the map instead of merging into it, so entries added earlier through getParams are
     * lost; a SortedMap keeps its keys in order.
     */
    public void setParams(SortedMap<String, String> params) {
        this.params = params;
    }

    public List<HttpCookie> getHeaders() {
        return headers;
    }

    public RedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getRequestBodyForJson() {
        return requestBodyForJson;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRequestEncoding() {
        return requestEncoding;
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public NoHttpResponse getResponse() {
        return response;
    }

    public void setResponse(NoHttpResponse response) {
        this.response = response;
    }
}
