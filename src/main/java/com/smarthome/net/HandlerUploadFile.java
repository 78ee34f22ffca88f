/*
 * Uploads a local file as multipart form data to an address read from the server_unload_url
 * property, then reports an UploadResult tagged with the local path. executeRequestHandle stores
 * the path in filePath, and the callbacks later read it to call setPath, so the caller can match
 * each result to its file. When the file cannot be attached or the address is missing, it reports
 * -1 at once and returns null. On success, the parsed result goes out as 0, or as -2 when parsing
 * yields null or the result carries a non-empty error. On failure, a new UploadResult holding only
 * the path goes out as -1.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.UploadResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HandlerUploadFile extends HandlerBase {
    /**
     * Written by executeRequestHandle and read by the callbacks when they fire, so it holds the
     * path passed to the most recent call.
     */
    private String filePath;

    public HandlerUploadFile(Context context, AsyncHttpClient client, int requestCode) {
        super(context, client, requestCode);
    }

    @Override
    public RequestHandle executeRequestHandle(Object obj) {
        // The argument must be a String path; another type throws ClassCastException.
        filePath = (String)obj;
        RequestParams params = new RequestParams();

        File file = new File(filePath);
        // A missing or zero-length file is skipped without a report, and the request still goes
        // out with no "file" part.
        if (file.exists() && file.length() > 0) {
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                notifyUI(-1, null);
                return null;
            }
        }

        String url = SystemProperty.getProperty(
                "server_unload_url", null);
        // The file is attached before this check, but nothing is sent when the address is null or
        // empty.
        if (url == null || url.isEmpty()) {
            notifyUI(-1, null);
            return null;
        }

        // These headers mark the request as an XMLHttpRequest-style call that accepts JSON and
        // UTF-8 text.
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Accept-Charset", "UTF-8"));
        headers.add(new BasicHeader("ACCEPT",
                "application/json,text/javascript,*/*;q=0.01"));
        headers.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));

        // The content type is passed as null, which leaves the library to set the multipart type
        // from params.
        return getClient().post(getContext(), url,
                headers.toArray(new Header[headers.size()]),
                params, null, getResponseHandler());
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LogUtil.d("onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DebugUtil.debugHeaders(HandlerUploadFile.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUploadFile.this.LOG_TAG, statusCode);

                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUploadFile.this.LOG_TAG, new String(responseBody));
                }

                UploadResult jsonObject = GsonHelper.fromJson(responseBody, UploadResult.class);
                // A null parse is reported as -2 and returns before setPath, so that report
                // carries no path.
                if (jsonObject == null) {
                    notifyUI(-2, null);
                    return;
                }
                jsonObject.setPath(filePath);
                // An error only counts when it is non-empty, so an error of "" is treated as
                // success; HandlerUsersState, by contrast, fails on any non-null error.
                if (jsonObject.getError() != null && !jsonObject.getError().isEmpty()) {
                    notifyUI(-2, null);
                } else {
                    notifyUI(0, jsonObject);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugUtil.debugHeaders(HandlerUploadFile.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerUploadFile.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerUploadFile.this.LOG_TAG, error);
                // A new result object carries the path, so the caller can still tell which upload
                // failed.
                UploadResult jsonObject = new UploadResult();
                jsonObject.setPath(filePath);
                if (responseBody != null) {
                    DebugUtil.debugResponse(HandlerUploadFile.this.LOG_TAG, new String(responseBody));
                }
                notifyUI(-1, jsonObject);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }
}
