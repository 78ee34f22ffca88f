/*
 * Shows Dynamic entries from the inherited datas list in a list view. getView inflates a row or
 * reuses one and caches its views in a ViewHolder. It then loads the poster's portrait, falling
 * back to a default drawable when there is no photo. Tapping the portrait opens PersonalActivity
 * with the entry's userId under the "userId" extra. The context taken from the parent in getView
 * is the one the click handler uses to start that activity.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.base.BasalAdapter;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.im99.R;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.view.activity.PersonalActivity;

public class DynamicAdapter extends BasalAdapter<Dynamic> {

	private Context context;
	private LayoutInflater layoutInflater;

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		context = parent.getContext();
		layoutInflater = LayoutInflater.from(context);
		// Declared final so the portrait's click listener can capture this entry.
		final Dynamic dynamic = (Dynamic) this.datas.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null root, so the row's root layout parameters from the XML are not
			// applied against the list.
			convertView = layoutInflater.inflate(R.layout.item_list_dynamic, null);
			viewHolder.portrait = (ImageView) convertView.findViewById(R.id.item_dynamic_portrait_iv);
			viewHolder.username = (TextView) convertView.findViewById(R.id.item_dynamic_username_tv);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_dynamic_title_tv);
			viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_dynamic_description_layout);
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.item_dynamic_thumbnail_iv);
			viewHolder.description = (TextView) convertView.findViewById(R.id.item_dynamic_description_tv);
			viewHolder.time = (TextView) convertView.findViewById(R.id.item_dynamic_time_tv);
			viewHolder.onption = (ImageView) convertView.findViewById(R.id.item_dynamic_thumbnail_iv);
			viewHolder.commentList = (LinearLayout) convertView.findViewById(R.id.item_dynamic_list_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty photo URL falls back to the bundled default icon.
		if (TextUtils.isEmpty(dynamic.getUserPhoto())) {
			ImageFillUtil.setPicassoImage(context, viewHolder.portrait, R.drawable.icon_default, 2, 5, 0);
		} else {
			ImageFillUtil.setPicassoImage(context, viewHolder.portrait, dynamic.getUserPhoto(), 2, 5, 0);
		}
		// A new listener is set on every bind and replaces the one from the row's previous use, so
		// a tap opens the user of the entry now shown.
		viewHolder.portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toPersonalIntent = new Intent();
				toPersonalIntent.setClass(context, PersonalActivity.class);
				toPersonalIntent.putExtra("userId", dynamic.getUserId());
				context.startActivity(toPersonalIntent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView username;
		private TextView title;
		private LinearLayout shareLayout;
		private ImageView thumbnail;
		private TextView description;
		private TextView time;
		private ImageView onption;
		private LinearLayout commentList;
	}

}
