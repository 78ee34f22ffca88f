/*
 * Shows one user's moments in a list with pull-to-refresh from the top and load-more from the
 * bottom, plus an inline editor for commenting and replying. The user comes from the starting
 * intent. That user, the adapter and the MomentPresenter built in initDatas are used by every
 * later callback. The presenter reports back through the update2 methods, which change the
 * adapter's own lists in place and then call notifyDataSetChanged. currentPage tracks paging
 * across onResume, onRefresh and update2loadData. commentConfig links opening the editor to the
 * send click.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarthome.adapter.PersonalMomentAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.data.bean.User;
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

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalMomentActivity extends BasalActivity implements MomentContract.IMomentView, View.OnClickListener, View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Load types passed to loadData and handed back to update2loadData, where TYPE_REFRESH
     * replaces the list and TYPE_LOAD_MORE appends to it.
     */
    private final static int TYPE_REFRESH = 1;
    private final static int TYPE_LOAD_MORE = 2;
// header layout .
    public RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView title;
    private TextView backText;
    private ImageView addMoment;
    private RelativeLayout bodyLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout editorLayout;
    private EditText editorInput;
    private TextView editorSend;
    private LinearLayoutManager layoutManager;
    private PersonalMomentAdapter personalMomentAdapter;
    /**
     * Target of the comment being written, set by updateEditorLayoutVisible and read when send is
     * tapped; hiding the editor sets it to null.
     */
    private CommentConfig commentConfig;
    private MomentPresenter momentPresenter;
    /**
     * Last page whose load-more brought moments; reset to 1 on every resume and top pull.
     */
    private int currentPage = 1;
    private User user;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_moment;
    }

    @Override
    protected void initDatas() {
        // The starting intent must carry a serializable "user" extra, since it is logged and
        // passed on right away.
        user = (User)getIntent().getSerializableExtra("user");
        StringUtil.echoLogs("the user's information is " + user.toString());
        momentPresenter = new MomentPresenter(this);
        // save the user's information for the presenter.
        momentPresenter.setUser(user);
        personalMomentAdapter = new PersonalMomentAdapter(getContext());
        // The adapter gets the same user and presenter as this activity.
        personalMomentAdapter.setUser(user);
        personalMomentAdapter.setMomentPresenter(momentPresenter);
    }

    @Override
    protected void initViews() {
        // header layout
        headerLayout = (RelativeLayout)findViewById(R.id.personal_moment_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        // Unlike its neighbours, backText is looked up in the whole activity rather than inside
        // headerLayout.
        backText = (TextView) findViewById(R.id.common_header_back_layout_tv);
        title = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        addMoment = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);

        //body layout.
        bodyLayout = (RelativeLayout) findViewById(R.id.moment_container_body_Layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.moment_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.moment_container_layout);
        //comment.
        editorLayout = (LinearLayout) findViewById(R.id.moment_editor_layout);
        editorInput = (EditText) findViewById(R.id.editor_input_et);
        editorSend = (TextView) findViewById(R.id.editor_send_tv);
    }

    @Override
    protected void viewOptions() {
        //header.
        backLayout.setVisibility(View.VISIBLE);
        backText.setText("返回");
        backLayout.setOnClickListener(this);

        title.setText("个人动态");
        title.setOnClickListener(this);

        addMoment.setVisibility(View.VISIBLE);
        addMoment.setImageResource(R.drawable.icon_camera_photo);
        addMoment.setOnClickListener(this);

        //bodyLayout.
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DeliverItemDecoration(getContext(), 1,
                R.drawable.shape_divider_recycler_view));
        // Lets a tap on the list close an open comment editor; see onTouch.
        recyclerView.setOnTouchListener(this);

        //Pauses and resumes Glide image requests following the list's scrolling.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll callback that arrives while idle also resumes requests, so loading does
                // not stay paused.
                if (recyclerView.getScrollState() == 0) {
                    Glide.with(PersonalMomentActivity.this).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so both dragging and settling pause
                // image loading. Returning to idle resumes it.
                if (newState != 0) {
                    Glide.with(PersonalMomentActivity.this).pauseRequests();
                } else {
                    Glide.with(PersonalMomentActivity.this).resumeRequests();
                }

            }
        });
        recyclerView.setAdapter(personalMomentAdapter);
        // editor
        editorSend.setOnClickListener(this);

        // initial refresh, posted without delay: a reply landing before a delayed start would
        // leave it spinning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // update information of certain user, from page 1.
        currentPage = 1;
        momentPresenter.setPage(currentPage);
        // Reloads page 1 each time the activity comes to the front, for example after returning
        // from CreateMomentActivity. The reply replaces the list in update2loadData.
        momentPresenter.loadData(TYPE_REFRESH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Key code 4 is KEYCODE_BACK. The first press while the editor is shown only closes the
        // editor and consumes the key. Any other case falls through to the default handling, which
        // can finish the activity.
        if (keyCode == 4 && event.getRepeatCount() == 0
                && editorLayout != null && editorLayout.getVisibility() == View.VISIBLE) {
            updateEditorLayoutVisible(View.GONE, null);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void update2DeleteMoment(String momentId) {
        // Matches moments by pid and removes them straight from the adapter's list, then redraws
        // the whole list.
        List<MomentItem> momentItems = personalMomentAdapter.getDatas();
        for (int i = 0; i < momentItems.size(); i++) {
            if (momentId.equals(momentItems.get(i).getPid())) {
                momentItems.remove(i);
            }
        }
        personalMomentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2AddPraise(String momentId, PraiseItem praiseItem) {
        // The moment is found by pid and the praise is appended to its optthumb list. Because that
        // list belongs to the adapter's data, one notifyDataSetChanged is enough to show it.
        MomentItem item = getMomentItemByMomentId(momentId);
        List<PraiseItem> itemList = item.getOptthumb();
        itemList.add(praiseItem);
        personalMomentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2DeletePraise(String momentId, PraiseItem praiseItem) {
        MomentItem item = getMomentItemByMomentId(momentId);
        List<PraiseItem> itemList = item.getOptthumb();
        for (int i = 0; i < itemList.size(); i++) {
            // Praises are matched by optid, not by object identity, so a separately built
            // PraiseItem with the same optid removes the stored one.
            if (praiseItem.getOptid().equals(itemList.get(i).getOptid())) {
                itemList.remove(i);
            }
        }

        personalMomentAdapter.notifyDataSetChanged();
    }

    @Override
    public void update2AddComment(String momentId, CommentItem addItem) {
        MomentItem item = getMomentItemByMomentId(momentId);
        List<CommentItem> commentItems = item.getOptcomment();
        commentItems.add(addItem);
        personalMomentAdapter.notifyDataSetChanged();
        // The input is cleared only once the presenter confirms the comment, so the next time the
        // editor opens it starts empty.
        editorInput.setText("");
    }

    @Override
    public void update2DeleteComment(String momentId, CommentItem deleteItem) {
        MomentItem item = getMomentItemByMomentId(momentId);
        List<CommentItem> commentList = item.getOptcomment();
        for (int i = 0; i < commentList.size(); i++) {
            if (deleteItem.getOptid().equals(commentList.get(i).getOptid())) {
                commentList.remove(i);
            }
        }
        personalMomentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorToast(String errorInfo) {
        StringUtil.showToast(getActivity(), errorInfo);
        // A failed load also ends any running spinner, so a pull does not keep spinning after an
        // error.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void updateEditorLayoutVisible(int visibility, CommentConfig commentConfig) {
        // The config is stored even when it is null, so after the editor is hidden nothing refers
        // to the old target.
        this.commentConfig = commentConfig;
        if (visibility == View.VISIBLE) {
            // Comment type 0 gets the general prompt hint. Any other type is a reply, and its hint
            // names getReplyUsername.
            editorInput.setHint(commentConfig.getCommentType() == 0 ? "说点什么吧" : "回复" + commentConfig.getReplyUsername());
            editorInput.requestFocus();
            // The keyboard toggle is delayed by 50 ms so that requestFocus has taken effect. The
            // timer cancels itself after its single run so its thread ends.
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
            // The keyboard is hidden through editorInput's window before the editor layout itself
            // is hidden.
            KeyboardUtil.hideSoftInput(getContext(), editorInput);
        }
        // Visibility is applied last in both branches. Values other than VISIBLE and GONE only
        // change visibility, with no keyboard handling.
        editorLayout.setVisibility(visibility);
    }

    @Override
    public void update2loadData(int loadType, List<MomentItem> datas) {
        switch (loadType) {
            case TYPE_REFRESH:
                // A refresh clears the current list and then installs the new data, so stale
                // moments are not kept.
                if (personalMomentAdapter.getDatas().size() > 0) {
                    personalMomentAdapter.getDatas().clear();
                }
                personalMomentAdapter.setDatas(datas);
                break;
            case TYPE_LOAD_MORE:
                personalMomentAdapter.getDatas().addAll(datas);
                // The page moves on only when load-more returned moments. For example, with
                // currentPage 1 a bottom pull asks for page 2. Five moments arriving set
                // currentPage to 2. An empty result leaves it at 1, so the next pull asks for page
                // 2 again.
                if (!datas.isEmpty()) currentPage++;
                break;
            default:
                break;
        }
        personalMomentAdapter.notifyDataSetChanged();
        // Both pull directions and the initial spinner turn refreshing on, and this is the place
        // that turns it off (showErrorToast does for a failed load).
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Searches the adapter's list by pid and returns the first match. It returns null when the
     * list is null or empty, or when nothing matches.
     */
    public MomentItem getMomentItemByMomentId(String momentId) {
        List<MomentItem> momentList = personalMomentAdapter.getDatas();
        if (momentList != null && momentList.size() > 0) {
            for (MomentItem momentItem : momentList) {
                if (momentItem.getPid().equals(momentId)) {
                    return momentItem;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
            case R.id.common_header_extra_iv:
                Intent intent = new Intent(PersonalMomentActivity.this, CreateMomentActivity.class);
                startActivity(intent);
                break;
            // Send trims the text. Empty text shows a toast and breaks before the editor is
            // hidden, so the user can keep typing. Otherwise the message is set on the stored
            // commentConfig, addComment is called, and the editor closes at once without waiting
            // for the reply.
            case R.id.editor_send_tv:
                if (momentPresenter != null) {
                    String content = editorInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        StringUtil.showToast(this, "评论内容不能为空...");
                        break;
                    }
                    commentConfig.setMessage(content);
                    momentPresenter.addComment(commentConfig);
                }
                updateEditorLayoutVisible(View.GONE, null);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (v.getId()) {
            case R.id.moment_container_layout:
                // Only a down event on the list while the editor is shown is handled. Returning
                // true consumes it, so that tap only closes the editor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (editorLayout.getVisibility() == View.VISIBLE) {
                        updateEditorLayoutVisible(View.GONE, null);
                        result = true;
                        break;
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // A pull from the top restarts at page 1. Each bottom pull that brings moments moves
                // one page further, e.g. two load-mores after a refresh request page 3.
                currentPage = 1;
                momentPresenter.setPage(currentPage);
                // The load starts 2000 ms after a top pull and 3000 ms after a bottom pull. The
                // spinner stays visible until update2loadData (or showErrorToast) runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        momentPresenter.loadData(TYPE_REFRESH);
                    }
                }, 2000);
                break;
            case BOTTOM:
                // The bottom pull requests the next page but leaves currentPage alone;
                // update2loadData advances it only if that page has moments.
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
        if (momentPresenter != null) {
            // The presenter is released before the activity is torn down.
            momentPresenter.recycle();
        }
        super.onDestroy();
    }
}
