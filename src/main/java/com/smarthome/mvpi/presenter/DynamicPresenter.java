/*
 * Drives the dynamic feed screen: loading pages of posts, fetching a user's profile, sending likes
 * and comments, and replacing the cover image. Each action builds a parameter list starting with
 * the user token, hands it to DynamicModel with a callback, and turns the result into a view
 * update or an error toast. Likes and comments build their local Comment before the request and
 * pass it to the view only when the server answers "success". The cover change first uploads the
 * file on an UploadFileThread and only then calls the model with the returned URL.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.listener.UploadListener;
import com.smarthome.mvpi.contract.DynamicContract;
import com.smarthome.mvpi.model.DynamicModel;
import com.smarthome.thread.UploadFileThread;
import com.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicPresenter implements DynamicContract.IDynamicPresenter {
    /**
     * Sent as "current" with a fixed size of 20; it changes only through setPage.
     */
    private int page = 1;
    /**
     * This is an optional filter: when it is null or empty, loadData leaves "userId" out of the
     * request.
     */
    private String userId;

    private Context context;
    private DynamicContract.IDynamicView dynamicView;
    private DynamicModel dynamicModel;
    /**
     * Every request method and the upload callback rebuild this list, so it holds only the
     * parameters of the latest request.
     */
    private List<ParameterValuePair> parameterValuePairList;

    public DynamicPresenter(Context context, DynamicContract.IDynamicView dynamicView) {
        this.context = context;
        this.dynamicView = dynamicView;
        dynamicModel = new DynamicModel(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void getUserInfo(final String userInfo) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        // The argument is sent as the "userId" parameter. A non-null result is cast to User and
        // shown; null shows the fetch-failed toast.
        parameterValuePairList.add(new ParameterValuePair("userId", userInfo));

        dynamicModel.updateUserInfo(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (object != null) {
                    User updateUser = (User) object;

                    dynamicView.updateLocalUser(updateUser);
                } else {
                    dynamicView.showErrorToast("获取用户信息失败！");
                }
            }
        });
    }

    @Override
    public void loadData(final int loadType) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        if (!TextUtils.isEmpty(userId)) {
            parameterValuePairList.add(new ParameterValuePair("userId", userId));
        }
        parameterValuePairList.add(new ParameterValuePair("size", 20));
        parameterValuePairList.add(new ParameterValuePair("current", page));

        dynamicModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<Dynamic> dynamicList = (List<Dynamic>) object;
                    dynamicView.updateLoadData(loadType, dynamicList);
                } else {
                    dynamicView.showErrorToast("加载失败！");
                }
            }
        });
    }

    @Override
    public void addPraise(final String dynamicId) {
        // Built locally before the request from the current time, the stored nickname (empty if
        // unset) and the current user id. Type 0 with a null note marks a like, against type 1
        // with a note in addComment.
        final Dynamic.Comment comment = new Dynamic.Comment();
        comment.setId(dynamicId);
        comment.setCreateTime(System.currentTimeMillis());
        comment.setUserName(SystemProperty.getProperty("account_nick_name", ""));
        comment.setUserId(SystemProperty.currentUserId());
        comment.setType(0);
        comment.setNote(null);

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        // The request sends only the post id; the reply is a status string checked below.
        parameterValuePairList.add(new ParameterValuePair("id", dynamicId));

        dynamicModel.addPraise(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (object != null) {
                    String action = (String) object;
                    if (!TextUtils.isEmpty(action)) {
                        // Only "success" and "err.offline" are handled; a null, empty or any other
                        // action string leaves the view unchanged.
                        switch (action) {
                            case "success":
                                dynamicView.updateAddPraise(dynamicId, comment);
                                break;
                            case "err.offline":
                                dynamicView.showErrorToast("点赞失败！");
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void addComment(final String dynamicId, final String content) {
        final Dynamic.Comment comment = new Dynamic.Comment();
        comment.setId(dynamicId);
        comment.setCreateTime(System.currentTimeMillis());
        comment.setUserName(SystemProperty.getProperty("account_nick_name", ""));
        comment.setUserId(SystemProperty.currentUserId());
        comment.setType(1);
        // The note keeps the raw text while the request sends StringUtil.encodeUTF8(content), so
        // the view receives the comment as typed.
        comment.setNote(content);

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("id", dynamicId));
        parameterValuePairList.add(new ParameterValuePair("comment", StringUtil.encodeUTF8(content)));

        dynamicModel.addCommment(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                if (object != null) {
                    String action = (String) object;
                    if (!TextUtils.isEmpty(action)) {
                        switch (action) {
                            case "success":
                                dynamicView.updateAddComment(dynamicId, comment);
                                break;
                            case "err.offline":
                                dynamicView.showErrorToast("评论失败！");
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void showEditorLayout(int viewId) {

    }

    @Override
    public void updateThumbnail(String path) {
        // Uploads the file at path on a new UploadFileThread; the listener's entity is cast to a
        // String URL.
        new UploadFileThread(context, path, 1, true, new UploadListener() {
            @Override
            public void onSuccess(Object entity) {
                final String fileUrl = (String) entity;
                if (!TextUtils.isEmpty(fileUrl)) {
                    if (fileUrl.startsWith("http://")) {
                        parameterValuePairList = new ArrayList<>();
                        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
                        parameterValuePairList.add(new ParameterValuePair("value", fileUrl));

                        dynamicModel.updateThumbnail(parameterValuePairList, new DataRequestListener() {
                            @Override
                            public void loadSuccess(Object object) {
                                if (object != null) {
                                    String action = (String) object;
                                    if (!TextUtils.isEmpty(action)) {
                                        switch (action) {
                                            case "success":
                                                // The URL is saved under "account_user_thumb" only
                                                // after the server reports "success", and before the
                                                // view is updated.
                                                SystemProperty.setProperty("account_user_thumb", fileUrl);

                                                dynamicView.updateLocalThumbnail(fileUrl);
                                                break;
                                            case "err.offline":
                                                dynamicView.showErrorToast("修改个性封面失败！");
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        dynamicView.showErrorToast("修改个性封面失败！");
                    }
                }
            }
        }).start();
    }

}
