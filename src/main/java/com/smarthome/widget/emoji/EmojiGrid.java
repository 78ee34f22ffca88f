/*
 * One page of an emoji picker laid out as a GridView. The constructor stores the 1-based page
 * number, then initEmojiLayout works out cell height, column count and pageSize. Shared static
 * padding, row and spacing settings feed these sizes, and the adapter is built only after them
 * because its constructor needs page and pageSize to slice the emoji_string array. Each page holds
 * up to pageSize emojis plus a trailing delete cell.
 */
package com.smarthome.widget.emoji;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiGrid extends GridView {
	//网格开始结束的padding值dp
	public static int padding = 15;
	//网格行数
	public static int row = 3;
	//水平方向的间距
	public static int horizontalSpacing = 10;
	
	
	int cellSize = 0;
	int pageSize;
	List<Emoji> emojis = new ArrayList<Emoji>();// 表情对象集合
	EmojiApapter mEmojiApapter;// 表情布局适配器
	private Context mContext;// 上下文
    int page;
    
	public EmojiGrid(Context context,int page) {
		super(context);
		this.page = page;
		
		initEmojiLayout(context);
	}

	/**
	 * 初始化表情内容
	 */
	void initEmojiLayout(Context context) {
		mContext = context;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundResource(0);
		setSelector(new ColorDrawable(0x00000000));// 设置拖动背景为透明。不然拖动会紫色背景
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置为自动拉伸
		setGravity(Gravity.CENTER);
		
		//水平间距，dp
		setHorizontalSpacing(DisplayUtil.dip2px(getContext(), horizontalSpacing));
		setVerticalSpacing(0);
		int padding = DisplayUtil.dip2px(getContext(), EmojiGrid.padding);
		setPadding(padding, padding, padding, 0);

		//单元格高度，px
		int size = (int) (getResources().getDimension(R.dimen.emoji_panel_height) - padding) / row;
		// Panel height minus the top padding, split evenly across the rows, in px.
		cellSize = size;
		
		// Each column takes one icon width plus one spacing; with a 1080 px screen, 45 px padding,
		// 30 px spacing and 90 px icons, (1080 − 90) / 120 gives 8 columns. Three rows of 8 then
		// give pageSize 23.
		int columns = (DisplayUtil.getScreenWidth(getContext()) - padding * 2) / (DisplayUtil.dip2px(getContext(), horizontalSpacing) + (int)getResources().getDimension(R.dimen.emoji_icon_width));
		setNumColumns(columns);// 设置列数目
		setColumnWidth(DisplayUtil.dip2px(getContext(), 30));
		
		//每页显示的数量(-1去除最后一个删除按钮固定值)
		pageSize = row*columns -1;
		mEmojiApapter = new EmojiApapter();
		this.setAdapter(mEmojiApapter);// 选择设配器
	}
	public static class Emoji {
		public Emoji(String name,int resid) {
			this.resid = resid;
			this.name = name;
		}

		public int resid;
	    public String name;
	}
	/**
	 * 表情Gridview适配器
	 */
	public class EmojiApapter extends BaseAdapter {

		public EmojiApapter() {
			emojis.clear();
			String[] emoji_string = getResources().getStringArray(R.array.emoji_string);
			int endPosition;
			// endPosition is min(page × pageSize, array length); page 2 with pageSize 23 and 40
			// names covers indices 23 to 39.
			if(emoji_string.length > (page * pageSize)){
				endPosition = page * pageSize;
			}else{
				endPosition = emoji_string.length;
			}
			int[] resIds = new int[emoji_string.length];
			for(int i = (page -1) * pageSize;i<endPosition;i++){
				// Drawables are found by the name smiley_<index>, so emoji_string order must match
				// that numbering; a missing drawable gives id 0.
				resIds[i] = getResources().getIdentifier("smiley_"+i, "drawable", getContext().getPackageName());
				emojis.add(new Emoji(emoji_string[i],resIds[i]));
			}
			emojis.add(new Emoji("删除",getResources().getIdentifier("emoji_del_normal", "drawable", getContext().getPackageName())));
		}

		@Override
		public int getCount() {
			return emojis.size();
		}

		@Override
		public Object getItem(int position) {
			return emojis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getContext(), R.layout.emoji_item, null);
				
				View v = convertView.findViewById(R.id.root);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Height is set only on inflation; recycled rows keep it.
                lp.height = cellSize;
                v.setLayoutParams(lp);
				
				viewHolder.emoji_icon = (ImageView) convertView.findViewById(R.id.emoji_id);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The delete cell shows R.drawable.emoji_del, not its stored resid.
			if (getCount() - 1 == position) {
				viewHolder.emoji_icon.setImageResource(R.drawable.emoji_del);
			} else {
				Emoji emoji = (Emoji) getItem(position);
				if (emoji != null) {
					viewHolder.emoji_icon.setImageResource(emoji.resid);
				}
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView emoji_icon;
		}
	}

}
