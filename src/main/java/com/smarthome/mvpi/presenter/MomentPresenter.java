/*
 * Presenter between the moments view and MomentModel. Each action builds a new parameter list from
 * the SystemProperty token and its own keys, passes it to the model with a DataRequestListener,
 * and turns the result into a view update in the callback. The caller sets page and user before
 * loadData. recycle() clears the view reference, and every model callback checks that reference,
 * so a response that arrives after recycle is dropped. Moment and comment deletes get a plain
 * status string back. Praise and comment adds get JSON whose "error" and "optid" fields decide
 * whether the view changes.
 */
package com.smarthome.mvpi.presenter;

import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.CommentConfig;
import com.smarthome.data.item.CommentItem;
import com.smarthome.data.item.MomentItem;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.item.PraiseItem;
import com.smarthome.data.result.LoginResult;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.MomentContract;
import com.smarthome.mvpi.model.MomentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentPresenter implements MomentContract.IMomentPresenter {

    //页数
    private int page = 1;

    /**
     * Becomes null after recycle(); every model callback checks it before calling the view.
     */
    private MomentContract.IMomentView momentView;

    private MomentModel momentModel;

    /**
     * Replaced with a new list on each request, so after overlapping calls the field holds only
     * the latest one; the model receives the list itself.
     */
    private List<ParameterValuePair> parameterValuePairList;
    /**
     * Optional; when it is null, loadData sends no userId.
     */
    private User user;
    
    public MomentPresenter(MomentContract.IMomentView mv) {
        this.momentModel = new MomentModel();
        this.momentView = mv;
    }

    public void setUser(User user) {
        this.user = user;
    }


    @Override
    public void loadData(final int loadType) {

        parameterValuePairList = new ArrayList<>();
        if (user != null) {
            parameterValuePairList.add(new ParameterValuePair("userId", user.getUserId()));
        }
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        // The page size is fixed at 20 and current is the page set by setPage; for example,
        // setPage(3) then loadData sends size=20 and current=3.
        parameterValuePairList.add(new ParameterValuePair("size", 20));
        parameterValuePairList.add(new ParameterValuePair("current", page));

        momentModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object result) {
                if (result != null) {
                    // Unchecked cast: the model must deliver a List<MomentItem>, and any other
                    // non-null type throws ClassCastException here.
                    List<MomentItem> list = (List<MomentItem>) result;
                    if (list != null && momentView != null) {
                        // loadType is passed through untouched; the presenter never interprets it.
                        momentView.update2loadData(loadType, list);
                    }
                } else if (momentView != null) {
                    // A null result is the only case that shows the failure toast here.
                    momentView.showErrorToast("加载失败！");
                }
            }
        });
    }

    @Override
    public void deleteMoment(final String momentId) {

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("pid", momentId));

        momentModel.deleteMoment(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object result) {

                if (result != null) {

                    String dataStatus = (String) result;
                    if (!TextUtils.isEmpty(dataStatus) && momentView != null) {
                        // Only "success" and "err.offline" lead to a view call; any other status
                        // string is ignored.
                        switch (dataStatus) {
                            case "success":
                                // momentId is captured as final so the callback reports the moment
                                // that was actually deleted, even if another delete has started
                                // since.
                                momentView.update2DeleteMoment(momentId);
                                break;
                            case "err.offline":
                                momentView.showErrorToast("删除动态失败！");
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void addPraise(final String momentId) {

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        // Praise uses type 0 on the moment's pid, while addComment uses type 1 with the same pid
        // key.
        parameterValuePairList.add(new ParameterValuePair("type", 0));
        parameterValuePairList.add(new ParameterValuePair("pid", momentId));
        momentModel.addPraise(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object result) {

                // The praise item is built from the logged-in user's id and nickname, but the view
                // only gets it after the server reports success.
                LoginResult loginResult = SystemProperty.getLoginResult();
                final PraiseItem item = new PraiseItem();
                item.setUserid(SystemProperty.currentUserId());
                item.setNick(loginResult.user.nickName);

                try {
                    JSONObject json = new JSONObject((String) result);
                    // getString throws JSONException when a key is absent, so a reply without
                    // "optid" is caught below and the view is not updated.
                    String errorStr = json.getString("error");
                    String optStr = json.getString("optid");
                    if (errorStr.equals("success")) {
                        // The server's optid is kept on the item because deletePraise later sends
                        // it as optId.
                        item.setOptid(optStr);
                        if (momentView != null) {
                            momentView.update2AddPraise(momentId, item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void deletePraise(final String momentId, final PraiseItem praiseItem) {

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        // Relies on the optid stored by addPraise; the moment id itself is not sent.
        parameterValuePairList.add(new ParameterValuePair("optId", praiseItem.getOptid()));
        momentModel.deletePraise(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object result) {

                try {
                    JSONObject json = new JSONObject((String) result);
                    String errorStr = json.getString("error");
                    if (errorStr.equals("success")) {
                        if (momentView != null) {
                            momentView.update2DeletePraise(momentId, praiseItem);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void addComment(final CommentConfig config) {

        // A null config sends nothing and gives no feedback.
        if (config != null) {
            parameterValuePairList = new ArrayList<>();
            parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
            parameterValuePairList.add(new ParameterValuePair("type", 1));
            parameterValuePairList.add(new ParameterValuePair("pid", config.getMomentId()));
            parameterValuePairList.add(new ParameterValuePair("msg", config.getMessage()));
            // The server receives the reply target as a username, while the local item below uses
            // the reply user id.
            parameterValuePairList.add(new ParameterValuePair("toUser", config.getReplyUsername()));
            momentModel.addComment(parameterValuePairList, new DataRequestListener() {
                @Override
                public void loadSuccess(Object result) {

                    // The local item copies the text and author from config, so the view shows
                    // what was typed rather than anything echoed by the server.
                    final CommentItem item = new CommentItem();
                    item.setUserid(config.getUserId());
                    item.setNick(config.getUsername());
                    item.setMessage(config.getMessage());
                    // comment type 1 is a reply to another user
                    if (config.getCommentType() == 1) {
                        item.setTouser(config.getReplyUserId());
                        item.setTonick(config.getReplyUsername());
                    }

                    try {
                        JSONObject json = new JSONObject((String) result);
                        String errorStr = json.getString("error");
                        String optStr = json.getString("optid");
                        // Only a "success" error field adds the comment; the optid is attached so
                        // deleteComment can send it later.
                        if (errorStr.equals("success")) {
                            item.setOptid(optStr);
                            if (momentView != null) {
                                momentView.update2AddComment(config.getMomentId(), item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void deleteComment(final String momentId, final CommentItem commentItem) {

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("optId", commentItem.getOptid()));
        momentModel.deleteComment(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object result) {
                if (result != null) {
                    String str = (String) result;
                    if (!TextUtils.isEmpty(str) && momentView != null) {
                        // Uses the same status-string scheme as deleteMoment; other values are
                        // ignored.
                        switch (str) {
                            case "success":
                                momentView.update2DeleteComment(momentId, commentItem);
                                break;
                            case "err.offline":
                                momentView.showErrorToast("删除评论失败！");
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateEditorLayout(int visibility, CommentConfig config) {
        // Goes straight to the view with no request; the visibility value and config are forwarded
        // unchanged.
        momentView.updateEditorLayoutVisible(visibility, config);
    }

    public void recycle() {
        // Call when the view is torn down; pending callbacks then skip their view updates.
        this.momentView = null;
    }

    public void setPage(int page) {
        // Read by the next loadData call only; it does not change a request already sent.
        this.page = page;
    }
}
