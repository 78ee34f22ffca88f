/*
 * Bridges a WebView page to the native app for a feed of mini pages. The page calls in to query,
 * praise, comment, share, open profiles and change the avatar, and native code answers by running
 * JavaScript functions such as miniPageLoaded and updateUserInfo. Outgoing requests go through the
 * host activity's sendEvent or send, while setMiniPageData is the entry point for feed JSON handed
 * in from outside. A copy-on-write list caches feed entries so that praise checks and updates from
 * JavaScript can read them while the loading thread or setMiniPageData rewrites them. Share calls
 * store a link and title that are exposed to the share popup through the SharePopupSupport
 * getters.
 */
package com.smarthome.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.MiniPageComment;
import com.smarthome.data.bean.PageQuery;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.DynamicStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.view.activity.PersonalDynamicActivity;
import com.smarthome.view.activity.PictureSelectActivity;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  动态模块js脚本加载接口
 */
public class DynamicJavascriptInterface implements SharePopupSupport{


    private BaseActivity parentActivity = null;
    private SharePopupWindow sharePopupWindow = null;
    private WebView webView = null;
    private View mView;
    /**
     * Shared between the loading thread, bridge calls and setMiniPageData; copy-on-write iteration
     * lets the for-each loops in isHasPraise and setPraiseStatus run while another thread clears
     * or appends.
     */
    private List<Dynamic> miniWebPagesCache = new CopyOnWriteArrayList<Dynamic>();
    /**
     * Both are set by onShareClick and are null until the first share.
     */
    private String webUrl , webTitle;

    /**
     * Profile user id; null or empty is handled differently by each caller: queryMiniPage omits
     * it, getUserInfo falls back to the current user, and loadUserWebView and changeUserThumb test
     * only for null.
     */
    private String userId;

    public DynamicJavascriptInterface(BaseActivity parentActivity, WebView webView,View v,String userId) {
        this.parentActivity = parentActivity;
        this.webView = webView;
        this.mView = v;
        this.userId = userId;
    }

    /**
     *  SharePopupSupport接口
     * @return
     */
    @Override
    public Activity getParentContext(){
        return parentActivity;
    }

    @Override
    public String getWebUrl(){
        return this.webUrl ;
    }

    @Override
    public String getWebTitle() {
        return this.webTitle;
    }

    /**
     * 迷你网页相关接口
     *
     */

    @android.webkit.JavascriptInterface
    public void queryMiniPage(int pageNo,int pageSize) {
        if(null != parentActivity) {
            PageQuery pageQuery = new PageQuery(pageNo , pageSize);
            // A null or empty id leaves the query without a user id.
            if (userId != null && userId.length() > 0) {
                pageQuery.setUserId(userId);
            }
            // Only dispatches the request; nothing here waits for or handles a reply.
            parentActivity.sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_MINI_PAGE_QUERY, pageQuery);
        }
    }

    /**
     * 点击查询是请求页面加载数据
     *
     * 发到动态模块的动态数据
     */
    @android.webkit.JavascriptInterface
    public void loadMiniPage() {
        // Runs on the calling bridge thread before the worker starts, so user info is requested or
        // pushed first.
        getUserInfo();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The storage read runs off the bridge thread; stored pages are shown first while
                // a fresh first page is requested.
                final List<Dynamic> miniWebPages = DynamicStorage.loadMiniWebPage();
                if (null != miniWebPages) {
                    // A null result leaves the existing cache untouched.
                    miniWebPagesCache.clear();
                    miniWebPagesCache.addAll(miniWebPages);
                }
                // Always asks for page 1 with 20 entries, whether or not stored pages were found.
                queryMiniPage(1, 20);

                // WebView.loadUrl has to run on the UI thread, hence the hop back.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != miniWebPages) {
                            webView.loadUrl("javascript:miniPageLoaded(" + GsonHelper.toJson(miniWebPages) + ")");
                        }
                    }
                });
            }
        }).start();
    }

    public void setMiniPageData(String jsonData , String userId){
        MiniPageJson json = GsonHelper.fromJson(jsonData, MiniPageJson.class);
        // Page 1 with entries replaces the cache and later pages append. Example: current 1 with
        // 20 entries resets the cache to those 20, then current 2 with 20 more brings it to 40. A
        // page 1 with an empty or missing list leaves the old cache in place.
        if(json.current == 1 && null != json.data && 0 != json.data.size()){
            miniWebPagesCache.clear();
            miniWebPagesCache.addAll(json.data);
        } else if (json.current > 1 && null != json.data) {
            miniWebPagesCache.addAll(json.data);
        }

        // The page is notified only when a host view was supplied; the cache is updated either
        // way.
        if(null != mView){
            // The JSON is inserted unquoted as a script literal, and a null user id becomes an
            // empty string argument.
            webView.loadUrl("javascript:miniPageLoaded(" + jsonData + ",'"+(userId == null? "":userId) +"')");
        }
    }

    /**
     * Shape that Gson fills from the feed JSON; only current and data are read here.
     */
    public class MiniPageJson{
        public String total=null;
        public int current;
        public String size=null;
        public List<Dynamic> data;
    }

    /**
     * 点赞功能
     *
     */
    @android.webkit.JavascriptInterface
    public void onPraiseClick(String miniPageId) {
        if(null != parentActivity) {
            parentActivity.sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_MINI_PAGE_PRAISE, miniPageId);
        }
    }

    /**
     * 是否已赞
     *
     * @param miniPageId
     */
    @android.webkit.JavascriptInterface
    public boolean isHasPraise(String miniPageId) {
        // Result is the cached flag of the matching entry, forced true if any of its comments has
        // type 0 and the current user's id; an unknown id gives false.
        boolean isPraise = false;
        for (Dynamic mp : miniWebPagesCache) {
            if (mp.getId().equals(miniPageId)) {
                isPraise = mp.isPraise();
                if (mp.getComment() !=null) {
                    for (Dynamic.Comment comment : mp.getComment()) {
                        if (comment.type == 0 && comment.userId.equals(SystemProperty.currentUserId())) {
                            isPraise = true;
                        }
                    }
                }
            }
        }
        return isPraise;
    }

    /**
     *	设置赞
     *
     * @param miniPageId
     * @param status
     */
    @android.webkit.JavascriptInterface
    public void setPraiseStatus(String miniPageId, boolean status) {
        // Updates every cached entry with a matching id; nothing is sent out, so only local praise
        // checks see the change.
        for (Dynamic mp : miniWebPagesCache) {
            if (mp.getId().equals(miniPageId)) {
                mp.setIsPraise(status);
            }
        }
    }

    /**
     * 点击评论
     */
    @android.webkit.JavascriptInterface
    public void onCommentClick(String miniPageId, String note) {
        if(null != parentActivity) {
            parentActivity.sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_MINI_PAGE_COMMENT, new MiniPageComment(miniPageId, note));
        }
    }

    /**
     * 分享
     */
    @android.webkit.JavascriptInterface
    public void onShareClick(String webLink , String webTitle) {
        // Stored before the popup opens so getWebUrl and getWebTitle return this link and title.
        this.webTitle = webTitle;
        this.webUrl = webLink;

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup is built once and reused; a share call while it is showing dismisses
                // it instead of reopening it.
                if (sharePopupWindow == null) {
                    sharePopupWindow = new SharePopupWindow(parentActivity, mView , DynamicJavascriptInterface.this);
                }

                if (sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                } else {
                    sharePopupWindow.showAtLocation(mView,
                            Gravity.BOTTOM, 0, 0);
                    sharePopupWindow.update();
                }
            }
        });
    }

    /**
     *  个人中心多模块合并web页面显示的用户名
     * @return
     */
    @android.webkit.JavascriptInterface
    public String getUserName(){
        // Returns the nickname of the current system user, not of the profile held in userId.
        return SystemProperty.getUser().getNickName();
    }

    /**
     * 载入用户基本信息
     *
     * @param
     */
    @android.webkit.JavascriptInterface
    public void getUserInfo() {

        String uId = userId;
        if (uId == null || uId.length() == 0) {
            uId = SystemProperty.currentUserId();
        }
        // With no stored user a load request is sent and nothing reaches the page now; with a
        // stored user the page's updateUserInfo receives it as JSON on the UI thread.
        final User user = UserStorage.getUser(uId);

        if (user == null) {
            if(null != parentActivity) {
                parentActivity.send(parentActivity, XEyeConstants.MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO, uId);
            }
        } else {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:updateUserInfo("
                            + GsonHelper.toJson(user) + ")");
                }
            });
        }
    }

    /**
     * 个人中心加载用户相关页面
     */

    @android.webkit.JavascriptInterface
    public void loadUserWebView(String url,int type){

        //type == 0 且用户为空或就是当前页面用户时不作任何处理
        if ( !(type == 0 && (url == null || url.equals(userId))) ) {
            // Type 1 does nothing while a profile user id is set.
            if(type == 1 && userId != null){
                return;
            }
            // Type 0 treats url as the target user id; any other type opens the current user's
            // page. Example: type 0 with url equal to userId returns early, while type 2 with
            // userId null opens the current user's page.
            String targetUserId = null;
            if(type == 0){
                targetUserId = url;
            }else{
                targetUserId = SystemProperty.currentUserId();
            }

            Intent intent = new Intent(parentActivity, PersonalDynamicActivity.class);
            intent.putExtra("userId" , targetUserId);
            parentActivity.startActivity(intent);
        }
    }

    /**
     *  个人中心修改头像
     */
    @android.webkit.JavascriptInterface
    public void changeUserThumb(){
        // The avatar menu appears only when no profile user id is set.
        if (userId == null) {
            parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            new CustomDialog.Builder(parentActivity)
                    .setTitle(R.string.options)
                    .setCancelable(true)
                    .setItems(R.array.optionChangeUser, new CustomDialog.Builder.OnItemClickListener() {

                        @Override
                        public void onItemClick(int index) {
                            // Only the first menu item has an action: picture selection at screen
                            // width with a 0.7 aspect value and face detection off.
                            switch (index){
                                case 0:
                                    Intent intent = new Intent(parentActivity , PictureSelectActivity.class);
                                    int screenWidth = DisplayUtil.getScreenWidth(parentActivity);
                                    intent.putExtra("width" , screenWidth);
                                    intent.putExtra("faceDetection" , false);
                                    intent.putExtra("aspectY" , 0.7f);
                                    intent.putExtra("userPhoto" , false);
                                    parentActivity.startActivity(intent);
                                    break;
                            }
                        }
                    }).create().show();
            }
            });
        }
    }

}
