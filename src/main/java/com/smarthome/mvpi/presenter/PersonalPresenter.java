/*
 * Fetches one user's profile with its own NoHttp request rather than through a model. getUserInfo
 * builds a GET request to /user/info on the last linked server with the token and userId, and
 * attaches a NoHttpResponse. That response parses the JSON body into a User for the view, or
 * schedules the same request again through resendLater on failure. The url and requestParams
 * fields are replaced on each call.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.mvpi.contract.PersonalContract;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPresenter implements PersonalContract.IPersonalPresenter {

    private Context context;
    private String url;
    private PersonalContract.IPersonalView personalView;
    private NoHttpRequest noHttpRequest;
    private RequestParams requestParams;
    
    public PersonalPresenter(Context context, PersonalContract.IPersonalView view) {
        
        this.context = context;
        this.personalView = view;
        // Shared NoHttpRequest instance, used for both the first send and any retry.
        this.noHttpRequest = NoHttpRequest.getInstance();
    }

    @Override
    public void getUserInfo(String userId) {

        // The server is read at call time, so a change of linked server applies to the next
        // getUserInfo call.
        url = SystemProperty.getLastLinkedServer() + "/user/info";
        requestParams = new RequestParams(context, url);
        requestParams.setRequestMethod(RequestParams.RequestMethod.GET);

        List<ParameterValuePair> parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("userId", userId));
        requestParams.setParameters(parameterValuePairList);

        // Captures this call's parameters so a retry resends this request even if a later
        // getUserInfo call has replaced the requestParams field.
        final RequestParams sentParams = requestParams;
        NoHttpResponse noHttpResponse = new NoHttpResponse() {
            // a failed request is sent again 2 s later, 3 times at most
            private int retries;

            @Override
            public void onSucceed(Response response) {
                if (response != null) {
                    // The body is read as a string; an empty body produces no view update.
                    String result = response.get().toString();
                    if (!TextUtils.isEmpty(result)) {

                        StringUtil.echoLogs("the result of get user's information is: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            User user = new User();
                            // getString throws JSONException on any missing key, which skips the
                            // whole update; the view only receives a fully parsed user.
                            user.setUserId(jsonObject.getString("userId"));
                            user.setUserName(jsonObject.getString("userName"));
                            user.setNickName(jsonObject.getString("nickName"));

                            String urlPhoto = jsonObject.getString("photo");
                            // An empty photo leaves the user's photo unset rather than setting it
                            // to an empty string.
                            if (!StringUtil.isEmpty(urlPhoto)) {
                                user.setPhoto(urlPhoto);
                            }

                            String sign = jsonObject.getString("sign");
                            if (!StringUtil.isEmpty(sign)) {
                                user.setSign(sign);
                            } else {
                                // An empty signature is replaced with a default text so the view
                                // always has a sign to show.
                                user.setSign("这个家伙很懒，什么也没留下。");
                            }

                            String thumb = jsonObject.getString("thumb");
                            if (!StringUtil.isEmpty(thumb)) {
                                user.setThumb(thumb);
                            }

                            user.setPhone(jsonObject.getString("phone"));
                            user.setMobile(jsonObject.getString("mobile"));

                            StringUtil.echoLogs("user's information result is: " + user.toString());
                            personalView.updateUser(user);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // The counter is incremented before the call, so the first failure passes 1, the
                // second 2, and so on. Each getUserInfo call has its own response object and
                // starts from zero.
                NoHttpRequest.resendLater(++retries, new Runnable() {
                    @Override
                    public void run() {
                        noHttpRequest.requestString(sentParams);
                    }
                });
            }
        };
        // The response handler must be attached before the request is sent, because the handler
        // passes the request in via sentParams.
        requestParams.setResponse(noHttpResponse);
        noHttpRequest.requestString(requestParams);
    }
}
