/*
 * Shows the social feed screen: a header with the current user's name, portrait and cover image,
 * then a paged, pull-to-refresh list of posts, each with its praise and comment rows. User actions
 * go to DynamicPresenter (load a page, praise, comment, change the cover), and the presenter
 * answers through the IDynamicView callbacks, which patch the adapter's list in place and redraw
 * it. pageIndex is shared by onRefresh, updateLoadData and onResume: pulls and resumes hand a page
 * number to the presenter, and only a non-empty appended page advances it. A new cover picture
 * leaves through startActivityForResult and comes back in onActivityResult.
 */
package com.smarthome.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.smarthome.base.BasalAdapter;
import com.smarthome.base.BasalFragment;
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
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.view.activity.CreateDynamicActivity;
import com.smarthome.view.activity.DynamicDetailActivity;
import com.smarthome.view.activity.ImageSelectorActivity;
import com.smarthome.view.activity.PersonalDynamicActivity;
import com.smarthome.widget.SelectPicturePopupWindow;
import com.smarthome.widget.SharePopupWindow;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts both as the presenter's view and as the click, touch and refresh listener for its own
 * widgets, so each handler switches on the view id or the pull direction to tell its sources
 * apart.
 */
public class DynamicFragment extends BasalFragment implements DynamicContract.IDynamicView, View.OnClickListener, View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private ImageView headerOption;

    private SwipeRefreshLayout refreshLayout;
    private ListView xListView;
    private LinearLayout editorLayout;
    private EditText editorInput;
    private TextView sendButton;

    private ImageView headerPortrait;

    private TextView headerNickname;
    private TextView headerSignature;
    private ImageView headerThumbnail;
    private RelativeLayout portraitLayout;

    /**
     * Request code for the camera launch in onClick; onActivityResult matches on it to read the
     * returned bitmap. The gallery picker uses the literal 66 instead.
     */
    private static final int CAMERA_WITH_DATA = 0x101;
    private static final int PHOTO_PICKED_WITH_DATA = 0x102;
    /**
     * Kept in a field so the popup's own button handler can dismiss the popup it belongs to.
     */
    private SelectPicturePopupWindow selectPicturePopupWindow;

    private static DynamicFragment mInstance;

    private List<String> filePaths;

    public final int notifyDataSetChanged = 100;

    private DynamicAdapter dynamicAdapter;
    private DynamicPresenter dynamicPresenter;

    private final int pageSize = 20;
    private List<Dynamic> listDataCache = new ArrayList<>();
    private List<Dynamic> listData = new ArrayList<>();
    /**
     * Number of the last page merged into the list. It is set to 1 after a top pull or a resume,
     * and raised only when an appended page has items.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initViews() {
        // The title and option icon are looked up inside headerLayout, and the input and send
        // button inside editorLayout, rather than from the root view.
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_header_layout);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        headerOption = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.dynamic_refresh_layout);
        xListView = (ListView) rootView.findViewById(R.id.dynamic_list_layout);
        editorLayout = (LinearLayout) rootView.findViewById(R.id.dynamic_editor_layout);
        editorInput = (EditText) editorLayout.findViewById(R.id.editor_input_et);
        sendButton = (TextView) editorLayout.findViewById(R.id.editor_send_tv);
    }

    @Override
    protected void viewOptions() {
        headerTitle.setText("动态");
        // The option icon becomes the entry point for writing a post; onClick handles it under
        // common_header_extra_iv.
        headerOption.setImageResource(R.drawable.icon_camera_photo);
        headerOption.setVisibility(View.VISIBLE);
        headerOption.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);

        // Lets any touch-down on the list close the comment editor and the keyboard (see onTouch).
        xListView.setOnTouchListener(this);
        // Older Android versions accept ListView header views only before setAdapter, so this call
        // stays ahead of it.
        xListView.addHeaderView(getHeadView());
        editorInput.requestFocus();
        // Binds whatever dynamicAdapter holds at this point; the adapter is created in initDatas.
        xListView.setAdapter(dynamicAdapter);

        // Shows the refresh spinner after setup. updateLoadData turns it off once a page arrives.
        // It is posted without delay: a reply landing before a delayed start would leave it
        // spinning.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    protected void initDatas() {
        // The presenter gets this fragment as its view. Its answers come back through
        // updateLocalUser, updateLoadData and the other callbacks, so it must exist before any
        // handler that calls dynamicPresenter runs.
        dynamicPresenter = new DynamicPresenter(getActivity(), this);
        dynamicAdapter = new DynamicAdapter();
        dynamicPresenter.getUserInfo(SystemProperty.currentUserId());
        // Load type 1 means the reply replaces the list (see updateLoadData).
        dynamicPresenter.loadData(1);
    }

    public View getHeadView() {
        // Built once and added above the post rows. Taps on the cover and the portrait go to this
        // fragment's onClick, and the signature line stays hidden.
        View headerView = View.inflate(getActivity(), R.layout.fragment_microweb_headview, null);
        headerPortrait = (ImageView) headerView.findViewById(R.id.head_user_photo);
        portraitLayout = (RelativeLayout) headerView.findViewById(R.id.head_user_photo_layout);
        headerNickname = (TextView) headerView.findViewById(R.id.head_nice_name);
        headerSignature = (TextView) headerView.findViewById(R.id.head_sign);
        headerSignature.setVisibility(View.GONE);
        headerThumbnail = (ImageView) headerView.findViewById(R.id.head_user_thumb);
        headerThumbnail.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        return headerView;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is checked before any extra is read, and a cancelled picker or camera
        // changes nothing.
        if (data == null || resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // The camera is launched without an output location, so it returns a small bitmap
                // under the "data" extra. That bitmap is written to a file so the presenter
                // receives a path, as it does in the gallery case.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    String thumbnailPath = ImageUtil.saveBitmap(bitmap);
                    if (dynamicPresenter != null) {
                        dynamicPresenter.updateThumbnail(thumbnailPath);
                    }
                }
                break;
            
            // Matches the request code passed when ImageSelectorActivity is launched in onClick.
            // Only the first returned path becomes the cover.
            case 66: // 相册
                filePaths = data.getStringArrayListExtra("outputList");
                if (dynamicPresenter != null) {
                    dynamicPresenter.updateThumbnail(filePaths.get(0));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void updateAddPraise(String dynamicId, Dynamic.Comment comment) {
        // Null when no loaded post has this id. Then nothing is changed, but the list is still
        // redrawn.
        Dynamic dynamic = getDynamicById(dynamicId);
        if (dynamic != null) {
            ArrayList<Dynamic.Comment> comments = dynamic.getComment();
            if (comments != null) {
                // Praise entries have type 0 and keep their users as comma-joined ids. If the
                // current user is already among them, for example "12,34" split to [12, 34] with
                // current id 34, the method returns before storing or redrawing. An exception
                // inside, such as from a null id, just skips that entry.
                for (Dynamic.Comment temp : comments) {
                    try {
                        if (temp.getType() == 0) {
                            boolean b = Arrays.asList(temp.getUserId().trim().split(",")).contains(SystemProperty.currentUserId().trim());
                            if (b) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (comments == null) {
                ArrayList<Dynamic.Comment> comments1 = new ArrayList<>();
                dynamic.setComment(comments1);
                comments1.add(comment);
            } else {
                // When the first entry is a praise row, the new liker is merged into its comma
                // lists, for example names "Ann" and "Bob" become "Ann,Bob"; in that branch the
                // incoming comment object is not added to the list. Otherwise the praise goes to
                // the front by copying, clearing and re-adding, so [c1, c2] becomes [praise, c1,
                // c2]. This keeps the praise row at index 0, where initCommentListView draws it as
                // the praise line.
                if (comments.size() > 0) {
                    if ((comments.get(0).getType()) == 0) {
                        comments.get(0).setUserName(comments.get(0).getUserName() + "," + comment.getUserName());
                        comments.get(0).setUserId(comments.get(0).getUserId() + "," + comment.getUserId());
                    } else {
                        ArrayList<Dynamic.Comment> tempcomments = new ArrayList<>();
                        tempcomments.addAll(comments);
                        comments.clear();
                        comments.add(comment);
                        comments.addAll(tempcomments);
                    }
                } else {
                    comments.add(comment);
                }
            }
            // The incoming comment is stored locally in all three branches above, including the
            // merge case.
            DynamicStorage.insertComment(comment);
        }
        dynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAddComment(String dynamicId, Dynamic.Comment comment) {
        Dynamic dynamic = getDynamicById(dynamicId);
        if (dynamic != null) {
            // Plain comments go to the end, after any praise row. A new list is created and set on
            // the post when it had none.
            ArrayList<Dynamic.Comment> comments = dynamic.getComment();
            if (comments == null) {
                comments = new ArrayList<>();
            }
            comments.add(comment);
            dynamic.setComment(comments);
            DynamicStorage.insertComment(comment);
        }
        dynamicAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateEditorLayoutVisible(int visibility) {

    }

    @Override
    public void updateLoadData(int loadType, List<Dynamic> dynamicPageList) {
        // Load type 1 replaces the rows and type 2 appends them. Any other value only redraws.
        switch (loadType) {
            case 1:
                if (dynamicAdapter.getDatas().size() > 0) {
                    dynamicAdapter.getDatas().clear();
                }
                dynamicAdapter.setDatas(dynamicPageList);
                break;
            case 2:
                dynamicAdapter.getDatas().addAll(dynamicPageList);
                // Example: with pageIndex 1, a bottom pull requests page 2. If 20 items come back,
                // pageIndex becomes 2 and the next pull asks for 3. An empty page leaves it at 1,
                // so the next pull asks for page 2 again.
                if (!dynamicPageList.isEmpty()) pageIndex++;
                break;
        }
        dynamicAdapter.notifyDataSetChanged();
        // Ends the spinner started in viewOptions or by a pull gesture.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void updateLocalUser(User user) {
        headerNickname.setText(user.getNickName());
        // A missing photo falls back to the default portrait drawable, and a missing cover falls
        // back to the default thumbnail drawable below.
        if (StringUtil.isEmpty(user.getPhoto())) {
            headerPortrait.setImageResource(R.drawable.icon_default);
        } else {
            ImageFillUtil.setPicassoImage(getActivity(), headerPortrait, user.getPhoto(), 2, 5, 0);
        }

        if (StringUtil.isEmpty(user.getThumb())) {
            ImageFillUtil.setPicassoImage(getActivity(), headerThumbnail, R.drawable.icon_thumbnail_default, 0, 0, 0);
        } else {
            ImageFillUtil.setPicassoImage(getActivity(), headerThumbnail, user.getThumb(), 0, 0, 0);
        }
    }

    @Override
    public void updateLocalThumbnail(String thumbnailUrl) {
        // Called once the presenter has a URL for a newly chosen cover; it replaces the header
        // image without reloading the user.
        ImageFillUtil.setPicassoImage(getActivity(), headerThumbnail, thumbnailUrl, 0, 0, 0);
    }

    @Override
    public void showErrorToast(String errorInfo) {
        // The isAdded check avoids showing a toast when getActivity would return null after the
        // fragment is detached. The spinner is stopped either way, so a failed load does not leave
        // it running.
        if (isAdded()) StringUtil.showToast(getActivity(), errorInfo);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the header cover opens a popup offering camera, gallery or cancel. Each
            // choice first dismisses the popup.
            case R.id.head_user_thumb:
                selectPicturePopupWindow = new SelectPicturePopupWindow(getActivity(), new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.popup_window_take_photo_tv:
                                if (selectPicturePopupWindow.isShowing()) {
                                    selectPicturePopupWindow.dismiss();
                                }
                                Intent toCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(toCameraIntent, CAMERA_WITH_DATA);
                                break;
                            case R.id.popup_window_pick_photo_tv:
                                if (selectPicturePopupWindow.isShowing()) {
                                    selectPicturePopupWindow.dismiss();
                                }
                                Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                                // These extras configure ImageSelectorActivity. Its result comes
                                // back under "outputList" and is read in onActivityResult.
                                intent.putExtra("maxSelectNum", 9);
                                intent.putExtra("selectMode", 2);
                                intent.putExtra("showCamera", true);
                                intent.putExtra("enablePreview", false);
                                intent.putExtra("enableCrop", true);
                                startActivityForResult(intent, 66);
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
                selectPicturePopupWindow.showAtLocation(rootView, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
                break;
            // A tap on the user's own portrait opens the personal feed for the current user id.
            case R.id.head_user_photo_layout:
                Intent intent = new Intent(getActivity(), PersonalDynamicActivity.class);
                intent.putExtra("userId", SystemProperty.currentUserId());
                getActivity().startActivity(intent);
                break;

            // The camera icon in the header opens CreateDynamicActivity. The list reloads on
            // return because onResume fetches page 1.
            case R.id.common_header_extra_iv:
                Intent toCreateDynamicIntent = new Intent();
                toCreateDynamicIntent.setClass(getActivity(),
                        CreateDynamicActivity.class);

                startActivity(toCreateDynamicIntent);
                break;
        }
    }

    /**
     * Scans the adapter's rows one by one and keeps the last match, or returns null when none
     * matches. equals is called on each row's id, so every row's getId must be non-null.
     */
    private Dynamic getDynamicById(String dynamicId) {
        Dynamic dynamic = null;
        List<Dynamic> dynamicList = dynamicAdapter.getDatas();
        for (Dynamic dynamicTemp : dynamicList) {
            if (dynamicTemp.getId().equals(dynamicId)) {
                dynamic = dynamicTemp;
            }
        }
        return dynamic;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        switch (view.getId()) {
            case R.id.dynamic_list_layout:
                // Only ACTION_DOWN is handled. The method returns false, so the ListView still
                // gets the event for scrolling and item clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editorLayout.setVisibility(View.GONE);
                    KeyboardUtil.hideSoftInput(getActivity(), editorInput);
                    result = false;
                }
                break;
        }
        return result;
    }

    /**
     * A pull from the top resets the page to 1 and replaces the list after 2 s. A pull from the
     * bottom asks for the next page and appends it after 3 s; the page advances once that page has
     * items. In both cases the page is handed to the presenter before loadData runs.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                pageIndex = 1;
                dynamicPresenter.setPage(pageIndex);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dynamicPresenter.loadData(1);
                    }
                }, 2000);
                break;
            case BOTTOM:
                dynamicPresenter.setPage(pageIndex + 1);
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
     * Adapter for the post rows. context and layoutInflater are cached from the latest getView
     * call and reused by the popup builders, which are only reached from clicks on rows that are
     * already bound.
     */
    public class DynamicAdapter extends BasalAdapter<Dynamic> {

        private Context context;
        private LayoutInflater layoutInflater;
        private PopupWindow commentPopupWindow;
        private PopupWindow socialPopupWindow;
        private SharePopupWindow sharePopupWindow;

        @Override
        public int getCount() {
            // A null datas list counts as empty.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable when the list is reloaded or a
            // page is appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Refreshed on every call from the parent, which keeps the cached context current for
            // the popups.
            context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
            Dynamic dynamic = datas.get(position);
            ViewHolder holder;
            // Each recycled row is inflated once, and its children are cached in a ViewHolder kept
            // in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_list_dynamic, parent, false);
                holder.portrait = (ImageView) convertView
                        .findViewById(R.id.item_dynamic_portrait_iv);
                holder.username = (TextView) convertView
                        .findViewById(R.id.item_dynamic_username_tv);
                holder.title = (TextView) convertView
                        .findViewById(R.id.item_dynamic_title_tv);
                holder.webLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_dynamic_description_layout);
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.item_dynamic_thumbnail_iv);
                holder.description = (TextView) convertView
                        .findViewById(R.id.item_dynamic_description_tv);
                holder.time = (TextView) convertView
                        .findViewById(R.id.item_dynamic_time_tv);
                holder.option = (ImageView) convertView
                        .findViewById(R.id.item_dynamic_option_iv);
                holder.socialLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_dynamic_list_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // New listeners are made on every bind because a recycled row can now show a different
            // position.
            holder.option.setOnClickListener(new ClickListener(position));
            holder.webLayout.setOnClickListener(new ClickListener(position));
            holder.portrait.setOnClickListener(new ClickListener(position));
            holder.username.setOnClickListener(new ClickListener(position));

            if (TextUtils.isEmpty(dynamic.getUserPhoto())) {
                ImageFillUtil.setPicassoImage(getActivity(), holder.portrait, R.drawable.icon_default, 2, 5, 0);
            } else {
                ImageFillUtil.setPicassoImage(getActivity(), holder.portrait, dynamic.getUserPhoto(), 2, 5, 0);
            }
            holder.username.setText(dynamic.getUserName());
            // The title line shows the description when it has one, otherwise the title. The
            // description line below uses the opposite order, so a post with both shows both
            // texts.
            holder.title.setText(TextUtils.isEmpty(dynamic.getDesc()) ? dynamic.getTitle() : dynamic.getDesc());
            if (TextUtils.isEmpty(dynamic.getThumb())) {
                ImageFillUtil.setPicassoImage(getActivity(), holder.thumbnail, R.drawable.icon_thumbnail_default, 2, 5, 0);
            } else {
                ImageFillUtil.setPicassoImage(getActivity(), holder.thumbnail, dynamic.getThumb(), 2, 5, 0);
            }

            holder.description.setText(TextUtils.isEmpty(dynamic.getTitle()) ? dynamic.getDesc() : dynamic.getTitle());
            holder.time.setText(getTime(dynamic.getCreateTime()));
            // Cleared because a recycled row may still hold the previous post's comment rows.
            holder.socialLayout.removeAllViews();
            if (dynamic.getComment() != null && dynamic.getComment().size() > 0) {
                initCommentListView(holder.socialLayout, dynamic);
            }
            return convertView;
        }

        public class ViewHolder {
            private ImageView portrait;
            private TextView username;
            private TextView title;
            private LinearLayout webLayout;
            private ImageView thumbnail;
            private TextView description;
            private TextView time;
            private ImageView option;
            private LinearLayout socialLayout;
        }

        /**
         * Stores a row position and looks up the post only when clicked. Its switch serves both
         * the row widgets and the praise, comment and share buttons, which showCommentPopupWindow
         * wires with the same index.
         */
        public class ClickListener implements View.OnClickListener {

            private int index;

            public ClickListener(int index) {
                this.index = index;
            }

            @Override
            public void onClick(View v) {
                Dynamic dynamic = datas.get(index);
                switch (v.getId()) {
                    case R.id.item_dynamic_portrait_iv: {
                        Intent intent = new Intent(getActivity(), PersonalDynamicActivity.class);
                        intent.putExtra("userId", dynamic.getUserId());
                        getActivity().startActivity(intent);
                        break;
                    }

                    case R.id.item_dynamic_description_layout:
                        // The detail screen opens only when the post has a URL; otherwise the tap
                        // does nothing.
                        if (!TextUtils.isEmpty(dynamic.getUrl())) {
                            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                            intent.putExtra("weblink", dynamic.getUrl());
                            getActivity().startActivity(intent);
                        }
                        break;

                    case R.id.item_dynamic_option_iv:
                        showCommentPopupWindow(v, index);
                        break;

                    case R.id.popupwindow_praise:
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                        // The result arrives through updateAddPraise, which updates the row.
                        dynamicPresenter.addPraise(dynamic.getId());
                        break;

                    case R.id.popupwindow_comment:
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                        commentPanel(dynamic.getId());
                        break;

                    case R.id.popupwindow_share:
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                        share(dynamic);
                        break;
                }
            }
        }

        /**
         * Opens a small focusable 140×25 dp menu next to a row's option icon. At density 2.0 the
         * width is 280 px and the x offset is -(280 + 20) = -300 px, which puts the menu left of
         * the icon. The y offset of -v.getHeight() lifts it level with the icon.
         */
        private void showCommentPopupWindow(View v, int index) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.micro_popupwindow_praise_comment_share, null);
            TextView praise = (TextView) contentView.findViewById(R.id.popupwindow_praise);
            TextView comment = (TextView) contentView.findViewById(R.id.popupwindow_comment);
            TextView share = (TextView) contentView.findViewById(R.id.popupwindow_share);
            praise.setOnClickListener(new ClickListener(index));
            comment.setOnClickListener(new ClickListener(index));
            share.setOnClickListener(new ClickListener(index));

            int width = DisplayUtil.dip2px(context, 140);
            int height = DisplayUtil.dip2px(context, 25);
            socialPopupWindow = new PopupWindow(contentView,// 内容view
                    width,// 宽
                    height,// 高
                    true // 是否获取焦点
            );
            socialPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
            // The interceptor returns false, so touches reach the popup's buttons as usual.
            socialPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // The field is nulled on dismiss so later checks, such as those in ClickListener, see
            // no open menu.
            socialPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    socialPopupWindow = null;
                }
            });
            // 设置背景资源id 透明
            socialPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            // PopupWindow closes on an outside touch or a back press on older Android versions
            // only when it has a background drawable, which is why one is set just above.
            socialPopupWindow.showAsDropDown(v, -(width + ScreenUtil.dip2px(context, 10)), -(v.getHeight()));
        }

        /**
         * Closes the row menu and wraps the post for SharePopupWindow. A missing URL or title is
         * passed on as an empty string.
         */
        public void share(final Dynamic dynamic) {
            if (socialPopupWindow != null) {
                socialPopupWindow.dismiss();
            }

            SharePopupSupport sharePopupSupport = new SharePopupSupport() {
                @Override
                public Activity getParentContext() {
                    return getActivity();
                }

                @Override
                public String getWebUrl() {

                    return TextUtils.isEmpty(dynamic.getUrl()) ? "" : dynamic.getUrl();
                }

                @Override
                public String getWebTitle() {

                    return TextUtils.isEmpty(dynamic.getTitle()) ? "" : dynamic.getTitle();
                }
            };
            sharePopupWindow = new SharePopupWindow(getActivity(), rootView, sharePopupSupport);

            if (!sharePopupWindow.isShowing()) {
                sharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                sharePopupWindow.update();
            } else {
                sharePopupWindow.dismiss();
            }
        }

        /**
         * Opens a full-width input bar, 40 dp high, at the bottom of the screen for commenting on
         * one post.
         */
        private void commentPanel(final String dynamicId) {
            if (socialPopupWindow != null) {
                socialPopupWindow.dismiss();
            }
            View contentView = layoutInflater
                    .inflate(R.layout.micro_popupwindow_comment, null);
            LinearLayout layout = (LinearLayout) contentView
                    .findViewById(R.id.comment_layout);
            final EditText commentInput = (EditText) contentView
                    .findViewById(R.id.comment_input);
            TextView commentSend = (TextView) contentView
                    .findViewById(R.id.comment_send);
            commentSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is ignored and the panel stays open. Otherwise the presenter
                    // adds the comment, and the new row appears through updateAddComment.
                    if (!TextUtils.isEmpty(commentInput.getText())) {
                        dynamicPresenter.addComment(dynamicId,
                                commentInput.getText().toString());
                        commentPopupWindow.dismiss();
                        commentPopupWindow = null;
                        if (socialPopupWindow != null) {
                            socialPopupWindow.dismiss();
                        }
                    }
                }
            });
            int height = DisplayUtil.dip2px(getActivity(), 40);
            commentPopupWindow = new PopupWindow(contentView,// 内容view
                    LinearLayout.LayoutParams.MATCH_PARENT,// 宽
                    height,// 高
                    true // 是否获取焦点
            );
            // The panel needs the keyboard. SOFT_INPUT_ADJUST_RESIZE lets the window shrink, so
            // the bar sits above the keyboard.
            commentPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            commentPopupWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentPopupWindow.setTouchable(true); // 设置PopupWindow可触摸
            commentPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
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
            // 设置背景资源id
            commentPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            if (rootView != null) {
                // The y offset of 40 here is in raw pixels, not dp.
                commentPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 40); // 设置layout在PopupWindow中显示的位置
            }
        }

        /**
         * Adds one view per comment to the row's social layout. Index 0 with type 0 is drawn as
         * the praise line: an icon and the comma-joined names, with no note. Every other entry
         * shows "name:" followed by its note, so a praise entry at a later index looks like a
         * comment.
         */
        public void initCommentListView(ViewGroup listView, Dynamic dynamic) {
            for (int position = 0; position < dynamic.getComment().size(); position++) {
                Dynamic.Comment tiem = dynamic.getComment().get(position);
                // Inflated fresh on each bind, without recycling; getView clears the container
                // first.
                View convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_microweb_comment_item, null);
                ImageView comment_praise = (ImageView) convertView.findViewById(R.id.comment_praise);
                TextView comment_username = (TextView) convertView.findViewById(R.id.comment_username);
                TextView comment_notte = (TextView) convertView.findViewById(R.id.comment_notte);
                if (position == 0 && tiem.getType() == 0) {
                    comment_praise.setVisibility(View.VISIBLE);
                    comment_notte.setVisibility(View.GONE);
                    comment_username.setText(tiem.getUserName());
                    comment_notte.setText("");
                } else {
                    comment_praise.setVisibility(View.GONE);
                    comment_notte.setVisibility(View.VISIBLE);
                    comment_username.setText(tiem.getUserName() + ":");
                    comment_notte.setText(tiem.getNote());
                }
                listView.addView(convertView);
            }
        }

        /**
         * Turns a millisecond timestamp into whole minutes elapsed. Example: 90 minutes gives dt
         * 90, which falls in the hour branch and yields "1小时前". 45 days gives dt 64800, which is
         * past the 43200-minute month limit, so it yields 64800/1440/30 = 1 month. Months count 30
         * days and years 365. Under one minute, or a timestamp in the future, gives dt <= 0 and
         * "刚刚".
         */
        public String getTime(long time) {
            long currentTime = System.currentTimeMillis();
            long dt = (currentTime - time) / (1000 * 60);
            if (dt <= 0) {
                return "刚刚";
            } else if (dt < 60) {
                return dt + "分钟前";
            } else if (dt < 60 * 24) {
                return dt / 60 + "小时前";
            } else if (dt < 60 * 24 * 30) {
                return dt / 60 / 24 + "天前";
            } else if (dt < 60 * 24 * 365) {
                return dt / 60 / 24 / 30 + "月前";
            } else {
                return dt / 60 / 24 / 365 + "年前";
            }
        }

    }

    @Override
    public void onResume() {
        // Each resume reloads the user header and resets paging to page 1, so coming back from the
        // create, picker or personal feed screens shows fresh data.
        dynamicPresenter.getUserInfo(SystemProperty.currentUserId());
        pageIndex = 1;
        dynamicPresenter.setPage(pageIndex);
        dynamicPresenter.loadData(1);
        super.onResume();
    }
}
