/*
 * Lists customers in a pull-to-refresh RecyclerView and filters them from a search box. initDatas
 * asks CustomerPresenter for page 1. Rows come back through updateLocalData, where load type 1
 * replaces and 2 appends, and errors come back through showErrorToast; both stop the spinner and
 * set resultArrived. While the search box is empty, each result is copied into originalList.
 * doSearch filters that copy and the cancel button restores it; a search with no local match is
 * handed to the presenter. Tapping a row or the header's more icon opens RemoteActivity on a
 * server URL that carries the stored token.
 */
package com.smarthome.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.CustomerAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Customer;
import com.smarthome.im99.R;
import com.smarthome.listener.RecyclerOnItemClickListener;
import com.smarthome.mvpi.contract.CustomerContract;
import com.smarthome.mvpi.presenter.CustomerPresenter;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.DeliverItemDecoration;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class CustomerActivity extends BasalActivity implements View.OnClickListener
        , TextWatcher, CustomerContract.ICustomerView, SwipeRefreshLayout.OnRefreshListener, RecyclerOnItemClickListener.OnItemClickListener, View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * layout
     */
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView backText;
    private TextView headerTitle;
    private ImageView headerOption;
    /**
     * searchLayout is the tappable search bar and editorLayout the input with its cancel button;
     * every shown path makes one of them visible and the other GONE.
     */
    private RelativeLayout searchLayout;
    private LinearLayout editorLayout;
    private EditText editorInput;
    private TextView cancelButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * key & name
     */
    private String moduleName;
    private String moduleKey;

    /**
     * other
     */
    private CustomerPresenter customerPresenter;
    private CustomerAdapter customerAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Highest page appended so far, starting at 1. It rises only in updateLocalData for load type
     * 2 with rows, and drops back to 1 on a pull-down refresh or when the search text is cleared.
     */
    private int currentPage = 1;

    /**
     * Set by the first result or error and never cleared in this class, so it only ever blocks the
     * first spinner.
     */
    private boolean resultArrived;

    /**
     * Snapshot of the unfiltered rows, taken only while the search box is empty; null until the
     * first result arrives in that state.
     */
    private List<Customer> originalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer;
    }

    @Override
    protected void initDatas() {
        // moduleName becomes the header title and is forwarded to RemoteActivity.
        moduleName = getIntent().getStringExtra("moduleName");
        moduleKey = getIntent().getStringExtra("moduleKey");
        customerPresenter = new CustomerPresenter(getContext(), this);
        customerAdapter = new CustomerAdapter();
        // Load type 1, so the first answer replaces whatever the adapter holds.
        customerPresenter.loadData(1);
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.customer_header_layout);
        // The common_header ids are looked up inside headerLayout so they resolve to this screen's
        // header.
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        headerOption = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);
        searchLayout = (RelativeLayout) findViewById(R.id.customer_search_layout);
        editorLayout = (LinearLayout) findViewById(R.id.customer_search_editor_layout);
        editorInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
        cancelButton = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.customer_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.customer_list_layout);
    }

    @Override
    protected void viewOptions() {
        backText.setText("返回");
        headerTitle.setText(moduleName);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        headerOption.setImageResource(R.drawable.icon_title_more);
        headerOption.setVisibility(View.VISIBLE);
        headerOption.setOnClickListener(this);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.setOnClickListener(this);
        editorLayout.setVisibility(View.GONE);
        editorInput.clearFocus();
        editorInput.addTextChangedListener(this);
        editorInput.setOnEditorActionListener(this);
        cancelButton.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DeliverItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.shape_divider_recycler_view));
        // Routes list touches to onTouch, which hides the keyboard while searching.
        recyclerView.setOnTouchListener(this);
        recyclerView.setAdapter(customerAdapter);
        // The listener is given this activity, so taps arrive in onItemClick and long presses in
        // onItemLongClick.
        recyclerView.addOnItemTouchListener(new RecyclerOnItemClickListener(getContext(), recyclerView, this));
        // Shows the spinner after setup. It is turned off in updateLocalData when the first page
        // arrives, which can be before this runs (the page is requested in initDatas), and is then
        // not started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resultArrived) refreshLayout.setRefreshing(true);
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_search_layout:
                searchLayout.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
                editorInput.requestFocus();
                KeyboardUtil.showSoftInput(getContext(), editorInput);
                editorInput.setCursorVisible(true);
                break;
            case R.id.common_header_extra_iv:
                Intent toRemoteIntent = new Intent();
                toRemoteIntent.setClass(getActivity(), RemoteActivity.class);
                toRemoteIntent.putExtra("moduleName", moduleName);
                // The create page URL is the last linked server plus the stored token, which is
                // empty when none is stored.
                toRemoteIntent.putExtra("moduleKey", SystemProperty.getLastLinkedServer() + "/contact/create?token=" + SystemProperty.getProperty("token", ""));
                toRemoteIntent.putExtra("directClose", true);
                startActivity(toRemoteIntent);
                break;
            case R.id.common_header_back_layout:
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                if (KeyboardUtil.isShowSoftInput(getContext())) {
                    KeyboardUtil.hideSoftInput(getContext(), editorInput);
                }
                finish();
                break;
            case R.id.search_cancel_tv:
                // setText("") goes through afterTextChanged, whose empty-text branch already
                // resets to page 1 and requests it, on top of what follows here.
                editorInput.setText("");
                searchLayout.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.GONE);
                editorInput.clearFocus();
                StringUtil.echoLogs("search has canceled here in CustomActivity.");
                // A non-empty snapshot is shown at once without a network call; otherwise page 1
                // is requested again.
                if (originalList != null && originalList.size() > 0) {
                    StringUtil.echoLogs("original data here.");
                    refreshLayout.setRefreshing(true);
                    customerAdapter.getDatas().clear();
                    // A copy is handed over, so later clearing or appending on the adapter's list
                    // leaves originalList intact.
                    customerAdapter.setDatas(new ArrayList<Customer>(originalList));
                    customerAdapter.notifyDataSetChanged();
                    // The spinner was switched on only for show, so it is switched off after 3500
                    // ms if nothing else has done so first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout.isRefreshing()) {
                                 refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 3500);
                } else {
                    StringUtil.echoLogs("refresh data here.");
                    customerPresenter.loadData(1);
                    refreshLayout.setRefreshing(true);
                }
                KeyboardUtil.hideSoftInput(getContext(), editorInput);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Both text callbacks only keep the input focused with a visible cursor; the search itself
        // starts in afterTextChanged.
        editorInput.requestFocus();
        editorInput.setCursorVisible(true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editorInput.requestFocus();
        editorInput.setCursorVisible(true);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        editorInput.requestFocus();
        editorInput.setCursorVisible(true);
        // Each non-blank change posts its own search 500 ms later, and none is cancelled, so
        // typing "abc" quickly runs three searches. s is read again when each one runs, so it uses
        // the text at that moment.
        if (s.toString().trim().length() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSearch(s.toString().trim());
                }
            }, 500);
        } else {
            // Clearing the box reloads page 1 as a replace, and that result becomes the new
            // originalList because the box is empty.
            currentPage = 1;
            customerPresenter.setPage(currentPage);
            customerPresenter.loadData(1);
        }
    }

    /**
     * 根据关键字搜索
     *
     * @param search
     */
    private void doSearch(String search) {
        // Case-insensitive substring match on name, note, mobile and phone. Empty fields are
        // skipped. It filters the last loaded list when there is one, so each query checks every
        // loaded row. For example, "abc" then "ab" checks all rows again, not only those for "abc".
        List<Customer> tempCustomerList = new ArrayList<Customer>();
        // With no snapshot yet, for example when typing before any result arrived, the rows the
        // adapter currently shows are filtered instead.
        for (Customer customer : originalList != null ? originalList : customerAdapter.getDatas()) {
            // The query and each field are lowercased, so "LI" matches the name "Alice".
            if ((!TextUtils.isEmpty(customer.getName()) && customer.getName().toLowerCase().contains(search.toLowerCase()))
                    || (!TextUtils.isEmpty(customer.getNote()) && customer.getNote().toLowerCase().contains(search.toLowerCase()))
                    || (!TextUtils.isEmpty(customer.getMobile()) && customer.getMobile().toLowerCase().contains(search.toLowerCase()))
                    || (!TextUtils.isEmpty(customer.getPhone()) && customer.getPhone().toLowerCase().contains(search.toLowerCase()))) {
                tempCustomerList.add(customer);
            }
        }
        // On no local match the adapter keeps its previous rows until the presenter's search
        // result arrives through updateLocalData.
        if (tempCustomerList.size() > 0) {
            customerAdapter.getDatas().clear();
            customerAdapter.setDatas(tempCustomerList);
        } else {
            customerPresenter.doSearch(search);
        }
        customerAdapter.notifyDataSetChanged();
    }


    /**
     * LoadType 1 replaces the rows and 2 appends them. Any other value leaves the rows as they are
     * but still notifies, updates originalList (not with a search's rows) and stops the spinner.
     */
    @Override
    public void updateLocalData(int LoadType, List<Customer> customerList) {
        switch (LoadType) {
            case 1:
                if (customerAdapter.getDatas().size() > 0) customerAdapter.getDatas().clear();
                customerAdapter.setDatas(customerList);
                break;
            case 2:
                customerAdapter.getDatas().addAll(customerList);
                // An empty page leaves currentPage unchanged, so the next pull-up asks for the
                // same page again.
                if (!customerList.isEmpty()) currentPage++;
                break;
        }
        customerAdapter.notifyDataSetChanged();
        resultArrived = true;
        // The copy keeps the snapshot apart from the adapter's list, which later searches clear
        // and refill.
        if (editorInput.getText().toString().trim().length() == 0) originalList = new ArrayList<Customer>(customerAdapter.getDatas());
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    public void showErrorToast(String errorInfo) {
        StringUtil.showToast(getContext(), errorInfo);
        // Setting resultArrived here also keeps the delayed startup spinner off when the first
        // load fails.
        resultArrived = true;
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * The page is set on the presenter first, then the load runs after a delay: 2000 ms for TOP,
     * 3000 ms for BOTTOM. TOP resets to page 1 and replaces the rows. BOTTOM asks for the next
     * page and appends; the page counts once it comes back with rows, e.g. page 3 after two
     * pull-ups that brought rows.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // currentPage is reset at once, even though the reload only starts after the
                // delay.
                currentPage = 1;
                customerPresenter.setPage(currentPage);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customerPresenter.loadData(1);
                    }
                }, 2000);
                break;
            case BOTTOM:
                // currentPage itself is not advanced here; that waits for rows to come back in
                // updateLocalData.
                customerPresenter.setPage(currentPage + 1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customerPresenter.loadData(2);
                    }
                }, 3000);
                break;


            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the header back button, this finishes without hiding the keyboard.
        finish();
    }

    @Override
    public void onItemClick(View childView, int position) {
        StringUtil.echoLogs("onItemClick is called.");
        // position indexes the adapter's current list, so during a search it picks the filtered
        // row. For id 42 the URL ends in /contact/detail/42?token= followed by the token.
        Customer customer = customerAdapter.getDatas().get(position);
        Intent toRemoteIntent = new Intent();
        toRemoteIntent.setClass(getActivity(), RemoteActivity.class);
        toRemoteIntent.putExtra("moduleName", moduleName);
        toRemoteIntent.putExtra("moduleKey", SystemProperty.getLastLinkedServer() + String.format("/contact/detail/%s", customer.getId()) + "?token=" + SystemProperty.getProperty("token", ""));
        toRemoteIntent.putExtra("directClose", true);
        startActivity(toRemoteIntent);
    }

    /**
     * Long presses are intentionally ignored.
     */
    @Override
    public void onItemLongClick(View childView, int position) {
    }

    /**
     * Consumes a touch-down only on the list (customer_list_layout), and only while the search
     * editor is shown; it then hides the keyboard. All other touches return false so
     * scrolling and item clicks proceed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.customer_list_layout:
                if (event.getAction() ==  MotionEvent.ACTION_DOWN && editorLayout.getVisibility() == View.VISIBLE) {
                    KeyboardUtil.hideSoftInput(getContext(), editorInput);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.search_input_et:
                // Only the keyboard's search key is consumed, and it just closes the keyboard,
                // since the text watcher already runs the search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideSoftInput(getContext(), v);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
