/*
 * Shows a paged list of mall orders that can be filtered by payment status and export status, and
 * opens an order's detail screen when a row is tapped. The presenter does the loading and answers
 * through updateLocalData with the rows or through showErrorToast with a message. The filter
 * object mallOrderStatus and the page counter currentPage are kept here and handed to the
 * presenter before each load. A pull from the top or a filter click starts again at page 1, and a
 * pull from the bottom asks for the next page, which is appended to the list.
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

import com.smarthome.adapter.MallOrderAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.data.bean.MallOrder;
import com.smarthome.data.bean.MallOrderStatus;
import com.smarthome.im99.R;
import com.smarthome.listener.RecyclerOnItemClickListener;
import com.smarthome.mvpi.contract.MallOrderContract;
import com.smarthome.mvpi.presenter.MallOrderPresenter;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.DeliverItemDecoration;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayout;
import com.smarthome.widget.swiperefreshlayout.SwipeRefreshLayoutDirection;

import java.util.List;

/**
 * 微订单
 */
public class MallOrderActivity extends BasalActivity
        implements View.OnClickListener, MallOrderContract.IMallOrderView, SwipeRefreshLayout.OnRefreshListener, RecyclerOnItemClickListener.OnItemClickListener {

    /**
     * Export filter codes, stored into mallOrderStatus by ExportClick; EXPORT_STATUS_ALL is the
     * starting value set in initDatas.
     */
    private static final int EXPORT_STATUS_ALL = -3;//全部
    private static final int EXPORT_STATUS_TEMPORARY = -2;//暂存
    private static final int EXPORT_STATUS_INVALID = -1;//作废
    private static final int EXPORT_STATUS_NONE = 0;//未导出
    private static final int EXPORT_STATUS_ALREADY = 1;//已导出

    /**
     * Payment filter codes, stored into mallOrderStatus by PaymentClick; PAY_STATUS_ALL is the
     * starting value set in initDatas.
     */
    private static final int PAY_STATUS_ALL = -1;//全部
    private static final int PAY_STATUS_NONE = 0;//未付款
    private static final int PAY_STATUS_ALREADY = 1;//已付款
    private static final int PAY_STATUS_PART = 2;//部分付款

    private RelativeLayout headerLayout, backLayout;
    private TextView headerTitle, backText;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private LinearLayout allPaymentLayout, nonePaymentLayout, readyPaymentLayout, partPaymentLayout;//付款layout
    private ImageView allPaymentImage, nonePaymentImage, readyPaymentImage, partPaymentImage;//付款image

    private LinearLayout allExportLayout, noneExportLayout, readyExportLayout, invalidExportLayout, temporaryExportLayout;//导出layout
    private ImageView allExportImage, noneExportImage, readyExportImage, invalidExportImage, temporaryExportImage;//导出image

    private MallOrderAdapter mallOrderAdapter;
    private MallOrderPresenter mallOrderPresenter;
    /**
     * One instance for the activity's whole life: the click handlers change its fields in place
     * and the same object is handed to the presenter before each load.
     */
    private MallOrderStatus mallOrderStatus;

    /**
     * One-based page number, copied into the presenter before every load. It goes back to 1 on a
     * top refresh or a filter change, and up by one when a bottom pull brings rows.
     */
    private int currentPage = 1;

    /**
     * Set only by updateLocalData, and read by the delayed task in viewOptions so the spinner is
     * not shown once rows have arrived.
     */
    private boolean resultArrived;
    /**
     * Only the delayed bottom-pull loads are posted here, so the filter clicks can drop them with
     * removeCallbacksAndMessages without touching other queued work.
     */
    private final Handler loadHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mallorder;
    }

    /**
     * Creates the presenter and the adapter; viewOptions attaches mallOrderAdapter to the list, so
     * the adapter must exist before that runs. The first load uses both filters set to "all".
     */
    @Override
    protected void initDatas() {
        mallOrderPresenter = new MallOrderPresenter(getContext(), this);
        mallOrderAdapter = new MallOrderAdapter();

        //当前付款和导出的状态
        mallOrderStatus = new MallOrderStatus(PAY_STATUS_ALL, EXPORT_STATUS_ALL);
        mallOrderPresenter.setMallOrderStatus(mallOrderStatus);
        // Type 1 makes updateLocalData replace the whole list rather than append to it.
        mallOrderPresenter.loadData(1);//默认加载第1页
    }

    /**
     * The header title, back layout and back text are looked up inside headerLayout rather than
     * the whole window, since they use the shared common_header ids.
     */
    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.mallorder_header_layout);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);

        recyclerView = (RecyclerView) findViewById(R.id.mallorder_list_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mallorder_refresh_layout);
        //付款状态layout
        allPaymentLayout = (LinearLayout) findViewById(R.id.mallorder_payment_status_all_layout);
        nonePaymentLayout = (LinearLayout) findViewById(R.id.mallorder_payment_status_none_layout);
        readyPaymentLayout = (LinearLayout) findViewById(R.id.mallorder_payment_status_ready_layout);
        partPaymentLayout = (LinearLayout) findViewById(R.id.mallorder_payment_status_part_layout);
        //付款状态image
        allPaymentImage = (ImageView) findViewById(R.id.mallorder_payment_status_all_iv);
        nonePaymentImage = (ImageView) findViewById(R.id.mallorder_payment_status_none_iv);
        readyPaymentImage = (ImageView) findViewById(R.id.mallorder_payment_status_ready_iv);
        partPaymentImage = (ImageView) findViewById(R.id.mallorder_payment_status_part_iv);
        //导出状态layout
        allExportLayout = (LinearLayout) findViewById(R.id.mallorder_export_status_all_layout);
        noneExportLayout = (LinearLayout) findViewById(R.id.mallorder_export_status_none_layout);
        readyExportLayout = (LinearLayout) findViewById(R.id.mallorder_export_status_ready_layout);
        invalidExportLayout = (LinearLayout) findViewById(R.id.mallorder_export_status_invalid_layout);
        temporaryExportLayout = (LinearLayout) findViewById(R.id.mallorder_export_status_temporary_layout);
        //导出状态image
        allExportImage = (ImageView) findViewById(R.id.mallorder_export_status_all_iv);
        noneExportImage = (ImageView) findViewById(R.id.mallorder_export_status_none_iv);
        readyExportImage = (ImageView) findViewById(R.id.mallorder_export_status_ready_iv);
        invalidExportImage = (ImageView) findViewById(R.id.mallorder_export_status_invalid_iv);
        temporaryExportImage = (ImageView) findViewById(R.id.mallorder_export_status_temporary_iv);
    }

    @Override
    protected void viewOptions() {
        headerTitle.setText(getString(R.string.mallorder));
        backLayout.setVisibility(View.VISIBLE);
        backText.setText("返回");
        backLayout.setOnClickListener(this);

        //需要给付款状态和导出状态添加点击事件
        allPaymentLayout.setOnClickListener(new PaymentClick());
        nonePaymentLayout.setOnClickListener(new PaymentClick());
        readyPaymentLayout.setOnClickListener(new PaymentClick());
        partPaymentLayout.setOnClickListener(new PaymentClick());
        // The partial-payment option is hidden, so the PAY_STATUS_PART case can only run if this
        // layout is shown again.
        partPaymentLayout.setVisibility(View.GONE);

        allExportLayout.setOnClickListener(new ExportClick());
        noneExportLayout.setOnClickListener(new ExportClick());
        readyExportLayout.setOnClickListener(new ExportClick());
        invalidExportLayout.setOnClickListener(new ExportClick());
        temporaryExportLayout.setOnClickListener(new ExportClick());

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DeliverItemDecoration(getContext(), 1, R.drawable.shape_divider_recycler_view));
        recyclerView.setAdapter(mallOrderAdapter);

        // Forwards row taps to onItemClick and long presses to onItemLongClick, each with the
        // row's adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerOnItemClickListener(getContext(), recyclerView, this));

        //延迟显示刷新动画
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!resultArrived) refreshLayout.setRefreshing(true);
            }
        }, 200);

    }

    @Override
    public void updateLocalData(int loadType, List<MallOrder> mallOrderList) {
        resultArrived = true;
        switch (loadType) {
            case 1://刷新
                if (mallOrderAdapter.getDatas().size() > 0) {
                    mallOrderAdapter.getDatas().clear();
                }
                mallOrderAdapter.setDatas(mallOrderList);
                break;
            case 2://加载
                mallOrderAdapter.getDatas().addAll(mallOrderList);
                if (!mallOrderList.isEmpty()) currentPage++;
                break;
        }
        mallOrderAdapter.notifyDataSetChanged();
        // The spinner is stopped here for both kinds of load, since both are started by a pull on
        // the same refresh layout.
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    public void showErrorToast(String errorInfo) {
        StringUtil.showToast(getContext(), errorInfo);
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                // A top pull starts again from the first page, and type 1 in updateLocalData then
                // throws away every row loaded so far.
                currentPage = 1;
                mallOrderPresenter.setCurrentPage(currentPage);
                mallOrderPresenter.setMallOrderStatus(mallOrderStatus);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mallOrderPresenter.loadData(1);//参数为1，刷新
                    }
                }, 2000);
                break;
            case BOTTOM:
                // The next page is requested, and the counter moves forward only once that page
                // comes back with rows. For example, after pages 1 and 2 a bottom pull asks for page 3.
                mallOrderPresenter.setCurrentPage(currentPage + 1);
                mallOrderPresenter.setMallOrderStatus(mallOrderStatus);
                loadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mallOrderPresenter.loadData(2);//参数为2，加载更多
                    }
                }, 3000);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        MallOrder mallOrder = (MallOrder) mallOrderAdapter.getDatas().get(position);
        Intent intent = new Intent(MallOrderActivity.this, OrderDetailActivity.class);
        intent.putExtra("moduleKey", "/mallOrder/detail/" + mallOrder.getId());
        intent.putExtra("moduleName", "查看微订单");
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Makes the four payment layouts act as one radio group. A click turns every payment image
     * off, turns on the chosen one, stores its code in mallOrderStatus, then reloads from page 1
     * with the new filter. The export selection is kept as it is.
     */
    private class PaymentClick implements View.OnClickListener {

        /**
         * Clears all four payment images, including the hidden partial one, so exactly one is on
         * after each click.
         */
        private void setImageOff() {
            allPaymentImage.setImageResource(R.drawable.radio_button_off);
            nonePaymentImage.setImageResource(R.drawable.radio_button_off);
            readyPaymentImage.setImageResource(R.drawable.radio_button_off);
            partPaymentImage.setImageResource(R.drawable.radio_button_off);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mallorder_payment_status_all_layout:
                    setImageOff();
                    allPaymentImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setPaymentStatus(PAY_STATUS_ALL);
                    break;
                case R.id.mallorder_payment_status_none_layout:
                    setImageOff();
                    nonePaymentImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setPaymentStatus(PAY_STATUS_NONE);
                    break;
                case R.id.mallorder_payment_status_ready_layout:
                    setImageOff();
                    readyPaymentImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setPaymentStatus(PAY_STATUS_ALREADY);
                    break;
                case R.id.mallorder_payment_status_part_layout:
                    setImageOff();
                    partPaymentImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setPaymentStatus(PAY_STATUS_PART);
                    break;
            }

            //更新状态之后，需要重新加载数据
            currentPage = 1;
            mallOrderPresenter.setCurrentPage(currentPage);//这里需要重新设置currentPage
            mallOrderPresenter.setMallOrderStatus(mallOrderStatus);
            // Drops any load-more still waiting in loadHandler, so a page asked for under the old
            // filter is not appended after this reload.
            loadHandler.removeCallbacksAndMessages(null);
            // Runs at once, unlike the pull loads, and uses type 1 so the rows from the old filter
            // are replaced.
            mallOrderPresenter.loadData(1);
        }
    }

    /**
     * Same radio-group behaviour as PaymentClick, but over the five export layouts, and only
     * mallOrderStatus's export field changes.
     */
    private class ExportClick implements View.OnClickListener {

        private void setImageOff() {
            allExportImage.setImageResource(R.drawable.radio_button_off);
            noneExportImage.setImageResource(R.drawable.radio_button_off);
            readyExportImage.setImageResource(R.drawable.radio_button_off);
            invalidExportImage.setImageResource(R.drawable.radio_button_off);
            temporaryExportImage.setImageResource(R.drawable.radio_button_off);
        }

        @Override
        public void onClick(View v) {
            // The five layouts map to codes -3 (all), 0 (not exported), 1 (exported), -1 (void)
            // and -2 (temporary).
            switch (v.getId()) {
                case R.id.mallorder_export_status_all_layout:
                    setImageOff();
                    allExportImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setExportStatus(EXPORT_STATUS_ALL);
                    break;
                case R.id.mallorder_export_status_none_layout:
                    setImageOff();
                    noneExportImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setExportStatus(EXPORT_STATUS_NONE);
                    break;
                case R.id.mallorder_export_status_ready_layout:
                    setImageOff();
                    readyExportImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setExportStatus(EXPORT_STATUS_ALREADY);
                    break;
                case R.id.mallorder_export_status_invalid_layout:
                    setImageOff();
                    invalidExportImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setExportStatus(EXPORT_STATUS_INVALID);
                    break;
                case R.id.mallorder_export_status_temporary_layout:
                    setImageOff();
                    temporaryExportImage.setImageResource(R.drawable.radio_button_on);
                    mallOrderStatus.setExportStatus(EXPORT_STATUS_TEMPORARY);
                    break;
            }

            //更新状态之后，需要重新加载数据
            currentPage = 1;
            mallOrderPresenter.setCurrentPage(currentPage);//这里需要重新设置currentPage
            mallOrderPresenter.setMallOrderStatus(mallOrderStatus);
            // Drops any load-more still waiting in loadHandler, so a page asked for under the old
            // export filter is not appended after this reload.
            loadHandler.removeCallbacksAndMessages(null);
            mallOrderPresenter.loadData(1);
        }
    }

}
