/*
 * Shows a paged list of visitors with a local search box and a per-row options dialog, and serves
 * as the view for VisitorPresenter. Loads go out through the presenter and come back in
 * updateLoadData: type 1 replaces both the shown list and the search copy in allVisitors, and type
 * 2 appends a page to both. The search bar switches between a collapsed row and an editor; typing
 * filters allVisitors after half a second, and cancelling clears the text and reloads page 1.
 * currentPage and the presenter's page are kept in step: each reset sets both to 1 before loading,
 * and a bottom pull asks for currentPage + 1.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.VisitorAdapter;
import com.smarthome.base.BasalFragment;
import com.smarthome.data.bean.Visitor;
import com.smarthome.im99.R;
import com.smarthome.mvpi.contract.VisitorContract;
import com.smarthome.mvpi.presenter.VisitorPresenter;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.view.activity.ViewerDetailActivity;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class VisitorFragment extends BasalFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, VisitorContract.IVisitorView, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener, View.OnTouchListener {

    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private RelativeLayout searchLayout;
    private LinearLayout editorLayout;
    private EditText searchInput;
    private TextView clearSearch;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private VisitorAdapter visitorAdapter;
    private VisitorPresenter visitorPresenter;
    /**
     * Last page known to have come back with rows. It is reset to 1 whenever the list is reloaded
     * from the top, and advanced only in updateLoadData.
     */
    private int currentPage = 1;
    /**
     * Unfiltered rows that doSearch filters. It is kept apart from the adapter's list, because a
     * search replaces what the adapter shows.
     */
    private List<Visitor> allVisitors = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen drops any appended pages and reloads page 1. The presenter
        // must be told the page before loadData reads it.
        currentPage = 1;
        visitorPresenter.setPage(currentPage);
        visitorPresenter.loadData(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visitor;
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.visitor_header_layout);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        headerTitle.setText("访客");
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.visitor_search_layout);
        editorLayout = (LinearLayout) rootView.findViewById(R.id.visitor_search_editor_layout);
        searchInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
        clearSearch = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.visitor_refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.visitor_list_layout);
    }

    @Override
    protected void viewOptions() {
        searchLayout.setOnClickListener(this);
        editorLayout.setVisibility(View.GONE);
        clearSearch.setOnClickListener(this);
        searchInput.setOnTouchListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.clearFocus();
        searchInput.setCursorVisible(false);
        searchInput.addTextChangedListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);
        // The adapter handed to the list here is created in initDatas, so that method has to have
        // run first; otherwise the list would not get the adapter that updateLoadData fills.
        listView.setAdapter(visitorAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        // The spinner started here is turned off in updateLoadData when data arrives. It is posted
        // without delay: a reply landing before a delayed start would leave it spinning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    protected void initDatas() {
        visitorPresenter = new VisitorPresenter(getActivity(), this);
        // This one adapter instance backs the list for the fragment's whole life; later loads and
        // searches only swap or change its data.
        visitorAdapter = new VisitorAdapter();
        visitorPresenter.loadData(1);
    }


    /**
     * Builds a short display name from loc and solidId. loc is split on single spaces; a null loc
     * or missing tokens count as missing, and a solidId shorter than four characters is used
     * whole. The literal text "null" in a token counts as missing.
     */
    private String getExName(Visitor viewer) {
        // Splitting on a single space means doubled spaces give empty tokens. An empty location[1]
        // is not "null", so it becomes an empty lead name.
        String[] location = viewer.loc != null ? viewer.loc.split(" ") : new String[0];
        String leadName = "";
        if (location.length > 1 && !location[1].equalsIgnoreCase("null")) {
            leadName = location[1];
        } else {
            if (location.length > 0 && !location[0].equalsIgnoreCase("null")) {
                leadName = location[0];
            } else {
                leadName = "来宾";
            }
        }
        // The lead name is cut to three characters. Example: loc "X Yyyyy Z" with solidId "abcdef"
        // takes "Yyyyy", cuts it to "Yyy", adds "Z", then adds "abcd", giving "YyyZabcd".
        leadName = leadName.length() > 3 ? leadName.substring(0, 3) : leadName;
        if (location.length > 2 && !location[2].equalsIgnoreCase("null") &&
                location[2].length() > 0) {
            leadName += location[2];
        }
        leadName += viewer.solidId.length() > 4 ? viewer.solidId.substring(0, 4) : viewer.solidId;
        return leadName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The visitor is captured as final so the dialog callback acts on the row that was tapped,
        // even if the list changes before a choice is made.
        final Visitor visitor = (Visitor) visitorAdapter.getItem(position);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.options).
                setItems(R.array.visitor_options, new CustomDialog.Builder.
                        OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        switch (index) {
                            case 0:
                                // Options 0 and 1 hand the row straight to the presenter; this
                                // fragment does nothing else with them.
                                if (visitorPresenter != null) {
                                    visitorPresenter.inviteConversation(visitor);
                                }
                                break;
                            case 1:
                                if (visitorPresenter != null) {
                                    visitorPresenter.contactConversation(visitor);
                                }
                                break;
                            case 2:
                                // Before leaving for the detail screen, the search UI is put back
                                // to its collapsed state, so the screen shows the bar and no
                                // keyboard on return.
                                if (searchInput.hasFocus()) {
                                    searchInput.clearFocus();
                                }
                                if (searchInput.getText().toString().length() > 0) {
                                    searchInput.setText("");
                                }
                                KeyboardUtil.hideSoftInput(getActivity(), searchInput);
                                if (editorLayout.isShown()) {
                                    editorLayout.setVisibility(View.GONE);
                                }
                                if (!searchLayout.isShown()) {
                                    searchLayout.setVisibility(View.VISIBLE);
                                }
                                Intent intent = new Intent(getActivity(), ViewerDetailActivity.class);
                                // Each line is added only when its field is non-null and ends with
                                // a blank line. The screen line comes last, with no trailing
                                // breaks.
                                StringBuffer info = new StringBuffer();
                                info.append(visitor.pageTitle != null ? "浏览页面标题:" + visitor.pageTitle + "\n\n" : "");
                                info.append(visitor.ip != null ? "ip:      " + visitor.ip + "\n\n" : "");
                                info.append(visitor.source != null ? "来源:    " + visitor.source + "\n\n" : "");
                                info.append(visitor.keyword != null ? "关键词:  " + visitor.keyword + "\n\n" : "");
                                info.append(visitor.pageUrl != null ? "浏览页面:  " + visitor.pageUrl + "\n\n" : "");
                                info.append("来访次数:  " + visitor.viewTimes + "\n\n");
                                // stay is split into minutes and seconds with integer division.
                                // Example: stay 125 gives 125 / 60 = 2 and 125 % 60 = 5, shown as
                                // 2'5" with no zero padding.
                                info.append("停留时间:  " + visitor.stay / 60 + "\'" + visitor.stay % 60 + "\"" + "\n\n");
                                info.append(visitor.firstPage != null ? "最初访问:  " + visitor.firstPage + "\n\n" : "");
                                info.append("当前状态:  " + visitor.status + "\n\n");
                                info.append(visitor.loc != null ? "所在地区:  " + visitor.loc + "\n\n" : "");
                                info.append(visitor.os != null ? "操作系统:  " + visitor.os + "\n\n" : "");
                                info.append(visitor.browser != null ? "浏览器:   " + visitor.browser + "\n\n" : "");
                                info.append(visitor.screen != null ? "分辨率:   " + visitor.screen : "");
                                intent.putExtra("viewer_info", info.toString());
                                intent.putExtra("viewer_name", getExName(visitor));
                                intent.putExtra("viewer_ip", visitor.ip);
                                startActivity(intent);
                                // After opening the detail screen the list is reloaded from page
                                // 1. Any filtered view from a search is replaced by fresh data.
                                currentPage = 1;
                                visitorPresenter.setPage(currentPage);
                                visitorPresenter.loadData(1);
                                break;
                        }
                    }
                }).setCancelable(true).create().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.visitor_search_layout:
                // Tapping the collapsed bar swaps it for the editor and gives the input focus, so
                // the keyboard shown next has a target.
                searchLayout.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                KeyboardUtil.showSoftInput(getActivity(), searchInput);
                break;
            case R.id.search_cancel_tv:
                // Setting empty text fires afterTextChanged, but empty text schedules no search.
                // The reload below restores the full list instead.
                searchInput.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.GONE);
                searchInput.clearFocus();
                KeyboardUtil.hideSoftInput(getActivity(), searchInput);
                // The shown rows are emptied at once, and notifyDataSetChanged below redraws the
                // empty list until the page-1 reply arrives.
                if (visitorAdapter.getDatas() != null && visitorAdapter.getDatas().size() > 0) {
                    visitorAdapter.getDatas().clear();
                }
                currentPage = 1;
                visitorPresenter.setPage(currentPage);
                visitorPresenter.loadData(1);
                visitorAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Moves the cursor to the end of the text just inserted. Example: typing one character at
        // index 3 gives start 3 and count 1, so the cursor goes to 4.
        searchInput.setSelection(start + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchInput.setCursorVisible(true);
        if (s.length() > 0 && !TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            // Each edit posts its own search and none is cancelled. Every search reads the field
            // when it runs, 500 ms later, so searches posted close together all use the text
            // current at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSearch(searchInput.getText().toString().trim());
                }
            }, 500);
        }
    }

    /**
     * Filters the full list from the loads, not what is currently shown, so deleting characters
     * widens the result again. With no matches the list is left as it is and a toast is shown. An
     * empty list does nothing.
     */
    private void doSearch(String search) {
        List<Visitor> visitorList = allVisitors;
        if (visitorList != null && visitorList.size() > 0) {
            List<Visitor> tempViewerList = new ArrayList<>();
            for (Visitor visitor : visitorList) {
                // A row matches when its loc, or the name built by getExName, contains the search
                // text, ignoring case. Rows with an empty loc can still match by name.
                if ((!TextUtils.isEmpty(visitor.loc) && (visitor.loc.toLowerCase().contains(search.toLowerCase())) ||
                        getExName(visitor).toLowerCase().contains(search.toLowerCase()))) {
                    tempViewerList.add(visitor);
                }
            }
            if (tempViewerList.size() > 0) {
                if (visitorAdapter.getDatas() != null && visitorAdapter.getDatas().size() > 0) {
                    visitorAdapter.getDatas().clear();
                }
                // The adapter now holds the filtered list, while allVisitors keeps every loaded
                // row for the next search.
                visitorAdapter.setDatas(tempViewerList);
                visitorAdapter.notifyDataSetChanged();
            } else {
                showErrorToast("暂无匹配记录.");
            }
        }
        visitorAdapter.notifyDataSetChanged();
    }


    @Override
    public void updateLoadData(int loadType, List<Visitor> visitorList) {
        switch (loadType) {
            case 1:
                // Type 1 replaces the rows. allVisitors becomes a new ArrayList copied from the
                // adapter, so clearing the adapter's list later in onClick or doSearch leaves the
                // search source intact.
                if (visitorAdapter.getDatas().size() > 0) {
                    visitorAdapter.getDatas().clear();
                }
                visitorAdapter.setDatas(visitorList);
                allVisitors = new ArrayList<>(visitorAdapter.getDatas());
                break;
            case 2:
                // Type 2 appends to both lists. The page counts only if rows came back. Example:
                // at page 2, a pull asks for 3; if page 3 is empty, currentPage stays 2 and the
                // next pull asks for 3 again.
                visitorAdapter.getDatas().addAll(visitorList);
                allVisitors.addAll(visitorList);
                if (!visitorList.isEmpty()) currentPage++;
                break;
        }
        visitorAdapter.notifyDataSetChanged();
        // Any spinner, from startup or from a pull, is stopped once data lands.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showErrorToast(String errorInfo) {
        // The toast is shown only while the fragment is attached, because getContext returns null
        // after detach. The spinner is stopped either way, so a failed load does not leave it
        // spinning.
        if (isAdded()) StringUtil.showToast(getContext(), errorInfo);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Pulling from the top resets to page 1 and replaces the list. Pulling from the bottom asks for
     * the next page and appends; the page counts once it comes back with rows. The page is set on
     * the presenter before the delayed load reads it.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                currentPage = 1;
                visitorPresenter.setPage(currentPage);
                // The spinner stays visible through the 2 s or 3 s delay and the load. Only
                // updateLoadData or showErrorToast stops it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        visitorPresenter.loadData(1);
                    }
                }, 2000);
                break;
            case BOTTOM:
                visitorPresenter.setPage(currentPage + 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        visitorPresenter.loadData(2);
                    }
                }, 3000);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean isHandled = false;
        switch (textView.getId()) {
            case R.id.search_input_et:
                // Only the keyboard's search action is consumed. Searching is already driven by
                // text changes, so this only ends editing and hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    searchInput.setCursorVisible(false);
                    KeyboardUtil.hideSoftInput(getContext(), textView);
                    isHandled = true;
                }
                break;
            default:
                break;
        }
        // Returning false for other actions leaves them to the default editor handling.
        return isHandled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.visitor_list_layout:
                // A touch on the list ends editing and hides the keyboard. Returning false lets
                // the list still scroll and receive item clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchInput.clearFocus();
                    searchInput.setCursorVisible(false);
                    KeyboardUtil.hideSoftInput(getActivity(), searchInput);
                    return false;
                }
                break;
            case R.id.search_input_et:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning false lets the EditText handle the touch too, such as placing the
                    // cursor, after focus and cursor are forced on.
                    searchInput.requestFocus();
                    searchInput.setCursorVisible(true);
                    return false;
                }
                break;
            default:
                break;
        }
        return false;
    }

}
