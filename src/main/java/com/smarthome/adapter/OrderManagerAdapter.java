/*
 * Binds a list of orders to RecyclerView rows, one row per entry in the inherited datas list.
 * onCreateViewHolder inflates the row layout and wraps it in a ContentViewHolder that looks up its
 * seven TextViews once. onBindViewHolder then fills those views from the order at the given
 * position. The Context captured while creating holders is reused during binding for strings and
 * colours, so binding relies on a holder having been created first. Each bind sets the text of
 * every view, using blank or placeholder text where data is missing, so recycled rows don't keep a
 * previous order's values.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smarthome.base.BaseRecyclerViewAdapter;
import com.smarthome.data.bean.OrderManager;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 所有订单列表适配器
 */
public class OrderManagerAdapter extends BaseRecyclerViewAdapter<OrderManager> {
    private LayoutInflater layoutInflater;
    /**
     * Taken from the parent in onCreateViewHolder and read in onBindViewHolder for string and
     * colour lookups.
     */
    private Context context;

    /**
     * Holds whichever holder was bound last; it is overwritten on every bind.
     */
    private ContentViewHolder hasContentViewHolder;//  正常RecyclerView

    /**
     * Every row uses the same layout, so viewType is ignored and each holder is a
     * ContentViewHolder, which the cast in onBindViewHolder depends on.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        View hasContentView = layoutInflater.inflate(R.layout.item_selforder_list, parent, false);
        RecyclerViewViewHolder viewHolder = new ContentViewHolder(hasContentView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        hasContentViewHolder = (ContentViewHolder) viewHolder;
        OrderManager orderManager = datas.get(position);
        hasContentViewHolder.companyName.setText(orderManager.getComp_name());
        // The amount is joined to the currency suffix as is, with no number formatting; a value of
        // 12.5 shows as "12.5" followed by the yuan string.
        hasContentViewHolder.amount.setText(orderManager.getAmount() + context.getString(R.string.yuan));
        // The owner id is resolved to a user through UserStorage; when no user is found the text
        // is cleared rather than left at a recycled row's old name.
        User ownerUser = UserStorage.getUser(orderManager.getOwner());
        if(null != ownerUser) {
            hasContentViewHolder.owner.setText(ownerUser.getUserName());
        } else {
            hasContentViewHolder.owner.setText("");
        }
        // create_time is passed to Date as milliseconds since the epoch and shown to the minute in
        // the device's default time zone, for example "2020-01-02 08:05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date orderdate = new Date(orderManager.create_time);
        hasContentViewHolder.createTime.setText(simpleDateFormat.format(orderdate));
        // A status of -1 clears this view's text, so the row never keeps what it showed before.
        if (orderManager.getPayment_status() != -1) {
            if (orderManager.payment_status == 0) {
                hasContentViewHolder.paymentStatus.setText(context.getString(R.string.no_pay));
                hasContentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.blue));
            } else if(orderManager.getPayment_status() == 1){
                hasContentViewHolder.paymentStatus.setText(context.getString(R.string.already_pay));
                hasContentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.green));
            } else if(orderManager.getPayment_status() == 2){
                hasContentViewHolder.paymentStatus.setText(context.getString(R.string.part_pay));
                hasContentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                // Any payment status other than -1, 0, 1 or 2 shows the same unpaid text and blue
                // colour as status 0.
                hasContentViewHolder.paymentStatus.setText(context.getString(R.string.no_pay));
                hasContentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.blue));
            }
        } else {
            hasContentViewHolder.paymentStatus.setText("");
        }
        // Same rules as the payment status: -1 clears the view's text, and unknown values fall
        // back to the status-0 text and colour.
        if (orderManager.getSupply_status() != -1) {
            if (orderManager.getSupply_status() == 0) {
                hasContentViewHolder.supplyStatus.setText(context.getString(R.string.no_supply));
                hasContentViewHolder.supplyStatus.setTextColor(context.getResources().getColor(R.color.blue));
            } else if(orderManager.getSupply_status() == 1){
                hasContentViewHolder.supplyStatus.setText(context.getString(R.string.already_supply));
                hasContentViewHolder.supplyStatus.setTextColor(context.getResources().getColor(R.color.green));
            } else if(orderManager.getSupply_status() == 2){
                hasContentViewHolder.supplyStatus.setText(context.getString(R.string.part_supply));
                hasContentViewHolder.supplyStatus.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                hasContentViewHolder.supplyStatus.setText(context.getString(R.string.no_supply));
                hasContentViewHolder.supplyStatus.setTextColor(context.getResources().getColor(R.color.blue));
            }
        } else {
            hasContentViewHolder.supplyStatus.setText("");
        }


        // An empty or null note shows a fixed placeholder instead of a blank line.
        if(TextUtils.isEmpty(orderManager.getNote())) {
            hasContentViewHolder.note.setText("暂无备注");
        } else {
            // Carriage returns and line feeds each become a space and the ends are then trimmed,
            // so "a\r\nb\n" becomes "a  b " and then "a  b", keeping the note on one line.
            String orgNote = orderManager.getNote().replace("\r", " ").replace("\n", " ");
            String note = orgNote.trim();
            hasContentViewHolder.note.setText(note);
        }
    }

    /**
     * Looks up the row's TextViews once when the holder is created, so binding only sets their
     * text and colour.
     */
    public class ContentViewHolder extends RecyclerViewViewHolder {
        private TextView companyName, paymentStatus, supplyStatus, amount, owner, createTime, note;

        public ContentViewHolder(View itemView) {
            super(itemView);
            companyName = (TextView) itemView.findViewById(R.id.comp_name);
            amount = (TextView) itemView.findViewById(R.id.amount);
            owner = (TextView) itemView.findViewById(R.id.owner);
            paymentStatus = (TextView) itemView.findViewById(R.id.payment_status);
            supplyStatus = (TextView) itemView.findViewById(R.id.supply_status);
            note = (TextView) itemView.findViewById(R.id.note);
            createTime = (TextView) itemView.findViewById(R.id.create_time);

        }
    }

    /**
     * The row count always equals the size of the inherited datas list.
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Common holder type returned by onCreateViewHolder; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewViewHolder(View orderManagerView) {
            super(orderManagerView);
        }
    }
}
