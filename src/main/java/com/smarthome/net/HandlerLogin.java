/*
 * Logs a user in by posting the account's credentials with an app version string, and stores the
 * returned token for later requests. executeRequestHandle works out the version and hashes the
 * password. With no url in the Account it posts to the configured login address. With a url it
 * first records a normalized copy as lastLinkedServer, then posts to that address plus /login. The
 * response handler parses a LoginResult; error 0 saves the token and reports 0. Any other error is
 * re-read as ErrorInfo, mapped to a logged message and reported as -2. A missing or unparsable
 * body, or a failed request, reports -1.
 */
package com.smarthome.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.ErrorInfo;
import com.smarthome.data.result.LoginResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;
import com.smarthome.util.MD5Util;
import com.tencent.open.utils.Global;

import org.apache.http.Header;

public class HandlerLogin extends HandlerBase {
    /**
     * Messages indexed by the server's login error code; the last entry is the fallback for codes
     * past the end of the table.
     */
    private static final String[] errorDescription = {
            "登录成功，保存返回的token",
            "使用返回的服务地址重新登录。",
            "错误的用户名和密码 ",
            "超过最大并发 ",
            "客服已在其他客户端登录  ",
            "此时间段不允许登录 ",
            "其他错误  ",
    };

    private static String errorMapping(final int errorCode) {
        // Codes at or above the table length are clamped to the last index. With 7 entries, code 2
        // picks entry 2 and code 9 picks entry 6.
        int index = errorCode >= errorDescription.length ? errorDescription.length - 1 : errorCode;
        return errorDescription[index];
    }

    /**
     * Recomputed on every login call and sent as the version parameter.
     */
    private String appVersionCode;

    public HandlerLogin(Context context, AsyncHttpClient client, int eventId) {
        super(context, client, eventId);
    }

    @Override
    public RequestHandle executeRequestHandle(Object accountObject) {
        try {
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(Global.getPackageName(), 0);
            // The version is the package versionCode with ".1" appended, so versionCode 12 gives
            // "12.1".
            appVersionCode = pinfo.versionCode + "." + 1;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, a fixed "1.1" is sent instead so the request still
            // carries a version.
            appVersionCode = "1.1";
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();

        // The caller must pass an Account, because this cast throws for any other type. The
        // Account's own version field is never sent; the computed appVersionCode is used instead.
        Account account = (Account)accountObject;

        params.put("username", account.username);
        // Only the MD5 digest of the password leaves the device, so the server must compare
        // against the same hash.
        params.put("password", MD5Util.getMD5(account.password));
        params.put("version", appVersionCode);
        params.put("type", account.type);
        params.put("device", account.device);
        params.put("url", account.url);

        RequestHandle requestHandle = null;
        // An empty or null url means a first login against the configured address. A non-empty url
        // means a re-login to a server named by the client.
        if(TextUtils.isEmpty(account.url)) {
            // The address comes from the loginServerUrl property, falling back to the literal
            // shown when that property is unset.
            requestHandle = getClient().post(getContext(), SystemProperty.getProperty("loginServerUrl", "http://server.example/login"), params, getResponseHandler());
        } else {
            DebugUtil.debugResponse(LOG_TAG, "We reLogin with new url:" + account.url);
            boolean hasProtocol = account.url.startsWith("http://") || account.url.startsWith("https://");

            String newUrl = hasProtocol ? account.url : "http://" + account.url;
            // The normalized address is saved before posting, so it stays stored under
            // lastLinkedServer even if this login then fails.
            SystemProperty.setProperty("lastLinkedServer", newUrl);
            requestHandle = getClient().post(getContext(), newUrl + "/login", params, getResponseHandler());
        }

        return requestHandle;
    }

    @Override
    public ResponseHandlerInterface getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                LogUtil.d("onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DebugUtil.debugHeaders(HandlerLogin.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerLogin.this.LOG_TAG, statusCode);
                if (response != null) {
                    DebugUtil.debugResponse(HandlerLogin.this.LOG_TAG, new String(response));

                    LoginResult result = GsonHelper.fromJson(response, LoginResult.class);
                    if(result == null) {
                        notifyUI(-1, null);
                    } else {
                        // Unlike the other handlers, error here is compared with 0, so 0 alone
                        // marks success.
                        if(result.error == 0) {
                            LogUtil.d("Login is successful");

                            // The token must be saved before notifyUI so that anything the UI
                            // triggers next can send it; the other handlers send getToken() as
                            // their token parameter.
                            setToken(result.token);

                            notifyUI(0, result);
                        } else {
                            // The body is parsed a second time as ErrorInfo so the caller receives
                            // that type with -2, not the LoginResult.
                            ErrorInfo error = GsonHelper.fromJson(response, ErrorInfo.class);
                            LogUtil.d(errorMapping(error.error));

                            notifyUI(-2, error);
                        }
                    }
                } else {
                    notifyUI(-1, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DebugUtil.debugHeaders(HandlerLogin.this.LOG_TAG, headers);
                DebugUtil.debugStatusCode(HandlerLogin.this.LOG_TAG, statusCode);
                DebugUtil.debugThrowable(HandlerLogin.this.LOG_TAG, e);

                if (errorResponse != null) {
                    DebugUtil.debugResponse(HandlerLogin.this.LOG_TAG, new String(errorResponse));
                }

                // Failures are reported as -1 with no payload, whatever the status or exception
                // was.
                notifyUI(-1, null);
            }

            @Override
            public void onFinish() {
                LogUtil.d("onFinish");
            }
        };
    }

    /**
     * Request object for executeRequestHandle; url is non-empty only when logging in again against
     * a specific server.
     */
    public static class Account {
        public String username;
        public String password;
        public String version;
        public String type;
        public String device;
        public String url;
    }
}
