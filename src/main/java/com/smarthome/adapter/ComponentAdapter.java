/*
 * Feeds a grid or list of modules from two parallel arrays, one of names and one of icon resource
 * ids. The names array sets the count, so the icon array needs at least as many entries. getView
 * gives the first four positions a 10dp icon top margin. Every other position gets back the margin
 * its row had when first inflated, so recycled rows lose the 10dp again.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.im99.R;
import com.smarthome.util.ScreenUtil;

public class ComponentAdapter extends BaseAdapter {
	private String[] moduleNamesZH;// 模块名称
	private int[] moduleResId;

	private Context context;
	private LayoutInflater layoutInflater;

	public ComponentAdapter(String[] moduleNamesZH, int[] moduleResId) {
		this.moduleNamesZH = moduleNamesZH;
		this.moduleResId = moduleResId;
	}

	@Override
	public int getCount() {
		return this.moduleNamesZH.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id as a boxed Integer, not the name.
		return this.moduleResId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context comes from the parent on every call because the constructor takes none;
		// dip2px needs it.
		context = parent.getContext();
		layoutInflater = LayoutInflater.from(context);
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.item_list_component, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.moduleIcon = (ImageView) convertView.findViewById(R.id.item_feather_image_iv);
			viewHolder.moduleName = (TextView) convertView.findViewById(R.id.item_feather_name_tv);
			// Read once, right after inflating and before any change, so that later positions can
			// put back the layout's own margin.
			viewHolder.defaultTopMargin = ((RelativeLayout.LayoutParams) viewHolder.moduleIcon.getLayoutParams()).topMargin;
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		if(position < 4)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.moduleIcon.getLayoutParams();
			// setMargins also sets left, right and bottom to zero, not just the top.
			layoutParams.setMargins(0, ScreenUtil.dip2px(context, 10), 0, 0);
			viewHolder.moduleIcon.setLayoutParams(layoutParams);
		}
		else
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.moduleIcon.getLayoutParams();
			// Without this, a row recycled from positions 0 to 3 would keep its 10dp margin at a
			// later position.
			layoutParams.topMargin = viewHolder.defaultTopMargin;
			viewHolder.moduleIcon.setLayoutParams(layoutParams);
		}
	
		viewHolder.moduleIcon.setImageResource(moduleResId[position]);
		viewHolder.moduleName.setText(moduleNamesZH[position]);
		return convertView;
	}

	public class ViewHolder {
		private ImageView moduleIcon;
		private TextView moduleName;
		private int defaultTopMargin;
	}
}
