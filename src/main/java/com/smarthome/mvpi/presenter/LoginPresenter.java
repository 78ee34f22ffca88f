/*
 * Logs in with the entered credentials and, on success, records the session and the list of saved
 * accounts before moving to navigation. login sends the username, an MD5 hash of the password,
 * version, type and device to LoginModel, and the callback switches on the result's error code.
 * Code 0 marks the application connected, fills in the returned User, stores the login result and
 * rewrites the saved account list. Other known codes go back to the view. setStatus sends a status
 * value with the token and ignores the reply.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.LoginResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.LoginContract;
import com.smarthome.mvpi.model.LoginModel;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.MD5Util;
import com.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：登录表示层
 */
public class LoginPresenter implements LoginContract.ILoginPresenter {
    private LoginContract.ILoginView loginView;
    private LoginModel loginModel;

    private List<ParameterValuePair> parameterValuePairList;

    public LoginPresenter(LoginContract.ILoginView loginView, Context context) {
        this.loginView = loginView;
        loginModel = new LoginModel(context);
    }

    @Override
    public void login(final String... arguments) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("username", arguments[0]));
        // Only the hash goes into the request; the plain password is kept for the local User
        // below.
        parameterValuePairList.add(new ParameterValuePair("password", MD5Util.getMD5(arguments[1])));
        parameterValuePairList.add(new ParameterValuePair("version", arguments[2]));
        parameterValuePairList.add(new ParameterValuePair("type", arguments[3]));
        parameterValuePairList.add(new ParameterValuePair("device", arguments[4]));

        loginModel.login(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                StringUtil.echoLogs("load success in LoginPresenter.");
                if (object != null) {
                    final LoginResult loginResult = (LoginResult) object;
                    switch (loginResult.getError()) {
                        // 成功
                        case 0:
                            Talk99Application.getInstance().setConnected(true);

                            final User currentUser = loginResult.getUser();
                            // The token comes from the result, while the user id and plain
                            // password come from the entered arguments, and status is forced to 1.
                            currentUser.setToken(loginResult.getToken());
                            currentUser.setUserId(arguments[0]);
                            currentUser.setPassWord(arguments[1]);
                            currentUser.setStatus(1);
                            currentUser.setRememberMe(SystemProperty.getProperty("account_remember_me", false));

                            loginResult.setUser(currentUser);

                            // 向系统中写入登录结果
                            SystemProperty.setLoginResult(loginResult);

                            StringUtil.echoLogs("user's information is: " + currentUser.getUserId());

                            // Saved accounts are read as a JSON list of User from
                            // "account_login_users"; a null result starts an empty list.
                            @SuppressWarnings("unchecked")
                            List<User> userList = (List<User>) GsonHelper.fromJson(
                                    SystemProperty.getProperty("account_login_users", ""),
                                    new TypeToken<List<User>>() {
                                    }.getType());
                            if (userList == null) {
                                userList = new ArrayList<>();
                            }
                            StringUtil.echoLogs("the list of user who logged is : " + String.valueOf(userList.size()));

                            // Removes stored entries matching the current user id before it is
                            // re-added.
                            if (userList.size() > 0) {
                                for (int i = 0; i < userList.size(); i++) {
                                    if (currentUser.getUserId().equals(userList.get(i).getUserId())) {
                                        userList.remove(userList.get(i));
                                    }
                                }
                            }
                            // Without remember-me, the password is blanked before the user is
                            // written to the saved list.
                            if (!currentUser.isRememberMe()) {
                                currentUser.setPassWord("");
                            }
                            // Inserting at index 0 keeps the newest login first: stored [A, B] and
                            // a login as B gives [B, A].
                            userList.add(0, currentUser);
                            SystemProperty.setProperty("account_login_users", GsonHelper.toJson(userList));

                            loginView.toNavigation();
                            break;
                        // Code 1 hands the same arguments back to the view's login method. Codes 2
                        // to 5 and 100 open the matching error dialog, and any other code does
                        // nothing.
                        case 1:
                            loginView.login(arguments);
                            break;
                        case 2:
                            loginView.showErrorDialog(2);
                            break;
                        case 3:
                            loginView.showErrorDialog(3);
                            break;
                        case 4:
                            loginView.showErrorDialog(4);
                            break;
                        case 5:
                            loginView.showErrorDialog(5);
                            break;
                        case 100:
                            loginView.showErrorDialog(100);
                            break;
                    }
                } else {
                    // the request failed: the view shows the unknown-error dialog and takes taps again
                    loginView.showErrorDialog(-1);
                }
            }
        });
    }

    @Override
    public void setStatus(int status) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("status", status));
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        // The reply is ignored, so a failed status update gives no feedback.
        loginModel.setStatus(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {

            }
        });
    }
}
