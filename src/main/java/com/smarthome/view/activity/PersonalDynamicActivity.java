/*
 * Shows one user's feed of posts under a header with that user's portrait, nickname, signature and
 * cover thumbnail. The activity asks DynamicPresenter for the user and for pages of posts, and the
 * presenter answers through the IDynamicView callbacks below, which fill the header or change the
 * inner adapter's list and refresh it. Pulling down reloads page 1 and pulling up appends the next
 * page; pageIndex is shared between onRefresh and updateLoadData to track the last page that had
 * rows. The inner adapter draws each row and opens the praise, comment and share popups, passing
 * those actions back to the presenter.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.base.BasalAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.DynamicStorage;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.mvpi.contract.DynamicContract;
import com.smarthome.mvpi.presenter.DynamicPresenter;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.SelectPicturePopupWindow;
import com.smarthome.widget.SharePopupWindow;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the view for the presenter and as the refresh listener, so every result and every pull
 * gesture lands on this one instance and its adapter.
 */
public class PersonalDynamicActivity extends BasalActivity implements View.OnClickListener,
        DynamicContract.IDynamicView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the camera capture, matched again in onActivityResult to tell it apart from
     * the image selector's code.
     */
    private final static int CAMERA_WITH_DATA = 0x101;
    private RelativeLayout headerLayout, backLayout;
    private TextView headerTitle, backText;
    private ImageView headerOption;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set once any load result or error has come back, so the delayed spinner start in viewOptions
     * does not show a spinner that nothing would hide.
     */
    private boolean resultArrived;
    private View rootView;
    private ListView xListView;

    private List<String> filePaths;
    private DynamicPresenter dynamicPresenter;
    private String currentUserId, userId;
    private RelativeLayout headerPortraitLayout;
    private ImageView headerPortrait;
    private TextView headerNickname, headerSignature;
    private ImageView headerThumbnail;
    private PersonalDynamicAdapter personalDynamicAdapter;
    private SelectPicturePopupWindow selectPicturePopupWindow;
    public final int notifyDataSetChanged = 100;
    public final int updateUserInfo = 101;
    private final int pageSize = 20;
    private List<Dynamic> listDataCache = new ArrayList<>();
    private List<Dynamic> listData = new ArrayList<>();
    /**
     * Number of the last page whose rows are in the list; it starts at 1, a top pull resets it to
     * 1, and it rises only when an appended page is not empty.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_dynamic;
    }

    /**
     * The "userId" extra is required here: it is passed to the presenter and later compared in
     * getHeadView, where a missing extra makes equals throw.
     */
    @Override
    protected void initDatas() {
        userId = getIntent().getStringExtra("userId");
        currentUserId = SystemProperty.currentUserId();
        dynamicPresenter = new DynamicPresenter(this, this);
        personalDynamicAdapter = new PersonalDynamicAdapter();
        dynamicPresenter.setUserId(userId);
        // Both requests are answered asynchronously through updateLocalUser and updateLoadData
        // with load type 1, which replaces the adapter's rows.
        dynamicPresenter.getUserInfo(userId);
        dynamicPresenter.loadData(1);
    }

    @Override
    protected void initViews() {
        rootView = findViewById(R.id.personal_root_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.dynamic_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) findViewById(R.id.common_header_title_tv);
        headerOption = (ImageView) findViewById(R.id.common_header_extra_iv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.dynamic_refresh_layout);
        xListView = (ListView) findViewById(R.id.dynamic_list_layout);
    }

    @Override
    protected void viewOptions() {
        backText.setText("返回");
        headerTitle.setText("个人动态");
        backLayout.setVisibility(View.VISIBLE);
        headerOption.setImageResource(R.drawable.icon_camera_photo);
        headerOption.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        headerOption.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);
        // The header is added before the adapter is set, so list positions count the header row
        // while the adapter's own positions do not.
        xListView.addHeaderView(getHeadView());
        xListView.setAdapter(personalDynamicAdapter);
        // The spinner is shown for the first page requested in initDatas. updateLoadData hides it
        // when that page arrives, which can be before this runs, and it is then not started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resultArrived) refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    /**
     * Inflates the header and keeps references to its views so updateLocalUser and
     * updateLocalThumbnail can fill them later without looking them up again.
     */
    public View getHeadView() {
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.fragment_microweb_headview, null);
        headerPortrait = (ImageView) headerView.findViewById(R.id.head_user_photo);
        headerPortraitLayout = (RelativeLayout) headerView.findViewById(R.id.head_user_photo_layout);
        headerPortraitLayout.setOnClickListener(this);
        headerNickname = (TextView) headerView.findViewById(R.id.head_nice_name);
        headerSignature = (TextView) headerView.findViewById(R.id.head_sign);
        headerSignature.setVisibility(View.VISIBLE);
        headerThumbnail = (ImageView) headerView.findViewById(R.id.head_user_thumb);
        // Only the owner may change the cover thumbnail, so the picture picker is wired only when
        // the viewed user is the signed-in user.
        if (userId.equals(currentUserId)) {
            headerThumbnail.setOnClickListener(this);
        }
        return headerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or result code 0 (Activity.RESULT_CANCELED) means the user backed out, so
        // nothing is uploaded.
        if (data == null || resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // A capture intent started without an output location returns a small bitmap in
                // the "data" extra; it is written to a file first because the presenter takes a
                // file path.
                Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                if (photo != null) {
                    String filePath = ImageUtil.saveBitmap(photo);
                    if (dynamicPresenter != null) {
                        dynamicPresenter.updateThumbnail(filePath);
                    }
                }
                break;
            // Request code used when the image selector is started; the selector may return
            // several paths, but only the first one becomes the thumbnail.
            case 0x42:
                filePaths = data.getStringArrayListExtra("outputList");
                if (dynamicPresenter != null) {
                    dynamicPresenter.updateThumbnail(filePaths.get(0));
                }
                break;
        }
    }

    /**
     * Handles clicks from the title bar and the header; row and popup clicks go through the
     * adapter's ClickListener instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
            case R.id.common_header_extra_iv:
                Intent toCreateDynamicIntent = new Intent();
                toCreateDynamicIntent.setClass(this, CreateDynamicActivity.class);
                startActivity(toCreateDynamicIntent);
                break;
            // Opens the profile of the user whose feed is shown, not of the signed-in user.
            case R.id.head_user_photo_layout:
                Intent toPersonalIntent = new Intent();
                toPersonalIntent.setClass(this, PersonalActivity.class);
                toPersonalIntent.putExtra("userId", userId);
                startActivity(toPersonalIntent);
                break;
            // A new picker popup is built on each tap; its three buttons each dismiss it first,
            // then start the camera, start the selector, or just close.
            case R.id.head_user_thumb:
                selectPicturePopupWindow = new SelectPicturePopupWindow(getContext(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.popup_window_take_photo_tv:
                                if (selectPicturePopupWindow.isShowing()) {
                                    selectPicturePopupWindow.dismiss();
                                }
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(takePictureIntent, CAMERA_WITH_DATA);
                                break;
                            case R.id.popup_window_pick_photo_tv:
                                if (selectPicturePopupWindow.isShowing()) {
                                    selectPicturePopupWindow.dismiss();
                                }
                                // The selector is asked for up to 9 images with cropping turned on
                                // and the in-app camera shown, and its results come back under
                                // request code 0x42.
                                Intent intent = new Intent(getContext(), ImageSelectorActivity.class);
                                intent.putExtra("maxSelectNum", 9);
                                intent.putExtra("selectMode", 2);
                                intent.putExtra("showCamera", true);
                                intent.putExtra("enablePreview", false);
                                intent.putExtra("enableCrop", true);
                                startActivityForResult(intent, 0x42);
                                break;
                            case R.id.popup_window_cancel_tv:
                                if (selectPicturePopupWindow.isShowing()) {
                                    selectPicturePopupWindow.dismiss();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                selectPicturePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    /**
     * Scans the adapter's current rows without stopping at the first match, so if two rows share
     * an id the later one is returned; null means the post is not loaded.
     */
    private Dynamic getDynamicById(String dynamicId) {
        Dynamic dynamic = null;
        List<Dynamic> dynamicList = personalDynamicAdapter.getDatas();
        for (Dynamic dynamicTemp : dynamicList) {
            if (dynamicTemp.getId().equals(dynamicId)) {
                dynamic = dynamicTemp;
            }
        }
        return dynamic;
    }

    /**
     * Adds a praise to a loaded post unless the signed-in user already appears in a praise entry,
     * then stores it and redraws. Praises are merged into the first comment when that comment is
     * of type 0; otherwise the new praise is put in front so it becomes that first entry.
     */
    @Override
    public void updateAddPraise(String dynamicId, Dynamic.Comment comment) {
        Dynamic miniWebPage = getDynamicById(dynamicId);
        if (miniWebPage != null) {
            ArrayList<Dynamic.Comment> comments = miniWebPage.getComment();
            if (comments != null) {
                for (Dynamic.Comment temp : comments) {
                    try {
                        if (temp.getType() == 0) {
                            // A praise entry holds its user ids as one comma-separated string, so
                            // the signed-in user's id is looked up in the split list; any
                            // exception while reading an entry is ignored and the scan goes on.
                            boolean b = Arrays.asList(temp.getUserId().trim().split(",")).contains(SystemProperty.currentUserId().trim());
                            if (b) {
                                // Returning here also skips storage and the adapter refresh,
                                // because nothing changed.
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // A post with no comment list gets a new list holding just this praise.
            if (comments == null) {
                ArrayList<Dynamic.Comment> comments1 = new ArrayList<Dynamic.Comment>();
                miniWebPage.setComment(comments1);
                comments1.add(comment);
            } else {
                if (comments.size() > 0) {
                    if (comments.get(0).getType() == 0) {
                        // Names and ids are joined with commas in the same order, for example ids
                        // "a,b" plus "c" become "a,b,c", which keeps the two strings aligned by
                        // position.
                        comments.get(0).setUserName(comments.get(0).getUserName() + "," + comment.getUserName());
                        comments.get(0).setUserId(comments.get(0).getUserId() + "," + comment.getUserId());
                    } else {
                        // The existing entries are copied aside and put back after the praise,
                        // which moves the praise to index 0 where initCommentListView draws it as
                        // the praise row.
                        ArrayList<Dynamic.Comment> tempcomments = new ArrayList<Dynamic.Comment>();
                        tempcomments.addAll(comments);
                        comments.clear();
                        comments.add(comment);
                        comments.addAll(tempcomments);
                    }
                } else {
                    comments.add(comment);
                }
            }
            // The praise is stored as given, not as the merged entry shown in the list.
            DynamicStorage.insertComment(comment);
        }
        // Runs even when the post is not found, which is harmless because the rows are unchanged.
        personalDynamicAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a text comment to the end of a loaded post's comment list, creating the list when
     * needed, stores it and redraws.
     */
    @Override
    public void updateAddComment(String dynamicId, Dynamic.Comment comment) {
        Dynamic miniWebPage = getDynamicById(dynamicId);
        if (miniWebPage != null) {
            ArrayList<Dynamic.Comment> comments = miniWebPage.getComment();
            if (comments == null)
                comments = new ArrayList<Dynamic.Comment>();
            comments.add(comment);
            miniWebPage.setComment(comments);
            DynamicStorage.insertComment(comment);
        }
        personalDynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateEditorLayoutVisible(int visibility) {

    }

    /**
     * Type 1 replaces all rows with the new page; type 2 appends to the rows already shown.
     */
    @Override
    public void updateLoadData(int loadType, List<Dynamic> dynamicPageList) {
        switch (loadType) {
            case 1:
                // The old rows are cleared before setDatas so the replaced list does not keep
                // stale entries.
                if (personalDynamicAdapter.getDatas().size() > 0)
                    personalDynamicAdapter.getDatas().clear();
                personalDynamicAdapter.setDatas(dynamicPageList);
                break;
            case 2:
                personalDynamicAdapter.getDatas().addAll(dynamicPageList);
                // An empty appended page leaves pageIndex unchanged, so the next bottom pull asks
                // for the same page number again; for example after page 3, an empty page 4 means
                // the next request is for 4 again.
                if (!dynamicPageList.isEmpty()) pageIndex++;
                break;
        }
        personalDynamicAdapter.notifyDataSetChanged();
        resultArrived = true;
        // This also ends the spinner started after setup and any spinner started by a pull
        // gesture.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * Fills the header from the loaded user, with a fixed fallback text for an empty signature and
     * default images for an empty portrait or thumbnail.
     */
    @Override
    public void updateLocalUser(User user) {
        headerNickname.setText(user.nickName);
        if (!TextUtils.isEmpty(user.getSign()))
            headerSignature.setText(user.getSign());
        else
            headerSignature.setText("这家伙很懒，什么也没留下！");
        if (!TextUtils.isEmpty(user.getPhoto())) {
            // The portrait and the thumbnail are loaded with different trailing arguments,
            // matching the row portrait and row thumbnail calls in getView.
            ImageFillUtil.setPicassoImage(getContext(), headerPortrait, user.getPhoto(), 2, 5, 0);
        } else {
            ImageFillUtil.setPicassoImage(getContext(), headerPortrait, R.drawable.icon_default, 2, 5, 0);
        }
        if (!TextUtils.isEmpty(user.getThumb())) {
            ImageFillUtil.setPicassoImage(getContext(), headerThumbnail, user.thumb, 0, 0, 0);
        } else {
            ImageFillUtil.setPicassoImage(getContext(), headerThumbnail, R.drawable.icon_thumbnail_default, 0, 0, 0);
        }
    }

    /**
     * Called after the presenter has uploaded a new thumbnail, so only the header image changes.
     */
    @Override
    public void updateLocalThumbnail(String thumbnailUrl) {
        ImageFillUtil.setPicassoImage(this, headerThumbnail, thumbnailUrl, 0, 0, 0);
    }

    /**
     * Errors end loading too: the flag and the spinner are handled like a successful result so a
     * failed load does not leave the spinner running.
     */
    @Override
    public void showErrorToast(String errorInfo) {
        StringUtil.showToast(getContext(), errorInfo);
        resultArrived = true;
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * The page number is set on the presenter before the delayed load, so the load reads the
     * updated page. A top pull resets to page 1 and replaces the rows. A bottom pull asks for the
     * next page, for example 4 after 3, appends it, and advances only once that page has rows.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                pageIndex = 1;
                dynamicPresenter.setPage(pageIndex);
                // The reload is posted with a 2000 ms delay, so the spinner stays up at least that
                // long before page 1 is asked for.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dynamicPresenter.loadData(1);
                    }
                }, 2000);
                break;
            case BOTTOM:
                dynamicPresenter.setPage(pageIndex + 1);
                // The bottom load waits 3000 ms and uses load type 2, which makes updateLoadData
                // append and possibly advance pageIndex.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dynamicPresenter.loadData(2);
                    }
                }, 3000);
                break;
        }
    }

    /**
     * Draws one row per post and owns the popups a row can open; the popup fields are cleared by
     * their dismiss listeners, so a null field means no popup of that kind is open.
     */
    public class PersonalDynamicAdapter extends BasalAdapter<Dynamic> {
        private LayoutInflater layoutInflater;
        private PopupWindow socialPopupWindow;
        private PopupWindow commentPopupWindow;
        private SharePopupWindow sharePopupWindow;
        private Context context;

        @Override
        public int getCount() {
            // The row list may be null before the first page is set, and a count of zero keeps the
            // list from asking for rows.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used and changes whenever the list is
            // reordered or refreshed.
            return position;
        }

        /**
         * Rows are built with the view-holder pattern, so a recycled view keeps its old content,
         * and every field, listener and comment child is set again here on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The context is saved for ClickListener, which starts activities from it.
            context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
            Dynamic item = datas.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_list_dynamic, null);
                holder.portrait = (ImageView) convertView.findViewById(R.id.item_dynamic_portrait_iv);
                holder.username = (TextView) convertView.findViewById(R.id.item_dynamic_username_tv);
                holder.title = (TextView) convertView.findViewById(R.id.item_dynamic_title_tv);
                holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_dynamic_description_layout);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_dynamic_thumbnail_iv);
                holder.description = (TextView) convertView.findViewById(R.id.item_dynamic_description_tv);
                holder.time = (TextView) convertView.findViewById(R.id.item_dynamic_time_tv);
                holder.option = (ImageView) convertView.findViewById(R.id.item_dynamic_option_iv);
                holder.commentList = (LinearLayout) convertView.findViewById(R.id.item_dynamic_list_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (TextUtils.isEmpty(item.getUserPhoto())) {
                ImageFillUtil.setPicassoImage(PersonalDynamicActivity.this, holder.portrait, R.drawable.icon_default, 2, 5, 0);
            } else {
                ImageFillUtil.setPicassoImage(PersonalDynamicActivity.this, holder.portrait, item.getUserPhoto(), 2, 5, 0);
            }
            // New listeners are bound on each call because a recycled view may now show a
            // different position.
            holder.portrait.setOnClickListener(new ClickListener(position));
            holder.option.setOnClickListener(new ClickListener(position));
            holder.shareLayout.setOnClickListener(new ClickListener(position));
            holder.username.setText(item.getUserName());
            holder.title.setText(item.getDesc() == null ? "" : item.getDesc().trim());
            if (TextUtils.isEmpty(item.getThumb())) {
                ImageFillUtil.setPicassoImage(PersonalDynamicActivity.this, holder.thumbnail, R.drawable.icon_thumbnail_default, 0, 0, 0);
            } else {
                ImageFillUtil.setPicassoImage(PersonalDynamicActivity.this, holder.thumbnail, item.getThumb(), 0, 0, 0);
            }
            holder.description.setText(item.getTitle());
            holder.time.setText(getTime(item.getCreateTime()));
            // Comment rows are added as child views, so old children from a recycled view must be
            // removed before the current post's comments are added.
            holder.commentList.removeAllViews();
            if (item.getComment() != null && item.getComment().size() > 0) {
                initCommentListView(holder.commentList, item);
            }
            return convertView;
        }

        /**
         * Shows a small praise, comment and share menu beside a row's option icon; all three
         * buttons use ClickListener with the row's index, which routes them by view id.
         */
        private void showSocialPopupWindow(View view, final int index) {
            View contentView = LayoutInflater.from(PersonalDynamicActivity.this).inflate(R.layout.micro_popupwindow_praise_comment_share, null);
            TextView praise = (TextView) contentView.findViewById(R.id.popupwindow_praise);
            TextView comment = (TextView) contentView.findViewById(R.id.popupwindow_comment);
            TextView share = (TextView) contentView.findViewById(R.id.popupwindow_share);
            praise.setOnClickListener(new ClickListener(index));
            comment.setOnClickListener(new ClickListener(index));
            share.setOnClickListener(new ClickListener(index));
            // The menu is 140 by 30 dp, converted to pixels so its size is the same across screen
            // densities.
            int width = DisplayUtil.dip2px(PersonalDynamicActivity.this, 140);
            int height = DisplayUtil.dip2px(PersonalDynamicActivity.this, 30);
            // The popup is focusable, so a touch outside closes it and runs the dismiss listener
            // that clears the field.
            socialPopupWindow = new PopupWindow(contentView, width, height, true);
            socialPopupWindow.setTouchable(true);
            socialPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            socialPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    socialPopupWindow = null;
                }
            });
            socialPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            // The offsets place the menu to the left of the anchor at the anchor's height: with a
            // 420 px width and a 48 px tall icon, the menu is shifted by -468 px across and -48 px
            // up from the drop-down position.
            socialPopupWindow.showAsDropDown(view, -(view.getHeight() + width), -view.getHeight());
        }

        /**
         * Closes the row menu and opens the share sheet for the post, which shares the post's url
         * and title.
         */
        public void share(Dynamic miniWebPage) {
            if (miniWebPage != null) {
                if (socialPopupWindow != null) {
                    socialPopupWindow.dismiss();
                }
                SharePopupSupport sharePopupSupport = new SharePopupSupport() {

                    @Override
                    public Activity getParentContext() {
                        return PersonalDynamicActivity.this;
                    }

                    @Override
                    public String getWebUrl() {
                        // Empty or null values are passed on as empty strings, so the share sheet
                        // always gets a non-null url and title.
                        return TextUtils.isEmpty(miniWebPage.getUrl()) ? "" : miniWebPage.getUrl();
                    }

                    @Override
                    public String getWebTitle() {
                        return TextUtils.isEmpty(miniWebPage.getTitle()) ? "" : miniWebPage.getTitle();
                    }
                };
                sharePopupWindow = new SharePopupWindow(PersonalDynamicActivity.this, backLayout, sharePopupSupport);
                if (sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                } else {
                    // The sheet is placed at the bottom of the window through backLayout, which is
                    // used only to get a window token.
                    sharePopupWindow.showAtLocation(backLayout, Gravity.BOTTOM, 0, 0);
                    sharePopupWindow.update();
                }
            }
        }

        /**
         * Opens a one-line input panel along the bottom; sending passes the trimmed text for the
         * given post to the presenter, and the result comes back through updateAddComment.
         */
        private void commentPanel(final String dynamicId) {
            View contentView = LayoutInflater.from(PersonalDynamicActivity.this).inflate(R.layout.micro_popupwindow_comment, null);
            LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.comment_layout);
            final EditText commentInput = (EditText) contentView.findViewById(R.id.comment_input);
            TextView commentSend = (TextView) contentView.findViewById(R.id.comment_send);
            commentSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dynamicPresenter.addComment(dynamicId, commentInput.getText().toString().trim());
                    // The comment panel and then the row menu are closed after sending, so the
                    // send flow ends with no popup left open.
                    commentPopupWindow.dismiss();
                    commentPopupWindow = null;
                    if (socialPopupWindow != null) {
                        socialPopupWindow.dismiss();
                    }
                }
            });
            int height = DisplayUtil.dip2px(PersonalDynamicActivity.this, 40);
            commentPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    height, true);
            // These modes let the soft keyboard open for the input and resize the window so the
            // panel stays visible above it.
            commentPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            commentPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentPopupWindow.setTouchable(true);
            commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            commentPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    commentPopupWindow = null;
                }
            });
            commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

            // The panel is shown only when the title bar exists, since backLayout is the anchor
            // that supplies the window.
            if (backLayout != null) {
                commentPopupWindow.showAtLocation(backLayout, Gravity.BOTTOM, 0, 0);
            }

        }

        /**
         * Adds one child view per comment to the row's comment area; the caller only calls this
         * when the list is non-empty.
         */
        public void initCommentListView(ViewGroup listView, Dynamic miniWebPage) {
            for (int position = 0; position < miniWebPage.getComment().size(); position++) {
                Dynamic.Comment tiem = miniWebPage.getComment().get(position);
                View convertView = getLayoutInflater()
                        .inflate(R.layout.fragment_microweb_comment_item, null);
                ImageView comment_praise = (ImageView) convertView
                        .findViewById(R.id.comment_praise);
                TextView comment_username = (TextView) convertView
                        .findViewById(R.id.comment_username);
                TextView comment_notte = (TextView) convertView
                        .findViewById(R.id.comment_notte);

                // Only index 0 can be a praise row, because updateAddPraise keeps praises merged
                // into that first entry; its joined names are shown with the praise icon and no
                // note.
                if (position == 0 && tiem.getType() == 0) {
                    comment_praise.setVisibility(View.VISIBLE);
                    comment_notte.setVisibility(View.GONE);
                    comment_username.setText(tiem.getUserName());
                    comment_notte.setText("");
                } else {
                    comment_praise.setVisibility(View.GONE);
                    comment_notte.setVisibility(View.VISIBLE);
                    // Ordinary comments show "name:" followed by the comment text.
                    comment_username.setText(tiem.getUserName() + ":");
                    comment_notte.setText(tiem.getNote());
                }
                listView.addView(convertView);
            }
        }

        /**
         * Holds a row's child views so a recycled row does not look them up again.
         */
        public class ViewHolder {
            private ImageView portrait;
            private TextView username;
            private TextView title;
            private LinearLayout shareLayout;
            private ImageView thumbnail;
            private TextView description;
            private TextView time;
            private ImageView option;
            private LinearLayout commentList;
        }

        /**
         * Turns a creation time in milliseconds into an age label using whole units and rounding
         * down. The cutoffs are 60 seconds, 60 minutes, 1440 minutes (one day), 43200 minutes (30
         * days) and 525600 minutes (365 days).
         */
        public String getTime(long time) {
            String result = "";
            long currentTime = System.currentTimeMillis();
            // A time in the future gives a negative age, which falls under 60 and gets the first
            // label.
            long tiems = (currentTime - time) / 1000;
            if (tiems < 60) {
                result = "刚刚";
            } else {
                long minute = tiems / 60;
                if (minute < 60) {
                    result = minute + "分钟前";
                } else {
                    //小于一天
                    if (minute < 1440) {
                        // For example 90 minutes ago gives 90 / 60 = 1 hour.
                        result = minute / 60 + "小时前";
                    } else {
                        if (minute < 43200) {
                            // For example 3 days ago is 4320 minutes, and 4320 / 1440 = 3 days.
                            result = minute / 1440 + "天前";
                        } else {
                            if (minute < 525600) {
                                // Months are counted as 30 days, so 45 days ago (64800 minutes)
                                // shows 1 month.
                                result = minute / 43200 + "月前";
                            } else {
                                result = minute / 525600 + "年前";
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * One listener type serves the row's portrait, option icon and content area, and the
         * menu's three buttons, with behavior chosen by the clicked view's id.
         */
        public class ClickListener implements View.OnClickListener {
            public int index;

            public ClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                // The post is read at click time by the index saved when the listener was made, so
                // it reflects the list as it is at the moment of the click.
                Dynamic miniWebPage = (Dynamic) datas.get(index);
                switch (v.getId()) {
                    case R.id.item_dynamic_portrait_iv:
                        Intent toPersonalIntent = new Intent();
                        toPersonalIntent.setClass(context, PersonalActivity.class);
                        toPersonalIntent.putExtra("userId", miniWebPage.getUserId());
                        context.startActivity(toPersonalIntent);
                        break;
                    case R.id.item_dynamic_option_iv:
                        showSocialPopupWindow(v, index);
                        break;
                    case R.id.item_dynamic_description_layout:
                        // A post without a url opens nothing when its content area is tapped.
                        if (!TextUtils.isEmpty(miniWebPage.getUrl())) {
                            Intent intent = new Intent(context, DynamicDetailActivity.class);
                            intent.putExtra("weblink", miniWebPage.getUrl());
                            context.startActivity(intent);
                        }
                        break;
                    case R.id.popupwindow_praise:
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                        // The menu is closed first; the presenter's answer arrives in
                        // updateAddPraise, which skips posts the signed-in user has already
                        // praised.
                        dynamicPresenter.addPraise(miniWebPage.getId());
                        break;
                    case R.id.popupwindow_comment:
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                        commentPanel(miniWebPage.getId());
                        break;
                    case R.id.popupwindow_share:
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                        share(miniWebPage);
                        break;
                }
            }
        }
    }
}
