/*
 * Shows the assistants loaded through AssistantPresenter in a pull-to-refresh list, filters them
 * by nickname on the device, and opens a chat when a row is tapped. initDatas creates the
 * presenter and adapter, initViews looks up the views, and viewOptions wires the listeners and
 * attaches the adapter, so it needs both of the earlier steps done first. Loads return through
 * updateLoadData, which fills the adapter and keeps a separate copy in allUsers; typing runs
 * doSearch against that copy, and clearing the text reloads. The refresh spinner is turned off by
 * updateLoadData or by showErrorToast.
 */
package com.smarthome.view.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.AssistanceAdapter;
import com.smarthome.base.BasalFragment;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.mvpi.contract.AssistantContract;
import com.smarthome.mvpi.presenter.AssistantPresenter;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class AssistantFragment extends BasalFragment implements AssistantContract.IAssistantView,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private RelativeLayout searchLayout;
    private LinearLayout editorLayout;
    private EditText searchInput;
    private TextView cancelSearch;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    private AssistanceAdapter assistantAdapter;
    private AssistantPresenter assistantPresenter;
    /**
     * Unfiltered users from the last load, kept apart from the adapter's list because doSearch
     * clears and refills the adapter's list in place.
     */
    private List<User> allUsers = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment puts the search bar back in its collapsed state and reloads,
        // so a filter typed before leaving is dropped. This needs the views from initViews and the
        // presenter from initDatas to be set already.
        if (!searchLayout.isShown()) {
            searchLayout.setVisibility(View.VISIBLE);
        }
        if (searchInput.getText().toString().length() > 0) {
            searchInput.setText("");
        }
        if (editorLayout.isShown()) {
            searchInput.clearFocus();
            editorLayout.setVisibility(View.GONE);
            KeyboardUtil.hideSoftInput(getContext(), searchInput);
        }

        assistantPresenter.loadData(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_assistant;
    }

    @Override
    public void initDatas() {
        // The presenter is given this view, so its results come back through updateLoadData and
        // its failures through showErrorToast.
        assistantPresenter = new AssistantPresenter(this, getContext());
        assistantAdapter = new AssistanceAdapter();

        assistantPresenter.loadData(1);
    }

    @Override
    public void initViews() {
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.assistant_search_layout);
        editorLayout = (LinearLayout) rootView.findViewById(R.id.assistant_search_editor_layout);
        searchInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
        cancelSearch = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.visitor_refresh_layout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.assistant_container_layout);
        listView = (ListView) rootView.findViewById(R.id.assistant_container_lv);
    }

    @Override
    public void viewOptions() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        refreshLayout.setOnRefreshListener(this);
        editorLayout.setVisibility(View.GONE);

        searchLayout.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        // The adapter comes from initDatas, so initDatas has to run before this, or the list gets
        // a null adapter.
        listView.setAdapter(assistantAdapter);
        listView.setOnItemClickListener(this);

        // Starts the spinner for the first load from initDatas, before its reply can land. It is
        // stopped in updateLoadData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // The top edge reloads from the start after 2 seconds. The bottom edge reloads too, after
        // 3 seconds: the presenter has no paging, so appending would repeat the same list.
        switch (direction) {
            case TOP:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        assistantPresenter.loadData(1);
                    }
                }, 2000);
                break;
            case BOTTOM:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        assistantPresenter.loadData(1);
                    }
                }, 3000);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the collapsed bar swaps it for the editor, focuses the input and opens the
            // keyboard so the user can type at once.
            case R.id.assistant_search_layout:
                searchLayout.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                searchInput.setCursorVisible(true);
                KeyboardUtil.showSoftInput(getContext(), searchInput);
                cancelSearch.setVisibility(View.VISIBLE);
                break;
            // Cancel reverses the swap and reloads, which replaces any filtered rows with the full
            // list.
            case R.id.search_cancel_tv:
                searchInput.clearFocus();
                searchInput.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.GONE);
                KeyboardUtil.hideSoftInput(getContext(), searchInput);
                assistantPresenter.loadData(1);
                break;
        }
    }

    @Override //此方法在editText文字发生变化以前被调用，不会用到。
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override //文字发生变化之后，按昵称筛选助理；清空时重新加载
    public void afterTextChanged(Editable s) {
        // Text made only of spaces neither searches nor reloads. For example, "  " has length 2,
        // so the reload branch is skipped, and it trims to empty, so no search runs and the list
        // stays as it was.
        if (s.length() > 0 && !TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            doSearch(searchInput.getText().toString().trim());
        }
        if (s.length() <= 0) {
            assistantPresenter.loadData(1);
        }
    }

    @Override
    public void updateLoadData(int loadType, List<User> userList) {
        switch (loadType) {
            // Type 1 replaces the rows. allUsers is then rebuilt as a new list copied from the
            // adapter, so a later doSearch that clears the adapter's list does not also empty the
            // search source.
            case 1:
                if (assistantAdapter.getDatas().size() > 0) {
                    assistantAdapter.getDatas().clear();
                }
                assistantAdapter.setDatas(userList);
                allUsers = new ArrayList<>((List<User>) assistantAdapter.getDatas());
                break;
            case 2:
                // Type 2 appends the page to both the shown rows and the search source, which
                // keeps them the same size until a filter is applied. Any other type changes no
                // data but still refreshes the list and stops the spinner.
                assistantAdapter.getDatas().addAll(userList);
                allUsers.addAll(userList);
                break;
        }
        assistantAdapter.notifyDataSetChanged();
        // A failed load turns the spinner off in showErrorToast.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override //打开与所选助理的聊天
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), ChatActivity.class);
        // position indexes the adapter's current list, which may be filtered, so it always matches
        // the row the user sees and not allUsers.
        User user = (User) assistantAdapter.getDatas().get(position);
        String userId = user.getUserId();
        i.putExtra("msg_to", userId);
        i.putExtra("msg_to_user_name", user.getNickName());
        i.putExtra("msg_type", 5);
        i.putExtra("msg_chat_id", "");
        getActivity().startActivity(i);
    }

    @Override
    public void showErrorToast(String errorInfo) {
        // The toast is shown only while the fragment is attached, because getContext has no
        // activity to return once it is detached. The spinner is stopped in either case.
        if (isAdded()) StringUtil.showToast(getContext(), errorInfo);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void doSearch(String search) {
        List<User> userTempList = new ArrayList<>();
        // Filters the full list from the last load, not what is currently shown, so deleting
        // characters widens the result again.
        for (User user : allUsers) {
            // The match is a case-insensitive substring test on the nickname. For example, the
            // search "an" keeps "Dan" and "ANNA" but not "Bob".
            if (user.getNickName().toLowerCase().contains(search.toLowerCase())) {
                userTempList.add(user);
            }
        }
        // With no match, the adapter keeps its previous rows and a toast is shown 500 ms later, so
        // the last non-empty result stays on screen.
        if (userTempList.size() > 0) {
            assistantAdapter.getDatas().clear();
            assistantAdapter.getDatas().addAll(userTempList);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showErrorToast("暂时没有匹配的记录！");
                }
            }, 500);
        }
        assistantAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (textView.getId()) {
            case R.id.search_input_et:
                // Only the keyboard's search key is handled. Filtering has already happened while
                // typing, so this just hides the keyboard and returns true to consume the action;
                // other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    searchInput.setCursorVisible(false);
                    KeyboardUtil.hideSoftInput(getContext(), textView);
                    return true;
                }
                break;
        }
        return false;
    }

}
