/*
 * Stand-in for NoHttp 1.0.x (com.yolanda.nohttp.rest.Request), which no registry serves.
 * Only the members the app calls; the request is made for real with HttpURLConnection (on a worker
 * thread of the RequestQueue).
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.BasicBinary;
import com.yolanda.nohttp.RedirectHandler;
import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A request; the subclasses made by {@code NoHttp.create*Request} parse the body.
 */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<Object[]> binaries = new ArrayList<Object[]>();
    private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();
    private String accept;
    private String contentType;
    private String paramsEncoding = "utf-8";
    private String requestBodyForJson;
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    /**
     * cancelSign is compared with equals by RequestQueue.cancelBySign.
     */
    private Object cancelSign;
    /**
     * The handler is stored but never read; redirects are left to HttpURLConnection. NoHttp itself
     * hands them to the RedirectHandler.
     */
    private RedirectHandler redirectHandler;
    /**
     * The cache mode is stored but never read, so every request goes to the network. In NoHttp,
     * DEFAULT may answer from its cache according to the HTTP cache headers.
     */
    private CacheMode cacheMode = CacheMode.DEFAULT;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Parses the body of the response.
     */
    protected abstract T parseResponse(byte[] body, String charset) throws Exception;

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public void add(String key, String value) {
        params.add(new String[]{key, value});
    }

    public void add(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    public void add(String key, BasicBinary binary) {
        binaries.add(new Object[]{key, binary});
    }

    /**
     * Sends the cookie with the request.
     */
    public void addHeader(HttpCookie cookie) {
        cookies.add(cookie);
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * A JSON text sent as the body instead of the parameters.
     */
    public void setDefineRequestBodyForJson(String requestBodyForJson) {
        this.requestBodyForJson = requestBodyForJson;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setParamsEncoding(String paramsEncoding) {
        this.paramsEncoding = paramsEncoding;
    }

    Object getCancelSign() {
        return cancelSign;
    }

    boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null)
            conn.disconnect();
    }

    /**
     * Makes the request and parses the body; the response carries the exception when it failed.
     */
    Response<T> execute() {
        try {
            String encoding = empty(paramsEncoding) ? "utf-8" : paramsEncoding;
            String target = url;
            if (method == RequestMethod.GET && !params.isEmpty())
                target += (target.contains("?") ? "&" : "?") + encodeParams(encoding);
            HttpURLConnection conn = (HttpURLConnection) new URL(escapeUrl(target)).openConnection();
            connection = conn;
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            if (!empty(accept))
                conn.setRequestProperty("Accept", accept);
            if (!cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (HttpCookie httpCookie : cookies) {
                    if (cookie.length() > 0)
                        cookie.append("; ");
                    cookie.append(httpCookie.getName()).append('=').append(httpCookie.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }
            if (method == RequestMethod.POST)
                writeBody(conn, encoding);
            // A status of 400 or more is still parsed and returned without an exception, so the
            // listener gets onSucceed. Only a thrown exception leads to onFailed.
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            // The charset comes from the response's Content-Type, and is utf-8 when that names
            // none.
            String charset = charsetOf(conn.getContentType());
            conn.disconnect();
            return new Response<T>(parseResponse(body, charset), null);
        } catch (Exception e) {
            return new Response<T>(null, e);
        } finally {
            connection = null;
        }
    }

    private void writeBody(HttpURLConnection conn, String encoding) throws IOException {
        conn.setDoOutput(true);
        if (!empty(requestBodyForJson)) {
            conn.setRequestProperty("Content-Type", empty(contentType) ? "application/json; charset=" + encoding : contentType);
            write(conn, requestBodyForJson.getBytes(encoding));
        } else if (!binaries.isEmpty()) {
            String boundary = "----NoHttpFormBoundary" + UUID.randomUUID().toString().replace("-", "");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setChunkedStreamingMode(8192);
            OutputStream out = conn.getOutputStream();
            try {
                for (String[] param : params) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
                            + "\"\r\nContent-Type: text/plain; charset=" + encoding + "\r\n\r\n").getBytes(encoding));
                    out.write(String.valueOf(param[1]).getBytes(encoding));
                    out.write("\r\n".getBytes(encoding));
                }
                for (Object[] part : binaries) {
                    BasicBinary binary = (BasicBinary) part[1];
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
                            + "\"; filename=\"" + binary.getFileName() + "\"\r\nContent-Type: "
                            + binary.getMimeType() + "\r\n\r\n").getBytes(encoding));
                    binary.writeTo(out);
                    out.write("\r\n".getBytes(encoding));
                }
                out.write(("--" + boundary + "--\r\n").getBytes(encoding));
            } finally {
                out.close();
            }
        } else {
            conn.setRequestProperty("Content-Type", empty(contentType)
                    ? "application/x-www-form-urlencoded; charset=" + encoding : contentType);
            write(conn, encodeParams(encoding).getBytes(encoding));
        }
    }

    private static void write(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private String encodeParams(String encoding) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (String[] param : params) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(URLEncoder.encode(param[0], encoding)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param[1]), encoding));
        }
        return builder.toString();
    }

    /**
     * Percent-encodes what may not stand in a URL (spaces, non-ASCII...) and leaves the rest as it is,
     * as the platform's URL handling does with a URL built by hand.
     */
    private static String escapeUrl(String url) {
        StringBuilder builder = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0)
                builder.append('%').append(String.format("%02X", c));
            else
                builder.append((char) c);
        }
        return builder.toString();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset="))
                    return part.substring(8).replace("\"", "");
            }
        }
        return "utf-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean empty(String text) {
        return text == null || text.length() == 0;
    }
}
