/*
 * Shows a paged list of orders that can be filtered by payment state and by supply state, with
 * pull-down to reload and pull-up to append. A single OrderManagerStatus holds both filters. The
 * two click handler classes change it, reset paging and ask OrderManagerPresenter for load type 1,
 * while a bottom pull asks for the next page with load type 2. The presenter answers through
 * updateLocalData or showErrorToast, which update the adapter, set firstLoadDone and stop the
 * spinner. Tapping a row opens OrderDetailActivity for that order.
 */
package com.smarthome.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.OrderManagerAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.data.bean.OrderManager;
import com.smarthome.data.bean.OrderManagerStatus;
import com.smarthome.im99.R;
import com.smarthome.listener.RecyclerOnItemClickListener;
import com.smarthome.mvpi.contract.OrderManagerContract;
import com.smarthome.mvpi.presenter.OrderManagerPresenter;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.DeliverItemDecoration;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.List;

/**
 * 订单管理界面
 */
public class OrderManagerActivity extends BasalActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OrderManagerContract.IOrderManagerView,
        RecyclerOnItemClickListener.OnItemClickListener {

    /**
     * Header views; the back row and its label are looked up inside headerLayout, so they resolve
     * within that header rather than across the whole screen.
     */
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView headerTitle;
    private TextView backText;

    // 刷新布局
    private SwipeRefreshLayout refreshLayout;
    // 本地数据显示
    private RecyclerView recyclerView;
    // 本地数据存放
    private OrderManagerAdapter orderManagerAdapter;
    // 结构管理
    private LinearLayoutManager layoutManager;

    /**
     * Payment filter rows; PaymentClick tells them apart by view id and moves the on-image among
     * the four ImageViews below.
     */
    private LinearLayout allPaymentLayout;
    private LinearLayout nonePaymentLayout;
    private LinearLayout readyPaymentLayout;
    private LinearLayout partPaymentLayout;
    private ImageView allPaymentImage;
    private ImageView nonePaymentImage;
    private ImageView readyPaymentImage;
    private ImageView partPaymentImage;

    /**
     * Supply filter rows, handled the same way by SupplyClick with the four images below.
     */
    private LinearLayout allSupplyLayout;
    private LinearLayout noneSupplyLayout;
    private LinearLayout readySupplyLayout;
    private LinearLayout partSupplyLayout;

    private ImageView allSupplyImage;
    private ImageView noneSupplyImage;
    private ImageView readySupplyImage;
    private ImageView partSupplyImage;

    /**
     * Payment filter values written into orderManagerStatus; -1 is also what initDatas starts
     * with, so the first list is loaded with the all option.
     */
    public static final int PAYMENT_STATUS_ALL  = -1;
    public static final int PAYMENT_STATUS_NONE  = 0;
    public static final int PAYMENT_STATUS_READY  = 1;
    public static final int PAYMENT_STATUS_PART  = 2;

    /**
     * Supply filter values, numbered the same way as the payment ones.
     */
    public static final int SUPPLY_STATUS_ALL  = -1;
    public static final int SUPPLY_STATUS_NONE  = 0;
    public static final int SUPPLY_STATUS_READY  = 1;
    public static final int SUPPLY_STATUS_PART  = 2;

    // 请求页数
    private int currentPage = 1;

    private OrderManagerPresenter orderManagerPresenter;

    /**
     * The one filter object shared by both click handlers and onRefresh; it is changed in place
     * and handed to the presenter again before each load.
     */
    private OrderManagerStatus orderManagerStatus;

    // 首次加载是否已结束
    private boolean firstLoadDone = false;
    /**
     * Only bottom-load runnables are posted here, so a filter click can drop a pending page append
     * with removeCallbacksAndMessages(null) before it reloads page 1.
     */
    private final Handler loadHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_manager;
    }

    @Override
    protected void initDatas() {
        // The adapter and the filter object must exist before viewOptions attaches the adapter and
        // before any click handler changes the filter.
        orderManagerPresenter = new OrderManagerPresenter(getContext(), this);
        orderManagerAdapter = new OrderManagerAdapter();
        // Both filters start at -1, the all value, and the first load uses load type 1 so its
        // result replaces the list.
        orderManagerStatus = new OrderManagerStatus(-1, -1);
        orderManagerPresenter.setOrderManagerStatus(orderManagerStatus);
        orderManagerPresenter.loadData(1);
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.order_manager_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) findViewById(R.id.common_header_title_tv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_manager_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.order_manager_list_layout);
        allPaymentLayout = (LinearLayout) findViewById(R.id.order_manager_payment_status_all_layout);
        nonePaymentLayout = (LinearLayout) findViewById(R.id.order_manager_payment_status_none_layout);
        readyPaymentLayout = (LinearLayout) findViewById(R.id.order_manager_payment_status_ready_layout);
        partPaymentLayout = (LinearLayout) findViewById(R.id.order_manager_payment_status_part_layout);
        allPaymentImage = (ImageView) findViewById(R.id.order_manager_payment_status_all_iv);
        nonePaymentImage = (ImageView) findViewById(R.id.order_manager_payment_status_none_iv);
        readyPaymentImage = (ImageView) findViewById(R.id.order_manager_payment_status_ready_iv);
        partPaymentImage = (ImageView) findViewById(R.id.order_manager_payment_status_part_iv);
        allSupplyLayout = (LinearLayout) findViewById(R.id.order_manager_supply_status_all_layout);
        noneSupplyLayout = (LinearLayout) findViewById(R.id.order_manager_supply_status_none_layout);
        readySupplyLayout = (LinearLayout) findViewById(R.id.order_manager_supply_status_ready_layout);
        partSupplyLayout = (LinearLayout) findViewById(R.id.order_manager_supply_status_part_layout);
        allSupplyImage = (ImageView) findViewById(R.id.order_manager_supply_status_all_iv);
        noneSupplyImage = (ImageView) findViewById(R.id.order_manager_supply_status_none_iv);
        readySupplyImage = (ImageView) findViewById(R.id.order_manager_supply_status_ready_iv);
        partSupplyImage = (ImageView) findViewById(R.id.order_manager_supply_status_part_iv);
    }

    @Override
    protected void viewOptions() {
        backLayout.setVisibility(View.VISIBLE);
        headerTitle.setText(getString(R.string.selforder));
        backText.setText("返回");
        backLayout.setOnClickListener(this);
        // 支付状态
        allPaymentLayout.setOnClickListener(new PaymentClick());
        nonePaymentLayout.setOnClickListener(new PaymentClick());
        readyPaymentLayout.setOnClickListener(new PaymentClick());
        partPaymentLayout.setOnClickListener(new PaymentClick());
        // 发货状态
        allSupplyLayout.setOnClickListener(new SupplyClick());
        readySupplyLayout.setOnClickListener(new SupplyClick());
        noneSupplyLayout.setOnClickListener(new SupplyClick());
        partSupplyLayout.setOnClickListener(new SupplyClick());
        // 刷新布局
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DeliverItemDecoration(
                getContext(), 1, R.drawable.shape_divider_recycler_view));
        recyclerView.setAdapter(orderManagerAdapter);
        // Row taps reach onItemClick with the adapter position of the touched row.
        recyclerView.addOnItemTouchListener(new RecyclerOnItemClickListener(getContext(), recyclerView, this));
        // Shows the spinner 200 ms after setup unless the first load has already ended.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!firstLoadDone) refreshLayout.setRefreshing(true);
            }
        }, 200);
    }

    /**
     * Makes the payment rows act as a radio group: every image goes off, the tapped row's image
     * goes on, and the list restarts at page 1 with the new filter.
     */
    private class PaymentClick implements View.OnClickListener {

        private void setImageOff() {
            allPaymentImage.setImageResource(R.drawable.radio_button_off);
            nonePaymentImage.setImageResource(R.drawable.radio_button_off);
            readyPaymentImage.setImageResource(R.drawable.radio_button_off);
            partPaymentImage.setImageResource(R.drawable.radio_button_off);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                    case R.id.order_manager_payment_status_all_layout:
                        setImageOff();
                        allPaymentImage.setImageResource(R.drawable.radio_button_on);
                        orderManagerStatus.setPaymentStatus(PAYMENT_STATUS_ALL);
                        break;
                    case R.id.order_manager_payment_status_none_layout:
                        setImageOff();
                        nonePaymentImage.setImageResource(R.drawable.radio_button_on);
                        orderManagerStatus.setPaymentStatus(PAYMENT_STATUS_NONE);
                        break;
                    case R.id.order_manager_payment_status_ready_layout:
                        setImageOff();
                        readyPaymentImage.setImageResource(R.drawable.radio_button_on);
                        orderManagerStatus.setPaymentStatus(PAYMENT_STATUS_READY);
                        break;
                    case R.id.order_manager_payment_status_part_layout:
                        setImageOff();
                        partPaymentImage.setImageResource(R.drawable.radio_button_on);
                        orderManagerStatus.setPaymentStatus(PAYMENT_STATUS_PART);
                        break;
                }
                // Paging is reset both here and in the presenter, so the next bottom pull asks for
                // page 2 of the new filter.
                currentPage = 1;
                orderManagerPresenter.setCurrentPage(1);
                orderManagerPresenter.setOrderManagerStatus(orderManagerStatus);
                // Drops a pending bottom load so it cannot append to the list this reload
                // replaces.
                loadHandler.removeCallbacksAndMessages(null);
                orderManagerPresenter.loadData(1);
        }
    }

    /**
     * Same radio behaviour as PaymentClick, applied to the supply rows and written through
     * setSupplyStatus.
     */
    private class SupplyClick implements View.OnClickListener {

        private void setImageOff() {
            allSupplyImage.setImageResource(R.drawable.radio_button_off);
            noneSupplyImage.setImageResource(R.drawable.radio_button_off);
            readySupplyImage.setImageResource(R.drawable.radio_button_off);
            partSupplyImage.setImageResource(R.drawable.radio_button_off);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_manager_supply_status_all_layout:
                    setImageOff();
                    allSupplyImage.setImageResource(R.drawable.radio_button_on);
                    orderManagerStatus.setSupplyStatus(SUPPLY_STATUS_ALL);
                    break;
                case R.id.order_manager_supply_status_none_layout:
                    setImageOff();
                    noneSupplyImage.setImageResource(R.drawable.radio_button_on);
                    orderManagerStatus.setSupplyStatus(SUPPLY_STATUS_NONE);
                    break;
                case R.id.order_manager_supply_status_ready_layout:
                    setImageOff();
                    readySupplyImage.setImageResource(R.drawable.radio_button_on);
                    orderManagerStatus.setSupplyStatus(SUPPLY_STATUS_READY);
                    break;
                case R.id.order_manager_supply_status_part_layout:
                    setImageOff();
                    partSupplyImage.setImageResource(R.drawable.radio_button_on);
                    orderManagerStatus.setSupplyStatus(SUPPLY_STATUS_PART);
                    break;
            }
            currentPage = 1;
            orderManagerPresenter.setCurrentPage(1);
            orderManagerPresenter.setOrderManagerStatus(orderManagerStatus);
            loadHandler.removeCallbacksAndMessages(null);
            orderManagerPresenter.loadData(1);
        }
    }

    /**
     * Handles both pull directions; the spinner stays on during the delay and is turned off by
     * updateLocalData or showErrorToast.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                currentPage = 1;
                orderManagerPresenter.setCurrentPage(currentPage);
                orderManagerPresenter.setOrderManagerStatus(orderManagerStatus);
                // The top reload is posted on a new Handler rather than loadHandler, so filter
                // clicks do not remove it; after 2000 ms it loads with type 1 and replaces the
                // list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderManagerPresenter.loadData(1);
                    }
                }, 2000);
                break;
            case BOTTOM:
                // The next page is requested, and the page number advances only once that page
                // comes back with rows. Any TOP refresh or filter change puts it back to 1.
                orderManagerPresenter.setCurrentPage(currentPage + 1);
                orderManagerPresenter.setOrderManagerStatus(orderManagerStatus);
                loadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load type 2 tells updateLocalData to append instead of replace.
                        orderManagerPresenter.loadData(2);
                    }
                }, 3000);
                break;
        }
    }

    /**
     * Also ends the first-load state, so the delayed spinner from viewOptions does not appear
     * after an early error; the list keeps its current rows.
     */
    @Override
    public void showErrorToast(String errorInfo) {
        StringUtil.showToast(getContext(), errorInfo);
        firstLoadDone = true;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void updateLocalData(int loadType, List<OrderManager> orderManagerList) {
        switch (loadType) {
            case 1:
                // Clears the current rows before the new list goes to setDatas; the size check
                // only skips clear on an already empty list.
                if (orderManagerAdapter.getDatas().size() > 0) {
                    orderManagerAdapter.getDatas().clear();
                }
                orderManagerAdapter.setDatas(orderManagerList);
                break;
            case 2:
                orderManagerAdapter.getDatas().addAll(orderManagerList);
                // Example: with currentPage 1 a pull asks for page 2; if rows come back
                // currentPage becomes 2 and the next pull asks for page 3, but if none come back
                // it stays 1 and the next pull asks for page 2 again.
                if (!orderManagerList.isEmpty()) currentPage++;
                StringUtil.echoLogs("===========================>");
                break;
        }
        orderManagerAdapter.notifyDataSetChanged();
        firstLoadDone = true;
        // This stops the spinner for both directions and for filter reloads, because every
        // successful load ends here.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the touch listener on the same RecyclerView, so it indexes the list
        // the rows were built from.
        OrderManager selfOrder = (OrderManager) orderManagerAdapter.getDatas().get(position);
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The detail screen gets a path built from the order id, for example id 42 gives
        // /order/detail/42, plus a fixed title.
        intent.putExtra("moduleKey", "/order/detail/" + selfOrder.getId());
        intent.putExtra("moduleName","订单详情");
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View v) {
        // Only the header back row is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
        }
    }
}
