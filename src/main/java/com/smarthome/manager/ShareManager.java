/*
 * Shares a webpage as plain text through the system send intent, aimed at a fixed WeChat screen or
 * at the first installed QQ-family app. getInstance keeps one shared object and swaps in a weakly
 * held context on each call, so shareByWeixin uses whichever context was passed last. shareQq
 * takes its activity directly. Both build the same intent and launch it through start.
 */
package com.smarthome.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

/**
 * 分享网页到微信好友、微信朋友圈和QQ。
 * 不用各家的SDK：把链接和标题交给已安装应用自己的分享界面（系统的ACTION_SEND）。
 */
public class ShareManager {

    /**
     * shareByWeixin 的场景：0 微信好友，1 朋友圈
     */
    public static final int WEIXIN_SHARE_WAY_TIMELINE = 1;

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String WEIXIN_SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WEIXIN_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim", "com.tencent.qqlite"};

    private static ShareManager instance;

    private WeakReference<Context> context;

    private ShareManager() {
    }

    /**
     * 只有一个实例，每次取用时换成当前分享的界面，不留住已关闭的界面
     */
    public static ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager();
        }
        // A weak reference lets a closed activity be garbage-collected; shareByWeixin then finds
        // null and does nothing.
        instance.context = new WeakReference<>(context);
        return instance;
    }

    /**
     * 网页分享内容：标题、描述和链接（缩略图资源不随系统分享发出）
     */
    public class ShareContentWebpage {
        private String title;
        private String content;
        private String url;

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            this.title = title;
            this.content = content;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 分享到微信
     *
     * @param shareContent 网页内容
     * @param shareType    0 微信好友，1 朋友圈
     */
    public void shareByWeixin(ShareContentWebpage shareContent, int shareType) {
        Intent intent = buildIntent(shareContent);
        intent.setComponent(new ComponentName(WEIXIN_PACKAGE,
                shareType == WEIXIN_SHARE_WAY_TIMELINE ? WEIXIN_TIMELINE_UI : WEIXIN_SESSION_UI));
        Context current = context.get();
        // If the context has already been collected, the share is dropped silently.
        if (current == null) {
            return;
        }
        start(current, intent);
    }

    /**
     * 分享到QQ好友，用已安装的QQ（或TIM、QQ轻聊版）
     */
    public void shareQq(ShareContentWebpage shareContent, Activity activity) {
        Intent intent = buildIntent(shareContent);
        PackageManager packageManager = activity.getPackageManager();
        // Tries the packages in order and stops at the first installed one. If none is found, no
        // package is set, and the system picks among every app that accepts text.
        for (String packageName : QQ_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                intent.setPackage(packageName);
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // 没装就试下一个
            }
        }
        start(activity, intent);
    }

    /**
     * 正文是描述加链接，主题是标题
     */
    private Intent buildIntent(ShareContentWebpage shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        intent.putExtra(Intent.EXTRA_TITLE, shareContent.getTitle());
        // For example, content "Hi" and url "U" give "Hi", a new line, then "U"; a null content
        // appears as the word null.
        intent.putExtra(Intent.EXTRA_TEXT, shareContent.getContent() + "\n" + shareContent.getUrl());
        return intent;
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
