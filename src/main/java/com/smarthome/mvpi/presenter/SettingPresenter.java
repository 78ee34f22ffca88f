package com.smarthome.mvpi.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.AutoResponse;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.listener.UploadListener;
import com.smarthome.mvpi.contract.SettingContract;
import com.smarthome.mvpi.model.SettingModel;
import com.smarthome.thread.UploadFileThread;
import com.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingPresenter implements SettingContract.ISettingPresenter {

    /**
     * Kept only so the upload threads started by updatePortrait and updateThumbnail can be given a
     * context.
     */
    private Context context;

    private SettingModel settingModel;

    private SettingContract.ISettingView settingView;

    /**
     * Shared by every request method, each of which replaces it with a fresh list, so it only ever
     * holds the pairs of the most recently built request.
     */
    private List<ParameterValuePair> parameterValuePairList;

    /**
     * The model is created from the same context the presenter receives, so one presenter always
     * talks to its own SettingModel.
     */
    public SettingPresenter(Context context, SettingContract.ISettingView settingView) {
        this.context = context;
        this.settingView = settingView;

        settingModel = new SettingModel(context);

    }

    @Override
    public void updateNickname(final String nickname) {

       // The nickname is sent exactly as the caller passed it; only the success branch below
       // decodes it.
       parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("value", nickname));

        settingModel.updateNickname(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                // A null or empty result is ignored silently: no toast, no local change.
                if (null != object) {
                    String result = (String)object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    switch (result) {
                        case "err.offline":
                            settingView.showErrorToast("修改昵称失败！");
                            break;
                        case "success":
                            // What is stored and shown locally is the decodeUTF8 form of the value
                            // that was sent, not the raw argument, so the saved nickname and the
                            // view both hold the decoded text.
                            String nicknameText = StringUtil.decodeUTF8(nickname);
                            SystemProperty.setProperty("account_nick_name", nicknameText);
                            settingView.updateLocalNickname(nicknameText);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void updatePortrait(String portraitUrl) {

        // The file is uploaded off the calling thread; the network update for the portrait is only
        // issued from inside the upload's onSuccess callback, so the two requests always run in
        // that order.
        new UploadFileThread(context, portraitUrl, 1, true, new UploadListener() {
            @Override
            public void onSuccess(Object object) {
                if (null != object) {
                    final String imageUrl = (String) object;
                    if (TextUtils.isEmpty(imageUrl)) {
                        return;
                    }

                    StringUtil.echoLogs("the file url in server is :" + imageUrl);

                    if (imageUrl.startsWith("http://")) {
                        parameterValuePairList = new ArrayList<>();
                        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
                        parameterValuePairList.add(new ParameterValuePair("value", imageUrl));

                        settingModel.updatePortrait(parameterValuePairList, new DataRequestListener() {
                            @Override
                            public void loadSuccess(Object object) {

                                if (null != object) {
                                    String result = (String) object;
                                    if (TextUtils.isEmpty(result)) {
                                        return;
                                    }

                                    switch (result) {
                                        case "err.offline":
                                            settingView.showErrorToast("修改头像失败！");
                                            break;
                                        case "success":

                                            // The uploaded address itself is stored, with no
                                            // decoding, unlike the nickname and signature.
                                            SystemProperty.setProperty("account_user_photo", imageUrl);
                                            settingView.updateLocalPortrait(imageUrl);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });

                    } else {
                        // Here the upload result is not an address, so its text is shown as is in
                        // the error toast.
                        settingView.showErrorToast(imageUrl);
                    }
                }
            }
        }).start();
    }

    @Override
    public void updateThumbnail(String thumbUrl) {

        // Same two-stage flow as updatePortrait, but the address is sent through updateThumbnail
        // and saved under "account_user_thumb".
        new UploadFileThread(context, thumbUrl, 1, true, new UploadListener() {
            @Override
            public void onSuccess(Object object) {
                if (null != object) {
                    final String imageUrl = (String) object;
                    if (TextUtils.isEmpty(imageUrl)) {
                        return;
                    }

                    if (imageUrl.startsWith("http://")) {

                        parameterValuePairList = new ArrayList<>();
                        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
                        parameterValuePairList.add(new ParameterValuePair("value", imageUrl));

                        settingModel.updateThumbnail(parameterValuePairList, new DataRequestListener() {
                            @Override
                            public void loadSuccess(Object object) {

                                if (null != object) {
                                    String result = (String) object;
                                    if (TextUtils.isEmpty(result)) {
                                        return;
                                    }

                                    switch (result) {
                                        case "err.offline":
                                            settingView.showErrorToast("修改封面图失败！");
                                            break;
                                        case "success":

                                            SystemProperty.setProperty("account_user_thumb", imageUrl);
                                            settingView.updateLocalThumbnail(imageUrl);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        });
                    } else {
                        settingView.showErrorToast(imageUrl);
                    }
                }
            }
        }).start();
    }

    @Override
    public void updateSignature(final String signature) {
        // Built the same way as the nickname request: the token, then the raw signature as
        // "value".
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("value", signature));

        settingModel.updateSignature(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {

                if (null != object) {
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    switch (result) {
                        case "err.offline":
                            settingView.showErrorToast("修改个性签名失败！");
                            break;
                        case "success":
                            // Decoded before saving, so "account_sign" and the view receive the
                            // decoded text rather than the argument as sent.
                            String tempString = StringUtil.decodeUTF8(signature);
                            SystemProperty.setProperty("account_sign", tempString);
                            settingView.updateLocalSignature(tempString);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void updateAutoResponse(final AutoResponse autoResponse) {

        // Three pairs here: the token, the option and the message, both taken unchanged from the
        // caller's AutoResponse.
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("option", autoResponse.getOption()));
        parameterValuePairList.add(new ParameterValuePair("msgAtConnect", autoResponse.getMsgAtConnect()));

        settingModel.updateAutoResponse(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {

                if (null != object) {
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    switch (result) {
                        case "err.offline":
                            settingView.showErrorToast("修改自动回复失败！");

                            // On failure the view is reset to the AutoResponse already saved in
                            // SystemProperty, so the layout goes back to the last settings that
                            // were stored.
                            settingView.updateAutoResponseLayout(SystemProperty.getAutoResponse());
                            break;
                        case "success":
                            // A new AutoResponse is built instead of storing the caller's object,
                            // so that only the message is decoded; the option is copied as is.
                            AutoResponse tempAutoResponse = new AutoResponse();
                            tempAutoResponse.setOption(autoResponse.getOption());
                            tempAutoResponse.setMsgAtConnect(StringUtil.decodeUTF8(autoResponse.getMsgAtConnect()));
                            SystemProperty.setAutoResponse(tempAutoResponse);

                            settingView.updateAutoResponseLayout(tempAutoResponse);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void updateStatus(final int status) {

        // Only the token goes into the pair list; the status itself reaches the model through
        // setStatus, which is called before updateStatus.
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));

        settingModel.setStatus(status);
        settingModel.updateStatus(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {

                if (null != object) {
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    switch (result) {
                        case "err.offline":
                            settingView.showErrorToast("修改状态失败！");
                            break;
                        case "success":

                            // The saved property is one more than the value shown in the view: for
                            // example, status 0 is stored as 1 while updateLocalStatus receives 0.
                            SystemProperty.setProperty("status", status + 1);
                            settingView.updateLocalStatus(status);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void updateLogout() {

        // Logout sends only the token.
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));

        settingModel.updateLogout(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {

                if (null != object) {
                    String result = (String) object;
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    switch (result) {
                        // All three labels fall through to the same call, so any non-empty result,
                        // failure included, logs the user out locally; only a null or empty result
                        // leaves the session in place.
                        case "err.offline":
                        case "success":
                        default:
                            settingView.updateLocalLogout();
                            break;
                    }
                }
            }
        });
    }
}
