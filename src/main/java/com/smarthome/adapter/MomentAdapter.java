/*
 * Feeds a RecyclerView of social moments: position 0 is a header with the logged-in user's cover,
 * portrait and nickname, and later positions map to moment items shifted by HEAD_VIEW_SIZE, or to
 * one placeholder row when there are no items. getItemViewType picks a layout kind from each
 * item's type string, onCreateViewHolder inflates a shared container whose ViewStub the
 * MomentViewHolder fills with a link, image grid or video block, and onBindViewHolder fills text,
 * praise and comment lists and wires click handlers. Deleting a moment, praising, commenting and
 * deleting a comment are passed to the MomentPresenter and skipped while none is set. Praise state
 * is looked up by moment id in the current data, not kept per row.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.smarthome.view.activity.MomentActivity;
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
 * Works on the inherited datas list; every adapter position except 0 is read as datas index
 * position - HEAD_VIEW_SIZE.
 */
public class MomentAdapter extends BaseRecyclerViewAdapter<MomentItem>
{
    /**
     * Used to inflate layouts, load images, start activities and build dialogs; the empty-state
     * bind casts it to MomentActivity.
     */
    private Context context;
    /**
     * Last computed view type; getItemViewType returns it, so a non-zero position with a null
     * context gets whatever value was set before.
     */
    private int itemType;
    /**
     * Data index of the row bound most recently, shared by all rows; it changes as other rows
     * bind, which is why listeners use a captured copy instead.
     */
    private int momentPosition;
    /**
     * Read once in the constructor; its user nickname becomes the commenter name in every
     * CommentConfig this adapter builds.
     */
    private LoginResult loginResponse;
    /**
     * Compared with moment owners to show the delete button and with praise user ids to find the
     * user's own praise.
     */
    private String currentUserId;
    private LayoutInflater layoutInflater;
    /**
     * Set both by the HeaderViewHolder constructor and by the header bind; the empty-state bind
     * reads its root layout height.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * Holder bound most recently, overwritten on every moment bind; the options listener and
     * PopupItemClickListener reach the popup window through it.
     */
    private MomentViewHolder momentViewHolder;
    private NoneContentViewHolder noneContentViewHolder;
    private MomentPresenter momentPresenter;

    /**
     * Count of rows before the first moment; also added to the data size in getItemCount.
     */
    public static final int HEAD_VIEW_SIZE = 1;
    /**
     * Returned for an item whose type string is not one of the three known ones; such rows get the
     * container with no stub content.
     */
    public static final int TYPE_DEFAULT = -1;
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_URL = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_NONE = 4;
    /**
     * Login state is captured here once, while the header bind reads it again each time.
     */
    public MomentAdapter(Context context)
    {
        this.context = context;
        loginResponse = SystemProperty.getLoginResult();
        currentUserId = SystemProperty.currentUserId();
    }

    public void setNoneContentViewHolder(NoneContentViewHolder noneContentViewHolder)
    {
        this.noneContentViewHolder = noneContentViewHolder;
    }

    public void setHeaderViewHolder(HeaderViewHolder headerViewHolder)
    {
        this.headerViewHolder = headerViewHolder;
    }

    public void setMomentPresenter(MomentPresenter presenter)
    {
        momentPresenter = presenter;
    }

    /**
     * Position 0 is the header; otherwise, with data, the item's type string decides. Example with
     * three items: position 2 reads datas.get(1), and type "Image" gives TYPE_IMAGE. With no
     * items, position 1 gives TYPE_NONE.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (0 == position)
        {
            itemType = TYPE_HEAD;
        }
        else if (context != null)
        {
            // The placeholder is the only non-header row when the list is empty, matching the
            // extra row counted in getItemCount.
            if (datas.size() > 0)
            {
                MomentItem itemData = datas.get(position - HEAD_VIEW_SIZE);
                String innerType = itemData.getType();
                switch (innerType)
                {
                    case "Web":
                        itemType = TYPE_URL;
                        break;
                    case "Image":
                        itemType = TYPE_IMAGE;
                        break;
                    case "Video":
                        itemType = TYPE_VIDEO;
                        break;
                    default:
                        itemType = TYPE_DEFAULT;
                        break;
                }
            }
            else
            {
                itemType = TYPE_NONE;
            }
        }
        return itemType;
    }

    /**
     * Header and placeholder get their own layouts; every other type shares item_moment_container
     * and passes viewType on so the holder inflates the matching stub.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        layoutInflater = LayoutInflater.from(context);
        if (TYPE_HEAD == viewType)
        {
            View headView = layoutInflater.inflate(R.layout.item_moment_header, parent, false);
            viewHolder = new HeaderViewHolder(headView);
        }
        else if (viewType == TYPE_NONE)
        {
            View noneContent = layoutInflater.inflate(R.layout.item_moment_none_content, parent, false);
            viewHolder = new NoneContentViewHolder(noneContent);
        }
        else
        {
            View view = layoutInflater.inflate(R.layout.item_moment_container, parent, false);
            viewHolder = new MomentViewHolder(view, viewType);
        }
        return viewHolder;
    }

    /**
     * Each branch casts holder to the class that onCreateViewHolder built for the same view type,
     * so type and holder must stay in step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final List<PraiseItem> praiseItemList;
        final List<CommentItem> commentItemList;
        final String momentId;
        final User user;
        // Calling getItemViewType here also rewrites the shared itemType field.
        if (getItemViewType(position) == TYPE_HEAD)
        {
            headerViewHolder = (HeaderViewHolder) holder;

            // A fresh login result is read on each header bind, shadowing the field captured in
            // the constructor.
            LoginResult loginResponse = SystemProperty.getLoginResult();
            ImageFillUtil.setPicassoImage(context, headerViewHolder.headerCover, loginResponse.user.thumb, 0, 0, 0);
            ImageFillUtil.setPicassoImage(context, headerViewHolder.headerPortrait, loginResponse.user.photo, 2, 5, 2);
            headerViewHolder.headerUsername.setText(loginResponse.user.nickName);
        }
        else
        {
            if (datas.size() > 0)
            {
                // Example: adapter position 3 becomes data index 2, since the header takes
                // position 0.
                momentPosition = position - HEAD_VIEW_SIZE;
                // position of this item, kept for its own listeners
                final int itemPosition = momentPosition;
                // The holder of every non-header row with data is a MomentViewHolder, since
                // TYPE_NONE appears only for an empty list.
                momentViewHolder = (MomentViewHolder) holder;
                MomentItem momentItem = datas.get(momentPosition);
                momentId = momentItem.getPid();
                String content = momentItem.getDsp();
                String createTime = momentItem.getExttime();
                String userId = momentItem.getUserid();
                String username = momentItem.getNick();
                String portrait = momentItem.getPortrait();
                String cover = momentItem.getBackground();
                String signature = momentItem.getRemark();
                praiseItemList = momentItem.getOptthumb();
                commentItemList = momentItem.getOptcomment();

                // Builds a User from the moment author's fields so the portrait click can pass it,
                // serialized under the key "user", to the personal moments page.
                user = new User();
                user.setUserId(userId);
                user.setUserName(username);
                user.setPhoto(portrait);
                user.setSign(signature);
                user.setThumb(cover);
                StringUtil.echoLogs(user.toString());

                // Null and empty lists are treated the same, so rows without praise or comments
                // hide those sections.
                final boolean hasPraise = (praiseItemList != null && praiseItemList.size() > 0);
                final boolean hasComment = (commentItemList != null && commentItemList.size() > 0);
                ImageFillUtil.setPicassoImage(context, momentViewHolder.portrait, portrait, 2, 5, 2);
                momentViewHolder.portrait.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each portrait opens the personal page of that row's author, using the
                        // User captured at bind time.
                        Intent toPersonalMomentIntent = new Intent(context, PersonalMomentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        toPersonalMomentIntent.putExtras(bundle);
                        context.startActivity(toPersonalMomentIntent);
                    }
                });
                momentViewHolder.username.setText(username);
                momentViewHolder.publishTime.setText(StringUtil.formatTime(createTime));
                // Text is only set when non-empty; otherwise the line below hides the view, so any
                // old text left from a recycled row is not seen.
                if (!TextUtils.isEmpty(content))
                {
                    momentViewHolder.content.setText(UrlUtil.formatUrlString(content));
                }
                // Content equal to the literal "nil" is hidden as well as empty content.
                momentViewHolder.content.setVisibility(!TextUtils.isEmpty(content) && !content.equals("nil") ? View.VISIBLE : View.GONE);
                // The delete button shows only on the current user's own moments; the item's user
                // id must not be null here.
                momentViewHolder.delete.setVisibility(momentItem.getUserid().equals(currentUserId) ? View.VISIBLE : View.GONE);
                momentViewHolder.delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // This log reads the shared momentPosition field at click time, not the
                        // captured itemPosition.
                        StringUtil.echoLogs("delete moment position is \uff1a" + momentPosition);
                        // With no presenter the tap shows nothing; on confirm the moment id
                        // captured at bind time is passed to the presenter.
                        if (momentPresenter != null)
                        {
                            new CustomDialog.Builder(context)
                                    .setTitle("\u6e29\u99a8\u63d0\u793a")
                                    .setMessage("\u60a8\u786e\u8ba4\u8981\u5220\u9664\u8fd9\u6761\u52a8\u6001\u4e48\uff1f")
                                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which)
                                        {
                                            momentPresenter.deleteMoment(momentId);
                                        }
                                    })
                                    .setNegativeButton("\u53d6\u6d88", null)
                                    .setCancelable(true)
                                    .create()
                                    .show();
                        }
                    }
                });

                // The block holding praise and comments shows when either list has entries, and
                // each list is then shown or hidden on its own.
                momentViewHolder.extraLayout.setVisibility(hasPraise || hasComment ? View.VISIBLE : View.GONE);
                momentViewHolder.praiseList.setVisibility(hasPraise ? View.VISIBLE : View.GONE);
                if (hasPraise)
                {
                    // Data is set only when present; when the list is hidden, earlier data left by
                    // a recycled row stays unseen.
                    momentViewHolder.praiseList.setDatas(praiseItemList);
                    for (PraiseItem praiseItem : praiseItemList)
                    {
                        StringUtil.echoLogs("PraiseItem = " + praiseItem.toString());
                    }
                }
                momentViewHolder.praiseList.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int position)
                    {
                        String innerUsername = praiseItemList.get(position).getNick();
                        String innerUserid = praiseItemList.get(position).getUserid();
                    }
                });
                // Same rule as praise: shown only with at least one comment.
                momentViewHolder.commentList.setVisibility(hasComment ? View.VISIBLE : View.GONE);
                if (hasComment)
                {
                    momentViewHolder.commentList.setDatas(commentItemList);
                }
                // A tap on a comment opens the editor as a reply to that comment's author.
                momentViewHolder.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {
                        CommentItem commentItem = commentItemList.get(position);
                        if (momentPresenter != null)
                        {
                            // reply to the clicked comment
                            CommentConfig commentConfig = new CommentConfig();
                            // Uses the captured itemPosition so the editor targets this row even
                            // after other rows have been bound.
                            commentConfig.setCommentPosition(itemPosition);
                            commentConfig.setMomentId(momentId);
                            commentConfig.setUserId(currentUserId);
                            commentConfig.setUsername(loginResponse.user.nickName);
                            commentConfig.setReplyUserId(commentItem.getUserid());
                            commentConfig.setReplyUsername(commentItem.getNick());
                            commentConfig.setOptionId(commentItem.getOptid());
                            // Type 1 marks a reply carrying a reply target and option id; the
                            // popup's plain comment uses type 0 with no reply fields.
                            commentConfig.setCommentType(1);
                            momentPresenter.updateEditorLayout(0, commentConfig);
                        }
                    }
                });

                // A long press offers the entries of R.array.comment_options; option 0 copies the
                // comment text and option 1 asks before deleting it.
                momentViewHolder.commentList.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener()
                {
                    @Override
                    public void onItemLongClick(int position)
                    {
                        final CommentItem commentItem = commentItemList.get(position);
                        new CustomDialog.Builder(context)
                                .setTitle("\u64cd\u4f5c")
                                .setItems(R.array.comment_options, new CustomDialog.Builder.OnItemClickListener()
                                {
                                    @Override
                                    public void onItemClick(int position)
                                    {
                                        switch (position)
                                        {
                                            // copy the comment text
                                            case 0:
                                                // Uses the android.text ClipboardManager, whose
                                                // setText puts plain text on the system clipboard.
                                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                clipboard.setText(commentItem.getMessage());
                                                StringUtil.showToast(context, "\u5df2\u7ecf\u590d\u5236\u6210\u529f\uff01");
                                                break;
                                            // confirm, then delete the comment
                                            case 1:
                                                new CustomDialog.Builder(context)
                                                        .setTitle("\u6e29\u99a8\u63d0\u793a")
                                                        .setMessage("\u60a8\u786e\u8ba4\u5220\u9664\u8fd9\u6761\u8bc4\u8bba\u4e48\uff1f")
                                                        .setNegativeButton("\u53d6\u6d88", null)
                                                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int which)
                                                            {
                                                                StringUtil.echoLogs("option id is " + commentItem.getOptid());
                                                                if (momentPresenter != null)
                                                                {
                                                                    // The comment item itself is passed so the presenter
                                                                    // can tell which comment of this moment to remove.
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

                // Each press rebuilds the popup from current data: the first action's title
                // follows whether the user has praised this moment now.
                momentViewHolder.options.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // first action toggles between praise and cancel
                        String title = (getCurrentUserHasPraise(momentId) == null ? "\u70b9\u8d5e" : "\u53d6\u6d88");
                        ((ActionItem) momentViewHolder.popupWindow.getActionItems().get(0)).title = title;
                        momentViewHolder.popupWindow.update();
                        // A new listener is attached on each opening, carrying this row's moment
                        // id and position, and with them a fresh click timer.
                        momentViewHolder.popupWindow.setOnItemClickListener(new PopupItemClickListener(momentId, itemPosition));
                        momentViewHolder.popupWindow.showPopupWindow(v);
                    }
                });

                // The holder's viewType was fixed at creation, so this switch matches the stub it
                // inflated; TYPE_DEFAULT rows fill no extra block.
                switch (momentViewHolder.viewType)
                {
                    case TYPE_URL:
                        String linkImg = momentItem.getThumb();
                        String linkTitle = momentItem.getTitle();
                        // The link thumbnail loads through Glide, and the link title fills the
                        // text beside it.
                        Glide.with(context).load(linkImg).into(momentViewHolder.urlImage);
                        momentViewHolder.webLayout.setVisibility(View.VISIBLE);
                        momentViewHolder.urlContent.setText(linkTitle);
                        momentViewHolder.linkLayout.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_IMAGE:
                        final List<String> photos = momentItem.getPhotocollections();
                        // The image grid shows only when photos exist; a tap opens the preview at
                        // the tapped index within the same list.
                        if (photos != null && photos.size() > 0)
                        {
                            momentViewHolder.multiImageView.setVisibility(View.VISIBLE);
                            momentViewHolder.multiImageView.setList(photos);
                            momentViewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(View view, int position)
                                {
                                    MomentImagePreviewActivity.startImagePagerActivity(context, photos, position);
                                }
                            });
                        }
                        else
                        {
                            momentViewHolder.multiImageView.setVisibility(View.GONE);
                        }
                        break;
                    case TYPE_VIDEO:
                        momentViewHolder.videoView.setVideoUrl(momentItem.getVideoUrl());
                        momentViewHolder.videoView.setVideoImgUrl(momentItem.getVideoPreviewImage());
                        // The video view gets the adapter position, which counts the header, not
                        // the data index.
                        momentViewHolder.videoView.setPosition(position);
                        momentViewHolder.videoView.setOnPlayClickListener(new MomentVideoView.OnPlayClickListener()
                        {
                            @Override
                            public void onPlayClick(int position)
                            {
                                // Records the position the video view reports when play is
                                // pressed; it is never reset to -1 here.
                                currentPlayIndex = position;
                            }
                        });
                        break;
                }
            }
            else
            {
                // The placeholder's parent is sized to the screen minus the header row and the
                // activity's header. Example: screen height 1920, header row 600, activity header
                // 150 gives 1170. This needs the header holder already built and the context to be
                // MomentActivity.
                noneContentViewHolder = (NoneContentViewHolder) holder;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context) - headerViewHolder.headerRootLayout.getHeight() - ((MomentActivity) context).headerLayout.getHeight());
                RelativeLayout relativeLayout = (RelativeLayout) noneContentViewHolder.noneContent.getParent();
                relativeLayout.setLayoutParams(layoutParams);
                noneContentViewHolder.noneContent.setText("\u76ee\u524d\u8fd8\u6ca1\u6709\u5185\u5bb9\uff0c\u8bf7\u7a0d\u540e\u5237\u65b0.......");
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Example: five items give 6 rows (header plus items); no items give 2 rows, the header
        // and the placeholder.
        return datas.size() > 0 ? datas.size() + HEAD_VIEW_SIZE : datas.size() + HEAD_VIEW_SIZE + 1;
    }

    /**
     * Registers itself with the adapter on construction, so the empty-state bind can read the
     * header height even before a header bind.
     */
    public class HeaderViewHolder extends RecyclerViewHolder
    {
        private RelativeLayout headerRootLayout;
        private ImageView headerCover;
        private ImageView headerPortrait;
        private TextView headerUsername;
        private TextView headerSignature;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            setHeaderViewHolder(this);
            headerRootLayout = (RelativeLayout) itemView.findViewById(R.id.item_moment_header_root_layout);
            headerCover = (ImageView) itemView.findViewById(R.id.item_moment_header_thumbnail_iv);
            headerPortrait = (ImageView) itemView.findViewById(R.id.item_moment_header_usericon_iv);
            headerUsername = (TextView) itemView.findViewById(R.id.item_moment_header_username_tv);
            headerSignature = (TextView) itemView.findViewById(R.id.item_moment_header_signature_tv);
        }
    }

    /**
     * Registers itself with the adapter on construction; its one text view shows the empty-list
     * message.
     */
    public class NoneContentViewHolder extends RecyclerViewHolder
    {
        private TextView noneContent;

        public NoneContentViewHolder(View itemView)
        {
            super(itemView);
            setNoneContentViewHolder(this);
            noneContent = (TextView) itemView.findViewById(R.id.item_moment_none_content_note_tv);
        }
    }

    /**
     * The stub-dependent fields (link views, multiImageView, videoView) are set only for their own
     * viewType and stay null otherwise, while the common fields are found for every type.
     */
    public class MomentViewHolder extends RecyclerViewHolder
    {
        public int viewType;
        public ImageView portrait;
        public TextView username;
        public ExpandTextView content;
        public TextView publishTime;
        public TextView delete;
        public ImageView options;
        public SocialPopupWindow popupWindow;
        public LinearLayout extraLayout;
        public PraiseListView praiseList;
        public View split;
        public CommentListView commentList;
        public LinearLayout webLayout;
        public ImageView urlImage;
        public TextView urlContent;
        public RelativeLayout linkLayout;
        public TextView urlTip;
        public MultiImageView multiImageView;
        public MomentVideoView videoView;

        public MomentViewHolder(View itemView, int viewType)
        {
            super(itemView);
            this.viewType = viewType;
            // A ViewStub can be inflated only once, and each holder is built for a single
            // viewType, so this inflates it at most once.
            ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.item_moment_multiply_vs);
            switch (viewType)
            {
                case TYPE_URL:
                    viewStub.setLayoutResource(R.layout.viewstub_web_container);
                    viewStub.inflate();
                    LinearLayout webLayout = (LinearLayout) itemView.findViewById(R.id.moment_web_layout);
                    // Stub views are kept only when the inflated layout contains them, so a
                    // missing id leaves the fields null rather than failing a cast.
                    if (webLayout != null)
                    {
                        this.webLayout = webLayout;
                        this.urlImage = (ImageView) itemView.findViewById(R.id.moment_web_image_preview_iv);
                        this.urlContent = (TextView) itemView.findViewById(R.id.moment_web_content_tv);
                        this.linkLayout = (RelativeLayout) itemView.findViewById(R.id.item_moment_link_layout);
                        this.urlTip = (TextView) itemView.findViewById(R.id.item_moment_link_tip_tv);
                    }
                    break;
                case TYPE_IMAGE:
                    viewStub.setLayoutResource(R.layout.viewstub_images_container);
                    viewStub.inflate();
                    MultiImageView multiImageView = (MultiImageView) itemView.findViewById(R.id.moment_multiply_images_miv);
                    if (multiImageView != null)
                    {
                        this.multiImageView = multiImageView;
                    }
                    break;
                case TYPE_VIDEO:
                    viewStub.setLayoutResource(R.layout.viewstub_video_container);
                    viewStub.inflate();
                    MomentVideoView momentVideoView = (MomentVideoView) itemView.findViewById(R.id.moment_video_view_mvv);
                    if (momentVideoView != null)
                    {
                        this.videoView = momentVideoView;
                    }
                    break;
            }
            this.portrait = (ImageView) itemView.findViewById(R.id.item_moment_user_icon_iv);
            this.username = (TextView) itemView.findViewById(R.id.item_moment_user_name_iv);
            this.content = (ExpandTextView) itemView.findViewById(R.id.item_moment_content_etv);
            this.publishTime = (TextView) itemView.findViewById(R.id.item_moment_publish_time_iv);
            this.delete = (TextView) itemView.findViewById(R.id.item_moment_delete_button_tv);
            this.options = (ImageView) itemView.findViewById(R.id.item_moment_popupwindow_button_tv);
            this.extraLayout = (LinearLayout) itemView.findViewById(R.id.item_moment_extra_layout);
            this.praiseList = (PraiseListView) itemView.findViewById(R.id.item_moment_praise_layout);
            this.split = itemView.findViewById(R.id.item_moment_split);
            this.commentList = (CommentListView) itemView.findViewById(R.id.item_moment_comment_layout);
            // Each holder owns its own popup window, built from the item view's context.
            this.popupWindow = new SocialPopupWindow(itemView.getContext(), 100, 30);
        }
    }

    /**
     * Shared base for the three holder kinds; adds nothing to RecyclerView.ViewHolder.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * -1 means no play press has been reported yet; otherwise it holds the last adapter position
     * passed to onPlayClick.
     */
    public int currentPlayIndex = -1;

    /**
     * Built fresh each time the options popup opens, so it carries the moment id and data index of
     * the row whose button was pressed.
     */
    private class PopupItemClickListener implements SocialPopupWindow.OnItemClickListener
    {
        /**
         * Time of the last accepted praise click for this listener; a new popup opening starts
         * again from 0.
         */
        private long lastTime = 0;

        private int momentPosition;

        private String momentId;

        public PopupItemClickListener(String momentId, int momentPosition)
        {
            this.momentId = momentId;
            this.momentPosition = momentPosition;
        }

        @Override
        public void onItemClick(ActionItem actionitem, int position)
        {
            switch (position)
            {
                case 0:// praise or cancel praise
                    // ignore repeated clicks within 700 ms
                    if (System.currentTimeMillis() - lastTime < 700)
                    {
                        return;
                    }
                    // Updated only for accepted clicks. Example: clicks at 1000 ms, 1500 ms and
                    // 1800 ms: the first is accepted, the second is dropped (500 < 700), the third
                    // is accepted (800 ms after the first).
                    lastTime = System.currentTimeMillis();
                    if (momentPresenter != null)
                    {
                        // No praise by the current user means praise is added; otherwise the
                        // user's own PraiseItem is passed so the presenter can remove it.
                        if (getCurrentUserHasPraise(momentId) == null)
                        {
                            momentPresenter.addPraise(momentId);

                        }
                        else
                        {
                            momentPresenter.deletePraise(momentId, getCurrentUserHasPraise(momentId));
                        }
                    }
                    break;
                case 1:// open the comment editor
                    if (momentPresenter != null)
                    {
                        // A new top-level comment carries only the moment, its position and the
                        // commenter, with type 0.
                        CommentConfig commentConfig = new CommentConfig();
                        commentConfig.setMomentId(momentId);
                        commentConfig.setCommentPosition(momentPosition);
                        commentConfig.setUserId(currentUserId);
                        commentConfig.setUsername(loginResponse.user.nickName);
                        commentConfig.setCommentType(0);
                        momentPresenter.updateEditorLayout(0, commentConfig);
                    }
                    break;
                default:
                    break;
            }
            // Applied after any popup item, including ignored quick clicks, to the popup of the
            // holder bound most recently.
            momentViewHolder.popupWindow.setFocusable(false);
        }
    }

    /**
     * Finds the moment by id, then scans its praise list and returns the first entry whose user id
     * equals currentUserId; returns null when the list is null, empty or has no such entry.
     */
    private PraiseItem getCurrentUserHasPraise(String momentId)
    {
        List<PraiseItem> praiseItemList = getMomentItemByMomentId(momentId).getOptthumb();
        if (praiseItemList != null && praiseItemList.size() > 0)
        {
            for (PraiseItem praiseItem : praiseItemList)
            {
                if (praiseItem.getUserid().equals(currentUserId))
                {
                    return praiseItem;
                }
            }
        }
        return null;
    }

    /**
     * Scans datas in order and returns the first item whose pid equals momentId, or null when the
     * list is null, empty or has no match.
     */
    public MomentItem getMomentItemByMomentId(String momentId)
    {
        List<MomentItem> momentItemList = datas;
        if (momentItemList != null && momentItemList.size() > 0)
        {
            for (MomentItem momentItem : momentItemList)
            {
                if (momentItem.getPid().equals(momentId))
                {
                    return momentItem;
                }
            }
        }
        return null;
    }
}
