/*
 * Binds a list of mall orders to a RecyclerView, one row per order. onCreateViewHolder inflates
 * the row layout and stores the parent's context and inflater in fields. onBindViewHolder then
 * uses that context to resolve strings, colors and images, so binding relies on a holder having
 * been created first. Each bind reads the order at its position from the inherited datas list and
 * turns a relative image path into a full URL. It also maps the numeric payment and export codes
 * to colored labels, looks up the creator's name and formats the creation time. ContentViewHolder
 * caches the row's child views so binding does not search the view tree again.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.base.BaseRecyclerViewAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MallOrder;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.util.ImageFillUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 商城订单列表Adapter
 * 
 */
public class MallOrderAdapter extends BaseRecyclerViewAdapter<MallOrder> {
	// 上下文环境
	private Context context;
	// LayoutInflater for inflate xml
	private LayoutInflater layoutInflater;

	/**
	 * Keeps only the holder from the latest bind; every onBindViewHolder call overwrites it.
	 */
	private ContentViewHolder contentViewHolder;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context field is refreshed from the parent on every holder creation, and binding
		// reads it afterwards.
		context = parent.getContext();
		layoutInflater = LayoutInflater.from(context);
		RecyclerViewHolder recyclerViewHolder;
		
		// Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
		// parent still supplies the layout params.
		View hasContentView = layoutInflater.inflate(R.layout.item_mallorder_list, parent, false);
		recyclerViewHolder = new ContentViewHolder(hasContentView);

		return recyclerViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		contentViewHolder = (ContentViewHolder) holder;
		// The position must lie within datas, whose size getItemCount reports.
		MallOrder mallOrder = datas.get(position);
		// Product_img: relative paths get the server prefix
		if(!TextUtils.isEmpty(mallOrder.getProduct_img()) && (!mallOrder.getProduct_img().startsWith("http"))) {
			String str = SystemProperty.getProperty("mallServer", "http://mall.example:80")+mallOrder.getProduct_img();
			ImageFillUtil.setPicassoImage(context, contentViewHolder.imageView, str, 2,true);
		} else {
			// An empty or null path, or one already starting with "http", is passed to the image
			// loader unchanged.
			ImageFillUtil.setPicassoImage(context, contentViewHolder.imageView, mallOrder.getProduct_img(), 2,true);
		}
		// title
		contentViewHolder.title.setText(mallOrder.getTitle());
		// payment status
		/**
		 * payment_status: 0 未付款，1 已付款，2 部分付款
		 */
		if (mallOrder.getPayment_status() == 0) {
			contentViewHolder.paymentStatus.setText(context.getString(R.string.no_pay));
			contentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.red));
		} else if (mallOrder.getPayment_status() == 1) {
			contentViewHolder.paymentStatus.setText(context.getString(R.string.already_pay));
			contentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.green));
		} else if (mallOrder.getPayment_status() == 2) {
			contentViewHolder.paymentStatus.setText(context.getString(R.string.part_pay));
			contentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			// Any payment code outside 0 to 2 lands here and shows the same red unpaid label as
			// code 0.
			contentViewHolder.paymentStatus.setText(context.getString(R.string.no_pay));
			contentViewHolder.paymentStatus.setTextColor(context.getResources().getColor(R.color.red));
		}
		// total price
		contentViewHolder.total.setText(mallOrder.getTotal() + context.getString(R.string.yuan));
		// export status
		/**
		 * export_status:
		 * 0,未发货,1已发货，-1无效订单，-2暂不发货
		 */
		if(mallOrder.getExport_status() == -2) {
			contentViewHolder.exportStatus.setText(context.getString(R.string.temporary_no_export));
			contentViewHolder.exportStatus.setTextColor(context.getResources().getColor(R.color.orange));
		} else if(mallOrder.getExport_status() == -1) {
			contentViewHolder.exportStatus.setText(context.getString(R.string.invalid_export));
			contentViewHolder.exportStatus.setTextColor(context.getResources().getColor(R.color.lightgray));
		} else if(mallOrder.getExport_status() == 0) {
			contentViewHolder.exportStatus.setText(context.getString(R.string.no_export));
			contentViewHolder.exportStatus.setTextColor(context.getResources().getColor(R.color.red));
		} else if(mallOrder.getExport_status() == 1) {
			contentViewHolder.exportStatus.setText(context.getString(R.string.already_export));
			contentViewHolder.exportStatus.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			// Any export code other than -2, -1, 0 or 1 is shown as invalid, the same as -1.
			contentViewHolder.exportStatus.setText(context.getString(R.string.invalid_export));
			contentViewHolder.exportStatus.setTextColor(context.getResources().getColor(R.color.lightgray));
		}
		// 下单人
		User user = null;
		// If getUser throws, or returns null so that reading userName throws, the creator text is
		// set to empty. The non-null branch in the catch only applies when a user was found and
		// setText then failed.
		try {
			user = UserStorage.getUser(mallOrder.getCreator());
			contentViewHolder.creator.setText(user.userName);
		} catch (Exception e) {
			if(user != null) {
				contentViewHolder.creator.setText(user.userName);
			} else {
				contentViewHolder.creator.setText("");
			}
		}
		// 下单时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The creation time is read as milliseconds since the epoch and formatted in the device's
		// default time zone.
		Date lastUpdateTime = new Date(mallOrder.getCreate_time());
		String createTime = simpleDateFormat.format(lastUpdateTime);

		contentViewHolder.createTime.setText(createTime);

	}

	@Override
	public int getItemCount() {
		// The count reads datas directly, so the adapter must be notified whenever that list
		// changes.
		return datas.size();
	}

	/**
	 * RecyclerViewHolder
	 */
	public class RecyclerViewHolder extends RecyclerView.ViewHolder {
		public RecyclerViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Every holder created here is a ContentViewHolder, which is why the cast in onBindViewHolder
	 * holds even though onCreateViewHolder declares the base RecyclerViewHolder.
	 */
	public class ContentViewHolder extends RecyclerViewHolder {
		// 图片
		private ImageView imageView;
		// 标题
		private TextView title;

		// 支付状态
		private TextView paymentStatus;
		// 供货状态
		private TextView exportStatus;
		// 总价
		private TextView total;
		// 下单人
		private TextView creator;
		// 下单时间
		private TextView createTime;

		public ContentViewHolder(final View itemView) {
			super(itemView);
			// Each ID must exist in item_mallorder_list. A missing one leaves its field null, and
			// binding then fails when it writes to that view.
			imageView = (ImageView) itemView.findViewById(R.id.product_img);
			title 		= (TextView) itemView.findViewById(R.id.title);
			paymentStatus   	= (TextView) itemView.findViewById(R.id.payment_status);
			exportStatus   	= (TextView) itemView.findViewById(R.id.export_status);
			total 		= (TextView) itemView.findViewById(R.id.total);
			creator 		= (TextView) itemView.findViewById(R.id.creator);
			createTime 		= (TextView) itemView.findViewById(R.id.create_time);

		}
	}

}
