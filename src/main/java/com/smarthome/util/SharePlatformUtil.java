/*
 * Builds a new list of three share targets in a fixed order. Each target is an icon resource and a
 * label read from string resources through the context.
 */
package com.smarthome.util;

import android.content.Context;

import com.smarthome.data.bean.SharePlatform;
import com.smarthome.im99.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享平台列表：微信好友、朋友圈、QQ好友。
 * SharePopupWindow matches a tapped platform by these names.
 */
public class SharePlatformUtil {

    public static List<SharePlatform> getSharePlatformList(Context context) {
        // A fresh list is built on every call, so changes a caller makes never reach other
        // callers.
        List<SharePlatform> sharePlatformList = new ArrayList<SharePlatform>();
        sharePlatformList.add(new SharePlatform(R.drawable.share_wechat, context.getString(R.string.apps_share_wechat)));
        sharePlatformList.add(new SharePlatform(R.drawable.share_moments, context.getString(R.string.apps_share_moments)));
        sharePlatformList.add(new SharePlatform(R.drawable.share_qq, context.getString(R.string.apps_share_qq)));
        return sharePlatformList;
    }
}
