/*
 * Builds NoHttp requests from RequestParams or RequestImageParams and places them on one
 * RequestQueue, which is held by a shared instance created on first use. Each request method
 * creates a request of its kind, copies parameters, cookies and settings from the params object,
 * sets a cancel sign, and queues the request under a fixed what code. The queue callbacks log
 * start and finish, and pass success or failure on to the NoHttpResponse held by the params, if
 * there is one. Every call overwrites the request and requestUrl fields, and every request and
 * cancel method is synchronized on the instance. cancelRequest matches the sign that was set when
 * the request was built.
 */
package com.smarthome.network;

import android.os.Handler;

import com.smarthome.data.item.MomentImage;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.BasicBinary;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于项目中的网络请求管理类
 */

public class NoHttpRequest {

    /**
     * Single queue shared by every request from this instance; it is created once, in the
     * constructor.
     */
    private RequestQueue requestQueue;
    /**
     * Most recent request built; every request method reuses it as scratch, so it only has meaning
     * while the synchronized method that set it is running.
     */
    private Request request;
    /**
     * Last GET URL with its query string, used for logging and as that request's cancel sign.
     */
    private String requestUrl;
    private static NoHttpRequest noHttpRequest;
    /**
     * What codes passed to requestQueue.add; the listeners get them back, and onFailed hands them
     * to NoHttpResponse so the caller can tell which kind of request failed.
     */
    private static final int REQUEST_TYPE_STRING         = 1;
    private static final int REQUEST_TYPE_JSON_OBJECT    = 2;
    private static final int REQUEST_TYPE_JSON_ARRAY     = 3;
    private static final int REQUEST_TYPE_IMAGE          = 4;

    private static final int UPLOAD_MULTIPLY_FILE       = 5;
    private static final int UPLOAD_SINGLE_FILE         = 6;

    private NoHttpRequest() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NoHttpRequest getInstance() {
        if(noHttpRequest == null)
            noHttpRequest = new NoHttpRequest();
        return noHttpRequest;
    }

    /**
     * A failed request is sent again: send runs 2 s later while tries, the caller's count of
     * failures including this one, is 3 at most.
     */
    public static void resendLater(int tries, Runnable send) {
        // With tries of 1, 2 or 3, send is posted; at 4 nothing is scheduled and the retry chain
        // ends.
        if (tries <= 3) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, and send later runs on that same thread.
            new Handler().postDelayed(send, 2000);
        }
    }

    /**
     * 请求字符串数据的请求
     */
    public synchronized void requestString(final RequestParams requestParams) {
        // When the parameter list is null or empty, nothing is built or queued, and the caller's
        // response is never called.
        List<ParameterValuePair> parameterValuePairs = requestParams.getParameters();
        if(parameterValuePairs != null && parameterValuePairs.size() > 0) {
            if(requestParams.getRequestMethod() == RequestParams.RequestMethod.GET) {
                //若进行的是GET请求，填入params的同时进行拼接
                StringUtil.echoLogs("GET HERE");
                // Example: URL u with pairs a=1 and b=2 becomes u?a=1&b=2, and the last pair gets
                // no trailing ampersand. Keys and values are appended as they are, with no
                // encoding here.
                StringBuilder builder = new StringBuilder();
                builder.append(requestParams.getRequestUrl()).append("?");
                for(int i = 0; i < parameterValuePairs.size(); i++) {
                    if(i == (parameterValuePairs.size() - 1)) {
                        builder.append(parameterValuePairs.get(i).getKey()).append("=").append(parameterValuePairs.get(i).getValue());
                    }else {
                        builder.append(parameterValuePairs.get(i).getKey()).append("=").append(parameterValuePairs.get(i).getValue()).append("&");
                    }
                }
                requestUrl = builder.toString();
                StringUtil.echoLogs("GET HERE：URL=" + requestUrl);
                request = NoHttp.createStringRequest(requestUrl, RequestMethod.GET);
                // For GET the cancel sign is the full URL with its query, so cancelRequest must
                // get that same string and not the base URL.
                request.setCancelSign(requestUrl);
            }else {
                request = NoHttp.createStringRequest(requestParams.getRequestUrl(), RequestMethod.POST);
                StringUtil.echoLogs("POST HERE");
                //若进行的是POST请求，填入参数
                if(parameterValuePairs != null && parameterValuePairs.size() > 0) {
                    for(int i = 0; i < parameterValuePairs.size(); i++) {
                        // An "ids" value must be a List of MomentImage, and their server paths are
                        // joined with commas: paths p1 and p2 become "p1,p2". An empty list adds
                        // an empty string.
                        if(parameterValuePairs.get(i).getKey().equals("ids")) {
                            List<MomentImage> momentImageBeanList = (List<MomentImage>) parameterValuePairs.get(i).getValue();
                            StringBuilder builder = new StringBuilder();
                            for(int j = 0; j < momentImageBeanList.size(); j++) {
                                if(j == (momentImageBeanList.size() - 1)) {
                                    builder.append(momentImageBeanList.get(j).getServerPath());
                                }else {
                                    builder.append(momentImageBeanList.get(j).getServerPath()).append(",");
                                }
                            }
                            request.add(parameterValuePairs.get(i).getKey(), builder.toString());
                            for(MomentImage momentImageBean : momentImageBeanList){
                                StringUtil.echoLogs("POST::id is: " + momentImageBean.getServerPath());
                            }
                        }else {
                            StringUtil.echoLogs("POST::key=>value is: {" + parameterValuePairs.get(i).getKey()+"=>"+parameterValuePairs.get(i).getValue()+"}");
                            // Other values are sent in their String.valueOf form, so a null value
                            // becomes the text null.
                            request.add(parameterValuePairs.get(i).getKey(), String.valueOf(parameterValuePairs.get(i).getValue()));
                        }
                    }
                }
                // POST requests are cancelled by the base URL, since their parameters travel in
                // the body.
                request.setCancelSign(requestParams.getRequestUrl());
            }

            //加入头
            if(requestParams.getHeaders() != null) {
                for(HttpCookie httpCookie : requestParams.getHeaders()) {
                    request.addHeader(httpCookie);
                }
            }

            // The remaining settings are copied from the params as they are, including any JSON
            // body the caller supplied.
            request.setRedirectHandler(requestParams.getRedirectHandler());
            request.setAccept(requestParams.getAccept());
            request.setCacheMode(requestParams.getCacheMode());
            request.setConnectTimeout(requestParams.getConnectTimeout());
            request.setDefineRequestBodyForJson(requestParams.getRequestBodyForJson());
            request.setContentType(requestParams.getContentType());
            request.setParamsEncoding(requestParams.getRequestEncoding());
            // Queued under REQUEST_TYPE_STRING; the listener only logs start and finish, and
            // forwards results.
            requestQueue.add(REQUEST_TYPE_STRING, request, new OnResponseListener() {
                @Override
                public void onStart(int what) {
                    StringUtil.echoLogs("request string has started.");
                }

                @Override
                public void onSucceed(int what, Response response) {
                    // When the params carry no response handler, the result is dropped without
                    // notice.
                    if(requestParams.getResponse() != null)
                        requestParams.getResponse().onSucceed(response);
                }

                @Override
                public void onFailed(int what, Response response) {
                    if(requestParams.getResponse() != null)
                        requestParams.getResponse().onFailed(what, response);
                }

                @Override
                public void onFinish(int what) {
                    StringUtil.echoLogs("request string has finished.");
                }
            });
        }
    }

    /**
     * 请求JSONObject数据的请求
     */
    public synchronized void requestJsonObject(final RequestParams requestParams) {
        // Any method other than GET is sent as POST.
        request = NoHttp.createJsonObjectRequest(requestParams.getRequestUrl(), requestParams.getRequestMethod() == RequestParams.RequestMethod.GET ? RequestMethod.GET : RequestMethod.POST);

        List<ParameterValuePair> parameterValuePairs = requestParams.getParameters();

        // The parameters become the fields of one JSON object, which is sent as the body in place
        // of any body set in the params.
        JSONObject jsonObject = new JSONObject();
        if(parameterValuePairs != null && parameterValuePairs.size() > 0) {
            try {
                if(parameterValuePairs != null && parameterValuePairs.size() > 0) {
                    for (int i = 0; i < parameterValuePairs.size(); i++) {
                        StringUtil.echoLogs("参数=>key:value=>"+parameterValuePairs.get(i).getKey()+":"+parameterValuePairs.get(i).getValue());
                        // "ids" is handled as for string requests, except that an empty list
                        // leaves the key out of the JSON entirely.
                        if(parameterValuePairs.get(i).getKey().equals("ids")) {
                            List<MomentImage> momentImageBeanList = (List<MomentImage>) parameterValuePairs.get(i).getValue();
                            StringBuilder idsBuilder = new StringBuilder();
                            String separator = "";
                            for(MomentImage momentImageBean : momentImageBeanList){
                                StringUtil.echoLogs(momentImageBean.getServerPath());
                                idsBuilder.append(separator).append(momentImageBean.getServerPath());
                                separator = ",";
                            }
                            if(!momentImageBeanList.isEmpty()) {
                                jsonObject.put(parameterValuePairs.get(i).getKey(), idsBuilder.toString());
                            }
                        }else{
                            // Other values are put as they are, so nested JSONObject or JSONArray
                            // values keep their structure.
                            jsonObject.put(parameterValuePairs.get(i).getKey(), parameterValuePairs.get(i).getValue());
                        }
                    }
                }
            }catch (JSONException e) {
                // A JSONException ends the loop; pairs added before it stay in the object, and the
                // request is still sent.
                e.printStackTrace();
            }
        }

        // With no parameters the body is the empty object {}.
        String requestBodyForJson = jsonObject.toString();

        //加入头
        if(requestParams.getHeaders() != null) {
            for(HttpCookie httpCookie : requestParams.getHeaders()) {
                request.addHeader(httpCookie);
            }
        }

        request.setRedirectHandler(requestParams.getRedirectHandler());
        request.setAccept(requestParams.getAccept());
        request.setCacheMode(requestParams.getCacheMode());
        request.setConnectTimeout(requestParams.getConnectTimeout());
        request.setDefineRequestBodyForJson(requestBodyForJson);
        request.setContentType(requestParams.getContentType());
        // The cancel sign is the base URL for both GET and POST.
        request.setCancelSign(requestParams.getRequestUrl());
        requestQueue.add(REQUEST_TYPE_JSON_OBJECT, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                StringUtil.echoLogs("request json object has started.");
            }

            @Override
            public void onSucceed(int what, Response response) {
                if(requestParams.getResponse() != null)
                    requestParams.getResponse().onSucceed(response);
            }

            @Override
            public void onFailed(int what, Response response) {
                if(requestParams.getResponse() != null)
                    requestParams.getResponse().onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                StringUtil.echoLogs("request json object has finished.");
            }
        });
    }

    /**
     * 请求JSONArray的请求（直接加入参数，其他内容直接添加）
     */
    public synchronized void requestJsonArray(final RequestParams requestParams) {
        // Parameters come from getParams and are added directly with request.add, without the
        // per-pair handling used above.
        request = NoHttp.createJsonArrayRequest(requestParams.getRequestUrl(), requestParams.getRequestMethod() == RequestParams.RequestMethod.GET ? RequestMethod.GET : RequestMethod.POST);
        request.add(requestParams.getParams());
        request.setRedirectHandler(requestParams.getRedirectHandler());
        request.setAccept(requestParams.getAccept());
        request.setCacheMode(requestParams.getCacheMode());
        request.setConnectTimeout(requestParams.getConnectTimeout());
        request.setDefineRequestBodyForJson(requestParams.getRequestBodyForJson());
        request.setContentType(requestParams.getContentType());
        request.setCancelSign(requestParams.getRequestUrl());
        requestQueue.add(REQUEST_TYPE_JSON_ARRAY, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                StringUtil.echoLogs("request json array has started.");
            }

            @Override
            public void onSucceed(int what, Response response) {
                if(requestParams.getResponse() != null)
                    requestParams.getResponse().onSucceed(response);
            }

            @Override
            public void onFailed(int what, Response response) {
                if(requestParams.getResponse() != null)
                    requestParams.getResponse().onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                StringUtil.echoLogs("request json array has finished.");
            }
        });
    }

    /**
     * 请求图片的请求（直接加入参数，其他内容直接添加）
     */
    public synchronized void requestImage(final RequestImageParams requestImageParams) {
        // Max width, max height, bitmap config and scale type are handed to NoHttp along with the
        // URL and method.
        request = NoHttp.createImageRequest(requestImageParams.getRequestUrl(), requestImageParams.getRequestMethod() == RequestParams.RequestMethod.GET ? RequestMethod.GET : RequestMethod.POST,
                requestImageParams.getMaxWidth(), requestImageParams.getMaxHeight(), requestImageParams.getConfig(), requestImageParams.getScaleType());
        request.add(requestImageParams.getParams());
        //加入头
        if(requestImageParams.getHeaders() != null) {
            for(HttpCookie httpCookie : requestImageParams.getHeaders()) {
                request.addHeader(httpCookie);
            }
        }
        request.setRedirectHandler(requestImageParams.getRedirectHandler());
        request.setAccept(requestImageParams.getAccept());
        request.setCacheMode(requestImageParams.getCacheMode());
        request.setConnectTimeout(requestImageParams.getConnectTimeout());
        request.setDefineRequestBodyForJson(requestImageParams.getRequestBodyForJson());
        request.setContentType(requestImageParams.getContentType());
        request.setCancelSign(requestImageParams.getRequestUrl());
        requestQueue.add(REQUEST_TYPE_IMAGE, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                StringUtil.echoLogs("request image has started.");
            }

            @Override
            public void onSucceed(int what, Response response) {
                if(requestImageParams.getResponse() != null)
                    requestImageParams.getResponse().onSucceed(response);
            }

            @Override
            public void onFailed(int what, Response response) {
                if(requestImageParams.getResponse() != null)
                    requestImageParams.getResponse().onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                StringUtil.echoLogs("request image has finished.");
            }
        });
    }

    /**
     * 上传文件
     */
    public synchronized void requestUploadFile(final RequestParams requestParams) {
        // The upload goes out as a string request, so the server's reply arrives as text.
        request = NoHttp.createStringRequest(requestParams.getRequestUrl(), requestParams.getRequestMethod() == RequestParams.RequestMethod.GET ? RequestMethod.GET : RequestMethod.POST);
        // getParams must hold a "filePath" String; if the entry is missing the path is null, and
        // new File throws NullPointerException.
        String filePath = (String) requestParams.getParams().get("filePath");
        File file = new File(filePath);
        BasicBinary fileBinary = new FileBinary(file);
        // The file is sent under the form field name "file".
        request.add("file", fileBinary);
        // No cancel sign, cookies or timeout are set on uploads here; only the URL, method and
        // file part come from the params.
        requestQueue.add(UPLOAD_SINGLE_FILE, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                StringUtil.echoLogs("upload image start");
            }

            @Override
            public void onSucceed(int what, Response response) {
                if (requestParams.getResponse() != null)
                    requestParams.getResponse().onSucceed(response);
            }

            @Override
            public void onFailed(int what, Response response) {
                if (requestParams.getResponse() != null)
                    requestParams.getResponse().onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
                StringUtil.echoLogs("upload image finish");
            }
        });
    }

    /**
     * 根据一般的请求URL来取消某个请求
     * @param requestUrl 请求设置的取消标记
     */
    public synchronized void cancelRequest(String requestUrl) {
        // Cancels requests whose sign equals requestUrl; the build methods show which URL each
        // kind of request uses.
        requestQueue.cancelBySign(requestUrl);
    }

    /**
     * 取消所有请求
     */
    public synchronized void cancelAll() {
        // Cancels every request in the queue, including uploads, which carry no sign.
        requestQueue.cancelAll();
    }

}
