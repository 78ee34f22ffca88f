/*
 * Shows a scrolling feed of moments with praises and comments, and lets the user write comments in
 * a bottom editor bar. Loading is driven through MomentPresenter, which is given this activity as
 * its view. The IMomentView callbacks change the list held by MomentAdapter in place and then
 * redraw the whole list. The pull-to-refresh layout passes a direction to onRefresh, which sets
 * the presenter's page and starts a delayed load. The editor bar shares commentConfig between
 * updateEditorLayoutVisible, which stores it, and the send click, which fills in the text and
 * passes it back to the presenter.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarthome.adapter.MomentAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.data.item.CommentConfig;
import com.smarthome.data.item.CommentItem;
import com.smarthome.data.item.MomentItem;
import com.smarthome.data.item.PraiseItem;
import com.smarthome.im99.R;
import com.smarthome.mvpi.contract.MomentContract;
import com.smarthome.mvpi.presenter.MomentPresenter;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.DeliverItemDecoration;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MomentActivity extends BasalActivity implements MomentContract.IMomentView, View.OnClickListener, View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These load types are passed to loadData and come back to update2loadData, where they decide
     * between replacing the list and appending to it.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;

    public RelativeLayout headerLayout;// 标题布局
    private RelativeLayout backLayout;// 返回
    private TextView title;// 标题
    private TextView backText;      // 返回TextView文字

    private ImageView addMoment;//发布新动态

    private RelativeLayout bodyLayout;// 内容主体布局
    private SwipeRefreshLayout refreshLayout;//刷新布局
    private RecyclerView recyclerView;//内容主体框

    private LinearLayout editorLayout;// 文本编辑框发布布局
    private EditText editorInput;// 文本输入框
    private TextView editorSend;// 发送

    private LinearLayoutManager layoutManager;//线性布局管理器
    private MomentAdapter momentAdapter;//RecyclerView 适配器

    /**
     * Holds whatever the latest updateEditorLayoutVisible call stored; the send click writes the
     * typed message into this object, so sending depends on that earlier call.
     */
    private CommentConfig commentConfig;// 评论配置信息

    private MomentPresenter momentPresenter;
    /**
     * Page counter sent to the presenter. It is 1-based, reset to 1 by a pull from the top and
     * raised by one for each pull from the bottom that brings moments.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_moment;
    }

    @Override
    protected void initDatas() {
        // The presenter gets this activity as its view, and the adapter gets the presenter so its
        // rows can call into it; viewOptions later sets this adapter on the list, so both must
        // exist by then.
        momentPresenter = new MomentPresenter(this);
        momentAdapter = new MomentAdapter(getActivity());
        momentAdapter.setMomentPresenter(momentPresenter);
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.personal_moment_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        title = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        backText = (TextView) findViewById(R.id.common_header_back_layout_tv);
        addMoment = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);

        bodyLayout = (RelativeLayout) findViewById(R.id.moment_container_body_Layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.moment_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.moment_container_layout);

        editorLayout = (LinearLayout) findViewById(R.id.moment_editor_layout);
        editorInput = (EditText) editorLayout.findViewById(R.id.editor_input_et);
        editorSend = (TextView) editorLayout.findViewById(R.id.editor_send_tv);
    }

    @Override
    protected void viewOptions() {
        backLayout.setVisibility(View.VISIBLE);
        backText.setText("返回");
        backLayout.setOnClickListener(this);

        title.setText("店长圈");
        title.setOnClickListener(this);

        addMoment.setVisibility(View.VISIBLE);
        addMoment.setImageResource(R.drawable.icon_camera_photo);
        addMoment.setOnClickListener(this);

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DeliverItemDecoration(getContext(), 1, R.drawable.shape_divider_recycler_view));
        // The touch listener lets onTouch close the comment editor when the list is tapped.
        recyclerView.setOnTouchListener(this);
        // Image loading is paused while the list is dragged or flinging, and resumed once the
        // list is idle again.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Resuming here as well covers scroll changes that happen while the list is idle,
                // for example changes made by code rather than by a drag.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with((Context) getContext()).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with((Context) getContext()).pauseRequests();
                } else {
                    Glide.with((Context) getContext()).resumeRequests();
                }
            }
        });
        recyclerView.setAdapter(momentAdapter);

        editorInput.setFocusable(true);
        editorSend.setOnClickListener(this);

        // Shows the spinner after setup. update2loadData turns it off when a result arrives. It
        // is posted without delay: a reply landing before a delayed start would leave it spinning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from CreateMomentActivity, so the feed is
        // replaced with fresh data each time, from page 1.
        currentPage = 1;
        // The presenter keeps its own page value, so setPage must come before loadData.
        momentPresenter.setPage(currentPage);
        momentPresenter.loadData(TYPE_REFRESH);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void showErrorToast(String errorInfo) {
        StringUtil.showToast(getContext(), errorInfo);
        // A failed request also stops the spinner; without this a failed load would leave it
        // running.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void update2DeleteMoment(String momentId) {
        // Works on the adapter's own list, removing entries whose pid equals momentId, and then
        // redraws the whole list.
        List<MomentItem> momentItems = momentAdapter.getDatas();
        for (int i = 0; i < momentItems.size(); i++) {
            if (momentId.equals(momentItems.get(i).getPid())) {
                momentItems.remove(i);
            }
        }

        momentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2AddPraise(String momentId, PraiseItem praiseItem) {
        StringUtil.echoLogs(praiseItem.toString());
        // Finds the moment by pid and appends the praise to its optthumb list in place; the new
        // praise shows only after notifyDataSetChanged.
        MomentItem momentItem = getMomentItemByMomentId(momentId);
        List<PraiseItem> praiseItems = momentItem.getOptthumb();
        praiseItems.add(praiseItem);

        momentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2DeletePraise(String momentId, PraiseItem praiseItem) {
        MomentItem momentItem = getMomentItemByMomentId(momentId);
        List<PraiseItem> praiseItems = momentItem.getOptthumb();
        for (int i = 0; i < praiseItems.size(); i++) {
            // Praises are matched by optid, not by object identity.
            if (praiseItem.getOptid().equals(praiseItems.get(i).getOptid())) {
                praiseItems.remove(i);
            }
        }

        momentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2AddComment(String momentId, CommentItem commentItem) {
        // Adds the new comment to the moment's optcomment list in place.
        MomentItem momentItem = getMomentItemByMomentId(momentId);
        List<CommentItem> commentItems = momentItem.getOptcomment();
        commentItems.add(commentItem);

        momentAdapter.notifyDataSetChanged();

        // The input is cleared after the comment is added, so the next opening of the editor
        // starts empty.
        editorInput.setText("");
    }

    @Override
    public void update2DeleteComment(String momentId, CommentItem commentItem) {
        MomentItem momentItem = getMomentItemByMomentId(momentId);
        List<CommentItem> commentItemList = momentItem.getOptcomment();
        for (int i = 0; i < commentItemList.size(); i++) {
            // Comments are matched by optid, in the same way as praises.
            if (commentItem.getOptid().equals(commentItemList.get(i).getOptid())) {
                commentItemList.remove(i);
            }
        }

        momentAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateEditorLayoutVisible(int visibility, CommentConfig commentConfig) {
        this.commentConfig = commentConfig;
        // Focus is taken from the refresh layout so that the input can take it when the editor
        // opens.
        refreshLayout.clearFocus();
        if (View.VISIBLE == visibility) {
            // 评论类型 1 为回复某人
            editorInput.setHint(
                    commentConfig.getCommentType() == 1 ? "回复" + commentConfig.getReplyUsername() : "说点什么吧");
            editorInput.requestFocus();
            editorInput.setFocusableInTouchMode(true);

            // The keyboard is toggled on a Timer thread 50 ms after the focus request; the Timer
            // is cancelled inside its single run so that its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 50);
        } else if (View.GONE == visibility) {
            // Only GONE hides the keyboard; INVISIBLE changes the bar but leaves the keyboard as
            // it is.
            KeyboardUtil.hideSoftInput(getContext(), editorInput);
        }

        // The requested visibility is applied last, for every value passed in.
        editorLayout.setVisibility(visibility);
    }

    @Override
    public void update2loadData(int loadType, List<MomentItem> datas) {
        switch (loadType) {
            case TYPE_REFRESH:
                // Refresh clears the current list and then sets the new one, so 20 shown moments
                // followed by a 10-item reply leave 10 shown.
                if (momentAdapter.getDatas().size() > 0) {
                    momentAdapter.getDatas().clear();
                }
                momentAdapter.setDatas(datas);
                break;
            case TYPE_LOAD_MORE:
                // Load more appends. With currentPage 1, a pull asks for page 2: 5 moments make
                // currentPage 2, while 0 leave it at 1, so the next pull asks for page 2 again.
                momentAdapter.getDatas().addAll(datas);
                if (!datas.isEmpty()) currentPage++;
                break;
        }
        // Any other loadType changes no data, but it still redraws and stops the spinner.
        momentAdapter.notifyDataSetChanged();

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns the first moment whose pid equals momentId, or null if the list is null or empty or
     * nothing matches; the update2 callbacks use the result without checking it.
     */
    public MomentItem getMomentItemByMomentId(String momentId) {
        List<MomentItem> momentItemList = momentAdapter.getDatas();
        if (momentItemList != null && momentItemList.size() > 0) {
            for (MomentItem momentItem : momentItemList) {
                if (momentItem.getPid().equals(momentId)) {
                    return momentItem;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
            case R.id.common_header_extra_iv:
                Intent createMomentIntent = new Intent(getActivity(), CreateMomentActivity.class);
                startActivity(createMomentIntent);
                break;
            case R.id.editor_send_tv:// 编辑 发送
                // Content that is blank after trimming is refused with a toast and the editor
                // stays open; otherwise the untrimmed text is stored, the comment is sent, and the
                // editor is asked to close.
                if (momentPresenter != null) {
                    String content = editorInput.getText().toString();
                    if (TextUtils.isEmpty(content.trim())) {
                        StringUtil.showToast(getContext(), "评论内容不能为空...");
                        return;
                    }
                    commentConfig.setMessage(content);
                    momentPresenter.addComment(commentConfig);
                    momentPresenter.updateEditorLayout(View.GONE, commentConfig);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.moment_container_layout:
                // When the editor is open, a finger down on the list asks the presenter to hide it
                // and returns true, so the list does not also handle that touch; every other touch
                // returns false and reaches the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (editorLayout.getVisibility() == View.VISIBLE) {
                        if (momentPresenter != null) {
                            momentPresenter.updateEditorLayout(View.GONE, null);
                        }
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            // A pull from the top resets the page to 1 at once, but the reload runs 2000 ms later
            // and replaces the list.
            case TOP:
                currentPage = 1;
                momentPresenter.setPage(currentPage);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        momentPresenter.loadData(TYPE_REFRESH);
                    }
                }, 2000);
                break;
            // A pull from the bottom asks for the next page and appends it after 3000 ms; the page
            // moves on only once that page comes back with moments.
            case BOTTOM:
                // currentPage + 1 is only sent to the presenter here; currentPage itself is raised
                // in update2loadData.
                momentPresenter.setPage(currentPage + 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        momentPresenter.loadData(TYPE_LOAD_MORE);
                    }
                }, 3000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is recycled before super.onDestroy; the null check covers the case where
        // initDatas never created it.
        if (momentPresenter != null) {
            momentPresenter.recycle();
        }
        super.onDestroy();
    }
}
