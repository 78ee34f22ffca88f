/*
 * Binds Customer records from the inherited datas list into RecyclerView rows. onCreateViewHolder
 * stores the parent's context and inflater, and both binding and the dial listener use that
 * context, so binding relies on a holder having been created first. onBindViewHolder picks a
 * portrait from source type and gender. It then shows the name and a phone number, sets a dial
 * listener on the phone area, and builds a note line from the company name and note.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.base.BaseRecyclerViewAdapter;
import com.smarthome.data.bean.Customer;
import com.smarthome.im99.R;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.util.StringUtil;

public class CustomerAdapter extends BaseRecyclerViewAdapter<Customer> {

	private Context context;
	private LayoutInflater layoutInflater;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.item_customer_list, parent, false);
		CustomerViewHolder customerViewHolder = new CustomerViewHolder(view);
		return customerViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;
		// datas comes from BaseRecyclerViewAdapter; position must be within its size.
		final Customer customer = (Customer) datas.get(position);
		int gander = customer.getGender();
		// Source type 9 always gets the same portrait, whatever the gender. Otherwise gender 1
		// and 2 choose a portrait, and 0 or any other value gets the unknown portrait.
		if (customer.getSourceType() == 9) {
			ImageFillUtil.setPicassoImage(context, customerViewHolder.portrait, R.drawable.icon_portrait_leyu, 2, 5, 0);
		} else {
			switch (gander) {
			case 0:
			default:
				ImageFillUtil.setPicassoImage(context, customerViewHolder.portrait, R.drawable.icon_portrait_unkown, 2, 5, 0);
				break;
			case 1:
				ImageFillUtil.setPicassoImage(context, customerViewHolder.portrait, R.drawable.icon_portrait_male, 2, 5, 0);
				break;
			case 2:
				ImageFillUtil.setPicassoImage(context, customerViewHolder.portrait, R.drawable.icon_portrait_female, 2, 5, 0);
				break;
			}
		}
		customerViewHolder.username.setText(customer.getName());
		// The mobile number is preferred, and the other phone field is used when mobile is null or
		// empty.
		customerViewHolder.phone.setText(TextUtils.isEmpty(customer.getMobile()) ? customer.getPhone() : customer.getMobile());
		// A new listener is made on each bind and holds the customer at this position at bind
		// time, so a rebind keeps taps in step with the row.
		customerViewHolder.phoneLayout.setOnClickListener(new ClickListener(position));
		// Builds the note line. Company "Acme" with note "VIP" gives "Acme - VIP". An empty
		// company with that note gives " - VIP". When both are empty the string stays empty and
		// the name is shown instead, and decodeUTF8 runs on the joined text.
		String note = TextUtils.isEmpty(customer.getNote()) ? "" : customer.getNote();
		String compName = TextUtils.isEmpty(customer.getCompName()) ? "" : customer.getCompName();
		compName += TextUtils.isEmpty(note) ? "" : " - "+note;
		compName = StringUtil.decodeUTF8(compName);
		customerViewHolder.notice.setText(TextUtils.isEmpty(compName) ? customer.getName() : compName);
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	public class CustomerViewHolder extends RecyclerView.ViewHolder {
		private ImageView portrait;
		private TextView username;
		private TextView phone;
		private LinearLayout phoneLayout;
		private TextView notice;

		public CustomerViewHolder(View view) {
			super(view);
			portrait = (ImageView) view.findViewById(R.id.item_customer_portrait_iv);
			username = (TextView) view.findViewById(R.id.item_customer_username_tv);
			phone = (TextView) view.findViewById(R.id.item_customer_phone_tv);
			notice = (TextView) view.findViewById(R.id.item_customer_note_tv);
			phoneLayout = (LinearLayout) view.findViewById(R.id.item_customer_phone_layout);
		}
	}

	private class ClickListener implements View.OnClickListener {

		private Customer customer;

		public ClickListener(int position) {
			// The customer is looked up once, when the listener is built.
			customer = (Customer) datas.get(position);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_customer_phone_layout:
				String phone = TextUtils.isEmpty(customer.getMobile()) ? customer.getPhone() : customer.getMobile();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				context.startActivity(mIntent);
				break;
			}
		}
	}
}
