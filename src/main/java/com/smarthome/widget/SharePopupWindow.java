/*
 * Bottom popup that lists share targets in a grid, filled from SharePlatformUtil through
 * SharePlatformAdapter. A tapped item is matched on its display name. The WeChat and QQ entries
 * check that the client app is installed, close the popup and pass a web-page share to the
 * ShareManager singleton. That share is built from the SharePopupSupport's title and URL. When the
 * client is missing, the popup only closes and shows a toast.
 */
package com.smarthome.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.smarthome.adapter.SharePlatformAdapter;
import com.smarthome.data.bean.SharePlatform;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.manager.ShareManager;
import com.smarthome.util.AppUtil;
import com.smarthome.util.SharePlatformUtil;

import java.util.List;

/**
 * 分享PopupWindow；
 */
public class SharePopupWindow extends PopupWindow implements
        AdapterView.OnItemClickListener {

    private Context context;

    private SharePlatformAdapter sharePlatformAdapter;

    private GridView gridView;

    private SharePopupSupport sharePopupSupport;

    private ShareManager shareManager;


    @SuppressWarnings("deprecation")
    public SharePopupWindow(Context context, View parent, SharePopupSupport SharePopupSupport) {
        // Inflated with no parent, so the size set by setWidth and setHeight below governs the
        // popup rather than the layout root's own params.
        View view = View.inflate(context, R.layout.layout_share_popup_window, null);

        this.context = context;
        this.sharePopupSupport = SharePopupSupport;

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_menu_bottombar);
        // A background drawable, here fully transparent, is set together with setOutsideTouchable
        // so that touches outside the window close it.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        // Item taps are handled by the grid inside this view, so this listener sees only touches
        // on the rest of the content, and it dismisses on the first event of any kind, even
        // ACTION_DOWN.
        this.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        sharePlatformAdapter = new SharePlatformAdapter();
        List<SharePlatform> sharePlatformList = SharePlatformUtil.getSharePlatformList(context);
        sharePlatformAdapter.setSharePlatformList(sharePlatformList);
        gridView = (GridView) view.findViewById(R.id.share_platform_list_gv);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(sharePlatformAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        SharePlatform sharePlatform = (SharePlatform) sharePlatformAdapter.getItem(position);
        // Matching is on the display names that SharePlatformUtil supplies, so any other name
        // falls through with no action and the popup stays open.
        switch (sharePlatform.getPlatformName()) {
            case "微信好友":
                if (AppUtil.isWeChatAvilible(context)) {
                    dismiss();
                    shareManager = ShareManager.getInstance(sharePopupSupport.getParentContext());
                    // The last argument picks the WeChat destination: 0 for the friend entry here,
                    // 1 for the moments entry below; the instance is fetched with the support's
                    // parent context, not the popup's.
                    shareManager.shareByWeixin(shareManager.new ShareContentWebpage(sharePopupSupport.getWebTitle(), sharePopupSupport.getWebTitle(), sharePopupSupport.getWebUrl(), -1), 0);
                } else {
                    dismiss();
                    Toast.makeText(context, "您还没有安装微信！", Toast.LENGTH_SHORT).show();
                }
                break;
            case "朋友圈":
                if (AppUtil.isWeChatAvilible(context)) {
                    dismiss();
                    shareManager = ShareManager.getInstance(sharePopupSupport.getParentContext());
                    shareManager.shareByWeixin(shareManager.new ShareContentWebpage(sharePopupSupport.getWebTitle(), sharePopupSupport.getWebTitle(), sharePopupSupport.getWebUrl(), -1), 1);
                } else {
                    dismiss();
                    Toast.makeText(context, "您还没有安装微信！", Toast.LENGTH_SHORT).show();
                }
                break;
            case "QQ好友":
                if (AppUtil.isQQClientAvailable(context)) {
                    dismiss();
                    shareManager = ShareManager.getInstance(sharePopupSupport.getParentContext());
                    shareManager.shareQq(shareManager.new ShareContentWebpage(sharePopupSupport.getWebTitle(), sharePopupSupport.getWebTitle(), sharePopupSupport.getWebUrl(), -1), sharePopupSupport.getParentContext());
                } else {
                    dismiss();
                    Toast.makeText(context, "您还没有安装QQ！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
