/*
 * Shows colleague search results, one User per row, through a single adapter shared by the whole
 * process. The first newInstance call builds it, and later calls only swap the static context, so
 * new rows have to come in through setUserList. getView inflates a row or reuses one, keeps its
 * views in a ViewHolder, then hands off to renderUserName and setUserPhoto. Both of these branch
 * on promoterSelected, so changing that flag changes how the next rows are drawn.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.util.FileUtil;
import com.smarthome.widget.ListItemDelete;

import java.util.List;

public class ColleagueSearchListAdapter extends BaseAdapter {

	private static final String TAG = ColleagueSearchListAdapter.class.getSimpleName();
	
	/**
	 * Shared by all code that reaches this class; ItemDeleteReset calls reset on whatever row
	 * widget is stored here and does nothing while it is null.
	 */
	public static ListItemDelete itemDelete = null;
	private static ColleagueSearchListAdapter mInstance = null;
	private LayoutInflater mInflater = null;
	private static Context mContext = null;
	private List<User> mArrayList = null;
	private boolean promoterSelected = false;
	private String promoterPrefix = "";

	private ColleagueSearchListAdapter(Context context, List<User> user) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mArrayList = user;
		promoterPrefix = context.getString(R.string.promoter);
	}

	/**
	 * Only the first call creates the adapter, so the list passed on later calls is ignored and
	 * the first list stays until setUserList replaces it.
	 */
	public static ColleagueSearchListAdapter newInstance(Context context, List<User> user) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new ColleagueSearchListAdapter(context, user);
		}
		return mInstance;
	}

	/**
	 * Returns null until newInstance has been called once.
	 */
	public static ColleagueSearchListAdapter getInstance() {
		return mInstance;
	}

	public static void ItemDeleteReset() {
		if (itemDelete != null) {
			itemDelete.reset();
		}
	}

	public boolean isPromoterSelected() {
		return promoterSelected;
	}

	public void setPromoterSelected(boolean promoterSelected) {
		this.promoterSelected = promoterSelected;
	}

	/**
	 * Only swaps the reference; the list view shows the new rows once the adapter is notified or
	 * asked for its views again.
	 */
	public void setUserList(List<User> user){
		this.mArrayList = user;
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void setUserPhoto(User user, ViewHolder holder){
		if (promoterSelected) {
			// In promoter mode the icon is a photo URI; when FileUtil returns null the image view
			// keeps whatever it already shows.
			Uri uri = FileUtil.getUserPhoto(user.userId, 5);
			if(uri!=null){
				holder.iconImageView.setImageURI(uri);
			}
		} else {
			// Status 0 shows the offline icon and 1 to 3 the default icon; any other status leaves
			// the current image in place.
			if (user.status == 0) {
				holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_offline));
			} else if (user.status == 1) {
				holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
			} else if (user.status == 2) {
				holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
			} else if (user.status == 3) {
				holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
			}
		}
	}
	
	private void renderUserName(TextView view, User user){
		// Promoter mode labels the row through the User with the prefix read from resources in the
		// constructor; otherwise the name shows, or the userId when the name is null.
		if (promoterSelected) {
			view.setText(user.getPromoterLabel(promoterPrefix));
		}else{
			view.setText(user.userName == null ? user.userId : user.userName);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parrent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.colleague_listview_item, null);

			ViewHolder holder = new ViewHolder();
			User user = (User) mArrayList.get(position);

			holder.jidTextView = (TextView) convertView.findViewById(R.id.jid_textview);
			renderUserName(holder.jidTextView, user);
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_imgview);
			holder.msgTextView = (TextView) convertView.findViewById(R.id.msg_textview);
			// Marks the message view as selected, which a marquee-ellipsized TextView needs before
			// it scrolls; reused rows keep this state.
			holder.msgTextView.setSelected(true);
			holder.msgTextView.setText(user.sign);
			setUserPhoto(user, holder);
			convertView.setTag(holder);
		} else {
			// A reused row already carries the holder set as its tag on creation, so only its
			// contents are bound again.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			User user = (User) mArrayList.get(position);
			renderUserName(holder.jidTextView, user);
			holder.msgTextView.setText(user.sign);
			setUserPhoto(user, holder);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView jidTextView;
		public ImageView iconImageView;
		public TextView msgTextView;
		public TextView timeTextView;
	}
}
