/*
 * Shows the contact directory as an expandable list of departments and their members, lets the
 * user filter members by name, and opens a chat with a chosen member. A PartnerPresenter loads the
 * data and calls back updateLoadData, which fills the PartnerAdapter, expands every group and
 * stops the pull-to-refresh spinner; showErrorToast also stops that spinner. Tapping the search
 * bar switches to an editor and a result list, and each text change runs doSearch over the members
 * the adapter already holds. Cancelling the search or emptying the box reloads the full directory.
 * Both lists open ChatActivity for the tapped user unless that user is the current one.
 */
package com.smarthome.view.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.PartnerAdapter;
import com.smarthome.adapter.SearchResultAdapter;
import com.smarthome.base.BasalFragment;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.mvpi.contract.PartnerContract;
import com.smarthome.mvpi.presenter.PartnerPresenter;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/** 通讯录
 */
public class PartnerFragment extends BasalFragment implements PartnerContract.IPartnerView, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, TextWatcher,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, View.OnTouchListener {

    /**
     * The tappable search bar is shown in list mode and hidden while editorLayout, which holds the
     * input and the cancel button, is shown.
     */
    private RelativeLayout searchLayout;
    private LinearLayout editorLayout;

    private EditText searchInput;
    private TextView cancelSearch;

    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView expandableListView;

    /**
     * Holds the search matches and is shown only in search mode, while refreshLayout wraps the
     * full directory list.
     */
    private ListView resultLayout;

    private PartnerPresenter partnerPresenter;

    /**
     * Owns the department and member lists that doSearch filters and onChildClick reads.
     */
    private PartnerAdapter partnerAdapter;

    private SearchResultAdapter resultAdapter;

    /**
     * Each return to the fragment drops back from search mode to the full list: the bar reappears,
     * the query is emptied, the keyboard is hidden, and the directory is reloaded with type 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!searchLayout.isShown()) {
            searchLayout.setVisibility(View.VISIBLE);
        }
        // Setting the text to empty fires afterTextChanged, which calls loadData(1) itself before
        // the call at the end of this method.
        if (searchInput.getText().toString().length() > 0) {
            searchInput.setText("");
        }
        if (editorLayout.isShown()) {
            searchInput.clearFocus();
            editorLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            KeyboardUtil.hideSoftInput(getContext(), searchInput);
        }
        partnerPresenter.loadData(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_partner;
    }

    @Override
    public void initDatas() {

        // The presenter is handed this fragment as its view, and the adapter gets the same
        // presenter.
        partnerPresenter = new PartnerPresenter(this, getContext());

        partnerAdapter = new PartnerAdapter();
        resultAdapter = new SearchResultAdapter();
        partnerAdapter.setPresenter(partnerPresenter);

        partnerPresenter.loadData(1);
    }

    @Override
    public void initViews() {
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.partner_search_layout);
        editorLayout = (LinearLayout) rootView.findViewById(R.id.partner_search_editor_layout);

        searchInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
        cancelSearch = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.partner_refresh_layout);

        expandableListView = (ExpandableListView) rootView.findViewById(R.id.partner_container_elv);

        resultLayout = (ListView) rootView.findViewById(R.id.partner_result_layout);

    }

    /**
     * Reads partnerAdapter and resultAdapter, so initDatas must run before this method or the
     * lists would get null adapters.
     */
    @Override
    public void viewOptions() {

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);


        searchLayout.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        editorLayout.setVisibility(View.GONE);

        // Null indicators remove the default expand arrows, and groups are kept open by
        // updateLoadData and onGroupClick instead.
        expandableListView.setChildIndicator(null);
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(partnerAdapter);
        // 设置子列表点击事件
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);

        resultLayout.setAdapter(resultAdapter);
        resultLayout.setOnItemClickListener(this);
        resultLayout.setOnTouchListener(this);

        // The spinner stays on until updateLoadData (or showErrorToast) turns it off, so it starts before any reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 0);//界面建好后开启刷新
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            // Both pulls reload with type 1, which replaces the lists: the presenter has no paging,
            // so appending would repeat the same list. The request starts after 2000 or 3000 ms.
            case TOP: {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        partnerPresenter.loadData(1);
                    }
                }, 2000);
                break;
            }
            case BOTTOM: {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        partnerPresenter.loadData(1);
                    }
                }, 3000);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.partner_search_layout:
                searchLayout.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                searchInput.setCursorVisible(true);

                // The result list appears at once, but refreshLayout stays visible until doSearch
                // finds a match and hides it.
                resultLayout.setVisibility(View.VISIBLE);
                KeyboardUtil.showSoftInput(getContext(), searchInput);
                // 搜索的时候，清除搜索结果
                if (resultAdapter.getDatas().size() > 0) {
                    resultAdapter.getDatas().clear();
                    resultAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.search_cancel_tv:
                // Cancelling reverses every step of entering search mode and reloads the
                // directory. Emptying the text also triggers afterTextChanged, which requests a
                // second load.
                searchInput.clearFocus();
                searchInput.setText("");

                editorLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                resultLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                KeyboardUtil.hideSoftInput(getContext(), searchInput);
                // 重新加载通讯录数据
                partnerPresenter.loadData(1);
                break;
            default:
                break;
        }
    }

    /** 执行查询
     * @param search
     */
    private void doSearch(String search) {

        // Matches are found by case-insensitive substring on the user name, over only the
        // adapter's current member list, so only loaded members can be found; for example "an"
        // matches both "Dana" and "ANNE".
        List<User> tempUserList = new ArrayList<>();

        List<User> userList = partnerAdapter.getMemberList();
        for (User user : userList) {
            if (user.getUserName().toLowerCase().contains(search.toLowerCase())) {

                StringUtil.echoLogs("========================" + user.getUserName());
                tempUserList.add(user);
            }
        }
        // With matches, the result adapter's list is replaced and the directory is hidden, leaving
        // the result list as the only list on screen.
        if (tempUserList.size() > 0) {
            resultAdapter.getDatas().clear();
            resultAdapter.setDatas(tempUserList);

            refreshLayout.setVisibility(View.GONE);
        } else {

            // With no match, this task waits 500 ms, then hides the results, shows and reloads the
            // directory, and toasts that nothing matched. Each non-matching keystroke posts its
            // own task.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 显示联系人列表
                    resultLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    partnerPresenter.loadData(1);
                    showErrorToast("暂时没有匹配的记录！");
                }
            }, 500);
        }
        // Called on both branches. With no match, the old results stay in the adapter until the
        // next successful search or the next tap on the search bar clears them.
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateLoadData(int loadType, List<Department> departmentList, List<User> userList) {

        // Type 1 replaces the lists and type 2 appends to them. Any other type changes no list but
        // still expands the groups and stops the spinner.
        switch (loadType) {
            case 1: {
                // Old lists are cleared only when both new lists are non-null and non-empty;
                // otherwise the new lists are passed to the setters with nothing cleared first.
                if (departmentList != null && departmentList.size() > 0 && userList != null && userList.size() > 0) {
                    partnerAdapter.getMemberList().clear();
                    partnerAdapter.getGroupList().clear();

                }
                partnerAdapter.setGroupList(departmentList);
                partnerAdapter.setMemberList(userList);
                break;
            }
            case 2: {
                // Type 2 calls addAll on both lists, so departmentList and userList must be
                // non-null.
                partnerAdapter.getMemberList().addAll(userList);
                partnerAdapter.getGroupList().addAll(departmentList);
                break;
            }
        }

        // 默认展开
        for (int i = 0; i < partnerAdapter.getGroupCount(); i++) {
            // Every group is expanded after each load because onGroupClick stops the user from
            // toggling groups.
            expandableListView.expandGroup(i);
        }
        partnerAdapter.notifyDataSetChanged();
        // 刷新状态
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning true consumes the group tap, so the list never collapses or expands a
        // department by itself.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // 设置是否允许发送消息
        // 进入到会话界面
        Intent toChatIntent = new Intent(getActivity(), ChatActivity.class);

        // The user is read from the adapter's partner map by group position, then by child
        // position within that group.
        User user = partnerAdapter.getPartnerMap().get(groupPosition).get(childPosition);
        String userId = user.getUserId();
        String userName = user.getUserName();

        // Ids are compared ignoring case. Tapping yourself shows a toast instead of opening a
        // chat.
        if (userId.equalsIgnoreCase(SystemProperty.currentUserId())) {
            showErrorToast(getActivity().getString(R.string.cant_send_msg_to_myselft));
        } else {

            // ChatActivity receives the target id and name, conversation type 2 and an empty chat
            // id.
            toChatIntent.putExtra("msg_to", userId);
            toChatIntent.putExtra("msg_to_user_name", userName);
            toChatIntent.putExtra("msg_type", 2); // 设置会话类型
            toChatIntent.putExtra("msg_chat_id", "");
            // 跳转到聊天会话界面
            startActivity(toChatIntent);
        }

        // Returns false whether or not a chat was opened.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text made only of spaces, for example three spaces, has length 3 but trims to empty, so
        // neither branch runs and the current view stays as it is.
        if (s.length() > 0 && !TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            doSearch(searchInput.getText().toString().trim());
        }
        // 清空搜索框的内容后，展示通讯录的列表数据
        if (s.length() <= 0) {
            partnerPresenter.loadData(1);
        }
    }

    @Override
    public void showErrorToast(String errorInfo) {
        // The toast needs the fragment to be attached for a context. The spinner is stopped either
        // way, so a failed load does not leave it spinning.
        if (isAdded()) StringUtil.showToast(getContext(), errorInfo);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 设置是否允许发送消息
        // 进入到会话界面
        Intent toChatIntent = new Intent(getActivity(), ChatActivity.class);

        // Same flow as onChildClick, but the user comes from the search results at the tapped
        // position.
        User user = resultAdapter.getDatas().get(position);
        String userId = user.getUserId();
        String userName = user.getUserName();

        if (userId.equalsIgnoreCase(SystemProperty.currentUserId())) {
            showErrorToast(getActivity().getString(R.string.cant_send_msg_to_myselft));
        } else {

            toChatIntent.putExtra("msg_to", userId);
            toChatIntent.putExtra("msg_to_user_name", userName);
            toChatIntent.putExtra("msg_type", 2); // 设置会话类型
            toChatIntent.putExtra("msg_chat_id", "");
            // 跳转到聊天会话界面
            startActivity(toChatIntent);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (textView.getId()) {
            case R.id.search_input_et:
                // 点击软键盘上的“搜索”后，收起键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes the search key once the keyboard is closed. Any
                    // other action falls through to false.
                    KeyboardUtil.hideSoftInput(getContext(), textView);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.partner_result_layout:
                // Any touch on the result list removes focus and hides the keyboard. Returning
                // false lets the list still scroll and report item clicks.
                searchInput.clearFocus();
                searchInput.setCursorVisible(false);
                KeyboardUtil.hideSoftInput(getContext(), searchInput);
                break;
        }
        return false;
    }
}
