/*
 * Shows share targets as rows of an icon and a name, read from each SharePlatform's drawable id
 * and platform name. The list is supplied through setSharePlatformList, and getView reuses a
 * recycled row when one is offered, finding its two child views through the ViewHolder kept in the
 * row tag.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.data.bean.SharePlatform;
import com.smarthome.im99.R;

import java.util.List;

public class SharePlatformAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<SharePlatform> sharePlatformList;

	public List<SharePlatform> getSharePlatformList() {
		return sharePlatformList;
	}

	public void setSharePlatformList(List<SharePlatform> sharePlatformList) {
		this.sharePlatformList = sharePlatformList;
	}

	@Override
	public int getCount() {
		// Precondition: setSharePlatformList has been called with a non-null list before the list
		// view asks for a count, or this call throws.
		return sharePlatformList.size();
	}

	@Override
	public Object getItem(int position) {
		return sharePlatformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		context = parent.getContext();
		layoutInflater = LayoutInflater.from(context);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list_share_platform, parent, false);
			holder = new ViewHolder();
			holder.platformIcon = (ImageView) convertView.findViewById(R.id.item_list_platform_icon_iv);
			holder.platformName = (TextView) convertView.findViewById(R.id.item_list_platform_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SharePlatform sharePlatform = sharePlatformList.get(position);
		// The icon is set from a resource id, so each SharePlatform must hold a valid drawable id.
		holder.platformIcon.setImageResource(sharePlatform.getDrawableId());
		holder.platformName.setText(sharePlatform.getPlatformName());
		return convertView;
	}

	private class ViewHolder {
		private ImageView platformIcon;
		private TextView platformName;
	}
}
