/*
 * Popup window listing ActionItem entries, shown near an anchor view. Adding or clearing items
 * only marks the list dirty; the adapter is rebuilt lazily in show, so changes take effect on the
 * next show. Tapping an entry first dismisses the popup and then passes the item and its position
 * to the listener, if one is set.
 */
package com.smarthome.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.data.item.ActionItem;
import com.smarthome.im99.R;
import com.smarthome.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 指定View--> 在这个View下方显示窗体
 * 
 * */
public class PopupMenu extends PopupWindow {
	// 加载显示内容的View
	private LayoutInflater mInflater = null;
	// 用于上下文工作
	private Activity mContext = null;

	// 提供列表的显示（View）
	private ListView mListView;
	// 提供列表的数据（所有的 ActionItem）
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	
	// 菜单项点击回调
	private OnItemOnClickListener mItemOnClickListener;

	// 标识内部数据已改变，列表尚未刷新
	private boolean mIsDirty;

	/**
	 * Reused buffer that receives the anchor's screen x and y.
	 */
	private final int[] mLocation = new int[2];

	public PopupMenu(Activity context, int width) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(ScreenUtil.dip2px(mContext, width));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		setContentView(mInflater.inflate(R.layout.title_popup, null));

		// A background drawable is set alongside outside touch so a tap outside the popup can
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		
		initUI();
	}

	private void initUI() {
		mListView = (ListView) getContentView()
				.findViewById(R.id.popup_window_list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses before calling the listener, so the listener may open other windows or
				// show this one again.
				PopupMenu.this.dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(
							mActionItems.get(position), position);
				}
			}
		});
	}

	/**
	 * 窗体显示在指定view（下方）
	 * */
	public void show(View anchor) {
		anchor.getLocationOnScreen(mLocation);

		// Rebuilds the list only when items changed since the last show.
		if (mIsDirty) {
			populateActions();
		}

		// The window's x is the anchor's screen x; its y is the anchor's top plus 30dp, capped by
		// the available height: anchor at y 100 on a 2x screen gives 160.
		int top = mLocation[1] + ScreenUtil.dip2px(mContext, 30);
		int left = mLocation[0]
				+ ScreenUtil.dip2px(mContext, 10);

		int height = getMaxAvailableHeight(anchor);

		showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0], Math.min(top, height));
	}

	private void populateActions() {
		mIsDirty = false;

		// The adapter reads mActionItems live, so its count and rows match the list at each
		// layout.
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				// Inflates and tags a holder only for a new row; recycled rows reuse their holder.
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.popwin_list_item, null);

					viewHolder = new ViewHolder();
					viewHolder.textView = (TextView) convertView
							.findViewById(R.id.item_textview);
					viewHolder.imageView = (ImageView) convertView
							.findViewById(R.id.item_imgview);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				ActionItem actionItem = mActionItems.get(position);
				viewHolder.textView.setText(actionItem.getItemText());
				if (actionItem.getDrawable() != null) {
					viewHolder.imageView.setImageDrawable(actionItem
							.getDrawable());
				} else {
					// Cleared so a recycled row does not keep the previous item's icon.
					viewHolder.imageView.setImageDrawable(null);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public int getCount() {
				return mActionItems.size();
			}
		});
	}

	public void addAction(ActionItem item) {
		// A null item is ignored and leaves the list clean.
		if (item != null) {
			mActionItems.add(item);
			mIsDirty = true;
		}
	}
	
	public void cleanAction() {
		if (mActionItems.size() > 0) {
			mActionItems.removeAll(mActionItems);
		}
		// Marked dirty even when already empty, so the next show always rebuilds.
		mIsDirty = true;
	}

	public ActionItem getAction(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}
	
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}
	
	public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
	
	private class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}
}
