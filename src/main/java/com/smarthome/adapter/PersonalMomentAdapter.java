/*
 * Feeds a RecyclerView with one user's moments: adapter position 0 is a header showing the user's
 * cover, portrait, name and signature, and each later position maps to datas at position minus
 * HEAD_VIEW_SIZE. getItemViewType turns each moment's type string into a view type,
 * onCreateViewHolder inflates a header, empty-state or moment row for it, and onBindViewHolder
 * fills that row and wires its click handlers. Deleting, praising and commenting are handed to the
 * MomentPresenter, so these actions do nothing until setMomentPresenter has been called, and
 * setUser must run before the header is bound. When datas is empty the list shows the header plus
 * one empty-state row stretched to fill the remaining screen height.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarthome.base.BaseRecyclerViewAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ActionItem;
import com.smarthome.data.item.CommentConfig;
import com.smarthome.data.item.CommentItem;
import com.smarthome.data.item.MomentItem;
import com.smarthome.data.item.PraiseItem;
import com.smarthome.data.result.LoginResult;
import com.smarthome.im99.R;
import com.smarthome.mvpi.presenter.MomentPresenter;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.util.UrlUtil;
import com.smarthome.view.activity.MomentImagePreviewActivity;
import com.smarthome.view.activity.PersonalMomentActivity;
import com.smarthome.widget.CommentListView;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.ExpandTextView;
import com.smarthome.widget.MomentVideoView;
import com.smarthome.widget.MultiImageView;
import com.smarthome.widget.PraiseListView;
import com.smarthome.widget.SocialPopupWindow;

import java.util.List;

/**
 * Description : 说说列表适配器
 */

public class PersonalMomentAdapter extends BaseRecyclerViewAdapter<MomentItem>{

    /**
     * Taken from the parent view in onCreateViewHolder, not from the constructor, so it stays null
     * until the first holder is created; getItemViewType branches on that null state.
     */
    private Context context;
    private User user;//用户信息
    /**
     * Read once in the constructor; its user's nickName is sent as the commenter name, so it must
     * be non-null by the time a comment or reply is started.
     */
    private LoginResult loginResponse;
    private LayoutInflater layoutInflater;
    /**
     * Shared by every bind and overwritten each time; click handlers copy it into a final local
     * rather than reading this field when clicked.
     */
    private int momentPosition;
    /**
     * Assigned by HeaderViewHolder's constructor and again on bind; the empty-state row reads the
     * height of its root layout.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * Refers to the holder bound most recently, replaced on every moment bind.
     */
    private MomentViewHolder momentViewHolder;
    private NoneContentViewHolder noneContentViewHolder;
    private MomentPresenter momentPresenter;
    /**
     * Last computed view type; it starts at 0, which equals TYPE_HEAD, and is returned unchanged
     * for non-header positions while context is null.
     */
    private int itemType;
    /**
     * Position reported by the last video row whose play button was pressed; stays -1 until one
     * is.
     */
    public int currentPlayIndex = -1;

    /**
     * Compared against moment and praise owners to show the delete button and to find the user's
     * own praise.
     */
    private String currentUserId;

    /**
     * View type codes returned by getItemViewType; TYPE_DEFAULT rows use the moment layout with no
     * type-specific part inflated.
     */
    public static final int TYPE_DEFAULT = -1;//默认界面
    public static final int TYPE_HEAD = 0;//显示用户信息界面
    public static final int TYPE_URL = 1;//显示URL网址界面
    public static final int TYPE_IMAGE = 2;//显示图片界面
    public static final int TYPE_VIDEO = 3;//显示视频界面
    public static final int TYPE_NONE = 4;//无内容界面
    /**
     * Rows ahead of the first moment: adapter position p shows datas index p - HEAD_VIEW_SIZE, so
     * position 3 shows index 2.
     */
    public static final int HEAD_VIEW_SIZE = 1;

    /**
     * Called from NoneContentViewHolder's constructor, so the adapter keeps the latest empty-state
     * holder.
     */
    public void setNoneContentViewHolder(NoneContentViewHolder noneContentViewHolder) {
        this.noneContentViewHolder = noneContentViewHolder;
    }

    public void setHeaderViewHolder(HeaderViewHolder headerViewHolder) {
        this.headerViewHolder = headerViewHolder;
    }

    /**
     * Must be called before the header binds, since onBindViewHolder reads the user's thumb,
     * photo, name and sign without a null check.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setMomentPresenter(MomentPresenter momentPresenter) {
        this.momentPresenter = momentPresenter;
    }

    /**
     * The context argument is not stored here. Login result and current user id are read only
     * once, so a later change to them is not seen by this adapter instance.
     */
    public PersonalMomentAdapter(Context context) {
        loginResponse = SystemProperty.getLoginResult();
        currentUserId = SystemProperty.currentUserId();
    }


    /**
     * 获取item 的viewType
     * @param position
     * @return
     * 默认：-1  头部：0    url：1     图片：2    视频：3
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever datas holds.
        if (position == 0){
            itemType = TYPE_HEAD;
        }else{
            // Before any holder exists context is null, and the cached itemType is returned
            // without looking at datas.
            if (context == null){
                return itemType;
            }else{
                // With empty datas the only non-header row is the extra empty-state row that
                // getItemCount adds.
                if (datas.size() > 0){
                    MomentItem item = datas.get(position - HEAD_VIEW_SIZE);
                    String type = item.getType();
                    // This local shadows the field; the field is written below through
                    // this.itemType.
                    int itemType;
                    // Two steps: the type string picks an intermediate code, then that code picks
                    // the view type. For example "Web" gives 0 and then TYPE_URL (1), "Image"
                    // gives 1 and then TYPE_IMAGE (2), and any other string ends as TYPE_DEFAULT.
                    // A null type makes the String switch throw a NullPointerException.
                    switch (type) {
                        case "Image":
                            itemType = 1;
                            break;
                        case "Video":
                            itemType = 2;
                            break;
                        case "Web":
                            itemType = 0;
                            break;
                        default:
                            itemType = -1;
                            break;
                    }
                    switch (itemType){
                        case 0:
                            this.itemType = TYPE_URL;
                            break;
                        case 1:
                            this.itemType = TYPE_IMAGE;
                            break;
                        case 2:
                            this.itemType = TYPE_VIDEO;
                            break;
                        default:
                            this.itemType = TYPE_DEFAULT;
                            break;
                    }
                }else{
                    this.itemType = TYPE_NONE;
                }

            }
        }
        // The result is also kept in the field, so later calls made while context is null return
        // it again.
        return this.itemType;
    }

    /**
     * 创建ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Captured here because the constructor does not keep its argument; every later bind,
        // dialog and toast uses this parent context.
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        // TYPE_URL, TYPE_IMAGE, TYPE_VIDEO and TYPE_DEFAULT all share the moment container layout;
        // MomentViewHolder inflates the type-specific part itself.
        if (viewType ==  TYPE_HEAD){
            View headView = layoutInflater.inflate(R.layout.item_moment_header, parent, false);
            viewHolder = new HeaderViewHolder(headView);
        }else if (viewType == TYPE_NONE){
            View noneContent = layoutInflater.inflate(R.layout.item_moment_none_content, parent, false);
            viewHolder = new NoneContentViewHolder(noneContent);
        }else{
            View view = layoutInflater.inflate(R.layout.item_moment_container, parent, false);
            viewHolder = new MomentViewHolder(view, viewType);
        }
        return viewHolder;
    }

    /**
     * 根据不同类型的tupe绑定不同的数据
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType is computed again rather than taken from the holder, so the branch
        // follows what datas holds at bind time.
        if (getItemViewType(position) ==  TYPE_HEAD){
            headerViewHolder = (HeaderViewHolder) holder;
            //显示封面与用户头像
            ImageFillUtil.setPicassoImage(context, headerViewHolder.headerCover, user.getThumb(), 0, 0, 0);
            ImageFillUtil.setPicassoImage(context, headerViewHolder.headerPortrait, user.getPhoto(), 2, 5, 2);
            //显示用户Name
            headerViewHolder.headerUsername.setText(user.getUserName());
            //显示用户个性签名
            headerViewHolder.headerSignature.setText(user.getSign());
            headerViewHolder.headerSignature.setVisibility(View.VISIBLE);
        }else{
            // Non-header positions are moments when datas has items; otherwise the row here is the
            // empty-state row.
            if (datas.size() > 0){
                momentPosition = position - HEAD_VIEW_SIZE;
                //本条动态的位置，点击时字段可能已被其他条目覆盖
                final int itemPosition = momentPosition;
                momentViewHolder = (MomentViewHolder) holder;
                final MomentItem item = datas.get(momentPosition);
                final String momentId = item.getPid();//动态ID
                String username = item.getNick();//用户名
                String protrait = item.getPortrait();//头像
                String content = item.getDsp();//说说内容
                String createTime = item.getExttime();//创建时间
                final List<PraiseItem> praiseItemList = item.getOptthumb();//点赞信息列表
                final List<CommentItem> commentItemList = item.getOptcomment();//评论信息列表
                // Null and empty lists are treated alike; both flags drive the visibility of the
                // praise and comment areas below.
                final boolean hasPraise = (praiseItemList != null && praiseItemList.size() > 0);
                final boolean hasComment = (commentItemList != null && commentItemList.size() > 0);

                ImageFillUtil.setPicassoImage(context, momentViewHolder.portrait, protrait, 2, 5, 2);//加载头像
                momentViewHolder.username.setText(username);//设置用户昵称
                momentViewHolder.publishTime.setText(StringUtil.formatTime(createTime));//设置说说发布时间
                // Text is set only when present; for a recycled holder an empty content leaves the
                // old text in place, but the next line hides the view.
                if (!TextUtils.isEmpty(content)){
                    momentViewHolder.content.setText(UrlUtil.formatUrlString(content));//设置说说内容
                }
                // The literal "nil" counts as no content and hides the view as well.
                momentViewHolder.content.setVisibility(TextUtils.isEmpty(content) || content.equals("nil") ? View.GONE : View.VISIBLE);
                // Only the author of the moment sees the delete button; getUserid must be non-null
                // here.
                momentViewHolder.delete.setVisibility(item.getUserid().equals(currentUserId) ? View.VISIBLE : View.GONE);//设置删除按钮的可见性
                momentViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemPosition is used only for this log line; the deletion itself goes by
                        // momentId.
                        StringUtil.echoLogs("delete moment position is ："+itemPosition);
                        // Without a presenter the tap does nothing, not even the confirmation
                        // dialog.
                        if(momentPresenter != null){
                            new CustomDialog.Builder(PersonalMomentAdapter.this.context)
                                    .setTitle("温馨提示")
                                    .setMessage("您确认要删除这条动态么？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only after the user confirms; the presenter
                                            // gets the moment id, not a list position.
                                            momentPresenter.deleteMoment(momentId);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .setCancelable(true)
                                    .create()
                                    .show();
                        }
                    }
                });
                // The extra area shows when praises or comments exist; each list inside is then
                // shown or hidden on its own.
                momentViewHolder.extraLayout.setVisibility(hasPraise || hasComment ? View.VISIBLE : View.GONE);//设置是否显示点赞和评论布局
                momentViewHolder.praiseList.setVisibility(hasPraise ? View.VISIBLE : View.GONE);//设置是否显示点赞布局
                // setDatas is skipped when there are no praises, so a recycled praise list keeps
                // old data but stays hidden.
                if(hasPraise){
                    momentViewHolder.praiseList.setDatas(praiseItemList);
                }
                //设置点赞列表的点击事件
                momentViewHolder.praiseList.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // position here is the index within praiseItemList and shadows the adapter
                        // position.
                        String userName = praiseItemList.get(position).getNick();
                        String userId = praiseItemList.get(position).getUserid();
                        StringUtil.showToast(context,userName+ " &id = " + userId);
                    }
                });
                momentViewHolder.commentList.setVisibility(hasComment ? View.VISIBLE : View.GONE);//设置是否显示评论列表布局
                if(hasComment){
                    momentViewHolder.commentList.setDatas(commentItemList);
                }
                //评论列表点击事件
                momentViewHolder.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int commentPosition) {
                        CommentItem commentItem = commentItemList.get(commentPosition);

                        if (momentPresenter != null){
                            // Builds a reply: commentType 1 with the tapped comment's author id,
                            // nickname and option id as the target, unlike the top-level comment
                            // built by PopupItemClickListener with type 0 and no target.
                            CommentConfig config = new CommentConfig();
                            config.setCommentPosition(itemPosition);//当前动态的位置
                            config.setMomentId(momentId);
                            config.setUserId(currentUserId);
                            config.setUsername(loginResponse.user.nickName);
                            config.setReplyUserId(commentItem.getUserid());
                            config.setReplyUsername(commentItem.getNick());
                            config.setOptionId(commentItem.getOptid());
                            config.setCommentType(1);
                            momentPresenter.updateEditorLayout(0, config);
                        }
                    }
                });
                //评论列表长按事件
                momentViewHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int commentPosition) {
                        // Captured as final so both dialog actions below work on the comment that
                        // was long-pressed.
                        final CommentItem commentItem = commentItemList.get(commentPosition);
                        new CustomDialog.Builder(PersonalMomentAdapter.this.context)
                                .setTitle("操作")
                                .setItems(R.array.comment_options, new CustomDialog.Builder.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int i) {
                                        // Index 0 copies the message, index 1 asks before
                                        // deleting; any other index from R.array.comment_options
                                        // does nothing.
                                        switch (i){
                                            case 0:
                                                //复制评论
                                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                cmb.setText(commentItem.getMessage());
                                                StringUtil.showToast(context, "已经复制成功！");
                                                break;
                                            case 1:
                                                //删除当前评论
                                                new CustomDialog.Builder(PersonalMomentAdapter.this.context)
                                                        .setTitle("温馨提示")
                                                        .setMessage("您确认删除这条评论么？")
                                                        .setNegativeButton("取消", null)
                                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                StringUtil.echoLogs("option id is " + commentItem.getOptid());
                                                                // The presenter field is read again when the user
                                                                // confirms, not when the dialog opened.
                                                                if (momentPresenter != null){
                                                                    momentPresenter.deleteComment(momentId, commentItem);
                                                                }
                                                            }
                                                        })
                                                        .setCancelable(true)
                                                        .create()
                                                        .show();
                                                break;
                                        }
                                    }
                                })
                                .setCancelable(true)
                                .create()
                                .show();
                    }
                });
                momentViewHolder.options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first popup action's label is chosen at tap time from current datas:
                        // "点赞" when the current user has no praise on this moment, otherwise "取消".
                        momentViewHolder.popupWindow.getActionItems().get(0).title = getCurrentUserHasPraise(momentId) == null ? "点赞" : "取消";
                        momentViewHolder.popupWindow.update();
                        // A new listener is attached on every tap, so its lastTime starts at zero
                        // and the first praise action after opening the popup is never throttled.
                        momentViewHolder.popupWindow.setOnItemClickListener(new PopupItemClickListener(momentPresenter, momentId, itemPosition));
                        //开始弹出popupwindow
                        momentViewHolder.popupWindow.showPopupWindow(view);
                    }
                });

                // Switches on the type the holder was built with, since its ViewStub content was
                // fixed then; TYPE_DEFAULT holders match no case and get no type-specific data.
                switch (momentViewHolder.viewType){
                    case TYPE_URL:
                        String linkImg = item.getThumb();
                        String linkTitle = item.getTitle();
                        Glide.with(context).load(linkImg).into(momentViewHolder.urlImage);//设置URL封面
                        momentViewHolder.webLayout.setVisibility(View.VISIBLE);
                        momentViewHolder.urlContent.setText(linkTitle);//设置URL标题
                        momentViewHolder.linkLayout.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_IMAGE:
                        // Image moments without photos hide the grid, so a recycled image holder
                        // does not keep showing an earlier moment's photos.
                        if (item.getPhotocollections() != null && item.getPhotocollections().size() > 0){
                            momentViewHolder.multiImageView.setVisibility(View.VISIBLE);
                            final List<String> photos = item.getPhotocollections();
                            momentViewHolder.multiImageView.setList(photos);
                            momentViewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // The preview opens at the tapped photo's index within this
                                    // moment's own photo list.
                                    MomentImagePreviewActivity.startImagePagerActivity(context, photos, position);
                                }
                            });
                        }else{
                            momentViewHolder.multiImageView.setVisibility(View.GONE);
                        }
                        break;
                    case TYPE_VIDEO:
                        momentViewHolder.videoView.setVideoUrl(item.getVideoUrl());
                        momentViewHolder.videoView.setVideoImgUrl(item.getVideoPreviewImage());
                        // Receives the adapter position, one higher than the datas index used
                        // elsewhere; onPlayClick stores whatever position the view passes back as
                        // currentPlayIndex.
                        momentViewHolder.videoView.setPosition(position);
                        momentViewHolder.videoView.setOnPlayClickListener(new MomentVideoView.OnPlayClickListener() {
                            @Override
                            public void onPlayClick(int position) {
                                currentPlayIndex = position;
                            }
                        });
                        break;
                }
            }else{
                noneContentViewHolder = (NoneContentViewHolder) holder;
                // The empty row is sized to the screen height minus the header row and the
                // activity's header; for example a 1920-pixel screen with a 600-pixel header row
                // and a 150-pixel activity header gives 1170. context must be a
                // PersonalMomentActivity, and headerViewHolder must already be set, which
                // HeaderViewHolder's constructor does.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context),
                        ScreenUtil.getScreenHeight(context) - headerViewHolder.headerRootLayout.getHeight() - ((PersonalMomentActivity)context).headerLayout.getHeight()
                );
                // The size is applied to the text view's parent, which must be a RelativeLayout
                // for this cast.
                RelativeLayout relativeLayout = (RelativeLayout) noneContentViewHolder.noneContent.getParent();
                relativeLayout.setLayoutParams(params);
                noneContentViewHolder.noneContent.setText("目前还没有内容，请稍后刷新.......");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Non-empty datas gives one header plus each moment, so 5 moments give 6 rows; empty datas
        // gives 2, the header and the empty-state row.
        return datas.size() > 0? (datas.size() + HEAD_VIEW_SIZE) : (datas.size() + HEAD_VIEW_SIZE + HEAD_VIEW_SIZE);
    }

    /**
     * Common base for the three holders; it adds nothing to RecyclerView.ViewHolder.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder{

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class HeaderViewHolder extends RecyclerViewHolder{

        private ImageView headerCover;
        private ImageView headerPortrait;
        private TextView headerUsername;
        private TextView headerSignature;
        private RelativeLayout headerRootLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Registers itself on construction, so the adapter's headerViewHolder is set even
            // before the header row is bound.
            setHeaderViewHolder(this);
            headerRootLayout = (RelativeLayout) itemView.findViewById(R.id.item_moment_header_root_layout);
            headerCover = (ImageView) itemView.findViewById(R.id.item_moment_header_thumbnail_iv);
            headerPortrait = (ImageView) itemView.findViewById(R.id.item_moment_header_usericon_iv);
            headerUsername = (TextView) itemView.findViewById(R.id.item_moment_header_username_tv);
            headerSignature = (TextView) itemView.findViewById(R.id.item_moment_header_signature_tv);

        }

    }

    /**
     * Views of one moment row; the type-specific fields stay null unless the viewType passed in
     * chose them.
     */
    public class MomentViewHolder extends RecyclerViewHolder{

        public ImageView portrait;//用户头像
        public TextView username;//用户名称
        public ExpandTextView content;//说说内容
        public TextView publishTime;//发布时间
        public TextView delete;//删除按钮
        public ImageView options;//点赞评论图标
        public SocialPopupWindow popupWindow;//点赞与评论框
        public LinearLayout extraLayout;//点赞评论布局
        public PraiseListView praiseList;//点赞列表
        public View split;//分隔线
        public CommentListView commentList;//评论列表

        public LinearLayout webLayout;
        public ImageView urlImage;

        public RelativeLayout linkLayout;
        public TextView urlTip;
        public TextView urlContent;
        public MultiImageView multiImageView;
        public MomentVideoView videoView;

        /**
         * Type this holder was built for; onBindViewHolder switches on it to fill the inflated
         * part.
         */
        public int viewType;

        public MomentViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            // A ViewStub can be inflated only once, so the type-specific layout is chosen here at
            // creation and the holder cannot later switch to another type.
            ViewStub multiplyViewStub = (ViewStub) itemView.findViewById(R.id.item_moment_multiply_vs);
            switch (viewType){
                case TYPE_URL:
                    multiplyViewStub.setLayoutResource(R.layout.viewstub_web_container);
                    multiplyViewStub.inflate();
                    LinearLayout webLayout = (LinearLayout) itemView.findViewById(R.id.moment_web_layout);
                    // Fields are assigned only when the inflated layout contains the expected
                    // view; otherwise they remain null.
                    if (webLayout != null){
                        this.webLayout = webLayout;
                        urlImage = (ImageView) itemView.findViewById(R.id.moment_web_image_preview_iv);//封面
                        urlContent = (TextView) itemView.findViewById(R.id.moment_web_content_tv);//标题
                        linkLayout = (RelativeLayout) itemView.findViewById(R.id.item_moment_link_layout);
                        urlTip = (TextView) itemView.findViewById(R.id.item_moment_link_tip_tv);
                    }
                    break;
                case TYPE_IMAGE:
                    multiplyViewStub.setLayoutResource(R.layout.viewstub_images_container);
                    multiplyViewStub.inflate();
                    MultiImageView multiImageView = (MultiImageView) itemView.findViewById(R.id.moment_multiply_images_miv);
                    if (multiImageView != null){
                        this.multiImageView = multiImageView;
                    }
                    break;
                case TYPE_VIDEO:
                    multiplyViewStub.setLayoutResource(R.layout.viewstub_video_container);
                    multiplyViewStub.inflate();
                    MomentVideoView placeHolder = (MomentVideoView) itemView.findViewById(R.id.moment_video_view_mvv);
                    if (placeHolder != null){
                        this.videoView = placeHolder;
                    }
                    break;
                // TYPE_DEFAULT and any other value leave the stub uninflated.
                default:
                    break;
            }
            portrait = (ImageView) itemView.findViewById(R.id.item_moment_user_icon_iv);
            username = (TextView) itemView.findViewById(R.id.item_moment_user_name_iv);
            content = (ExpandTextView) itemView.findViewById(R.id.item_moment_content_etv);
            publishTime = (TextView) itemView.findViewById(R.id.item_moment_publish_time_iv);
            delete = (TextView) itemView.findViewById(R.id.item_moment_delete_button_tv);
            options = (ImageView) itemView.findViewById(R.id.item_moment_popupwindow_button_tv);
            extraLayout = (LinearLayout) itemView.findViewById(R.id.item_moment_extra_layout);
            praiseList = (PraiseListView) itemView.findViewById(R.id.item_moment_praise_layout);
            split = itemView.findViewById(R.id.item_moment_split);
            commentList = (CommentListView) itemView.findViewById(R.id.item_moment_comment_layout);
            // Each row holder gets its own popup window, which the options button later configures
            // and shows.
            popupWindow = new SocialPopupWindow(itemView.getContext(), 100, 30);
        }
    }

    public class NoneContentViewHolder extends RecyclerViewHolder{

        private TextView noneContent;

        public NoneContentViewHolder(View itemView) {
            super(itemView);
            // Registers itself so the adapter keeps the latest empty-state holder.
            setNoneContentViewHolder(this);
            noneContent = (TextView) itemView.findViewById(R.id.item_moment_none_content_note_tv);
        }
    }

    /**
     * Handles the popup's two actions for one moment, with presenter, moment id and datas index
     * fixed when the options button was tapped.
     */
    private class PopupItemClickListener implements SocialPopupWindow.OnItemClickListener{

        private MomentPresenter momentPresenter;
        private String momentId;
        private int momentPosition;

        /**
         * Time of the last accepted praise tap in milliseconds; kept per listener instance.
         */
        private long lastTime = 0;

        public PopupItemClickListener(MomentPresenter momentPresenter, String momentId, int momentPosition) {
            this.momentPresenter = momentPresenter;
            this.momentId = momentId;
            this.momentPosition = momentPosition;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position) {
            // Action 0 toggles praise, action 1 opens the comment editor; other positions are
            // ignored.
            switch (position){
                case 0:
                    // Taps under 700 ms after the last accepted one are dropped: with an accepted
                    // tap at 1000 ms, a tap at 1500 ms (500 later) is ignored and one at 1800 ms
                    // (800 later) is accepted.
                    if ((System.currentTimeMillis() - lastTime) >= 700){//防止过快点击
                        lastTime = System.currentTimeMillis();
                        //点赞
                        if (momentPresenter != null){
                            // Whether the user already praised is looked up in current datas at
                            // tap time, so it reflects changes since bind; when found, the same
                            // praise item is looked up again and passed for removal.
                            if (getCurrentUserHasPraise(momentId) == null){
                                momentPresenter.addPraise(momentId);
                            }else{
                                //取消点赞
                                momentPresenter.deletePraise(momentId, getCurrentUserHasPraise(momentId));
                            }
                        }
                    }
                    break;
                case 1:
                    //发布评论
                    if (momentPresenter != null){
                        // A top-level comment: type 0 with no reply target set.
                        CommentConfig commentConfig = new CommentConfig();
                        commentConfig.setMomentId(momentId);
                        commentConfig.setCommentPosition(momentPosition);
                        commentConfig.setUserId(currentUserId);
                        commentConfig.setUsername(loginResponse.user.nickName);
                        commentConfig.setCommentType(0);
                        momentPresenter.updateEditorLayout(0, commentConfig);
                    }
                    break;
            }

        }
    }

    /**
     * Returns the current user's praise on the moment, or null when the praise list is null, empty
     * or has none by this user. The moment must be in datas: for an unknown id the lookup gives
     * null and calling getOptthumb on it throws a NullPointerException.
     */
    private PraiseItem getCurrentUserHasPraise(String momentId){
        List<PraiseItem> itemList = getMomentItemByMomentId(momentId).getOptthumb();
        if (itemList != null && itemList.size() > 0){
            for (PraiseItem praiseItem : itemList){
                if (praiseItem.getUserid().equals(currentUserId)){
                    return praiseItem;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan returning the first moment whose pid equals momentId, or null for a null or
     * empty list or no match; each pid must be non-null.
     */
    public MomentItem getMomentItemByMomentId(String momentId){
        List<MomentItem> menmentList = datas;
        if (menmentList != null && menmentList.size() > 0){
            for (MomentItem item : menmentList){
                if (item.getPid().equals(momentId)){
                    return item;
                }
            }
        }
        return null;
    }
}
