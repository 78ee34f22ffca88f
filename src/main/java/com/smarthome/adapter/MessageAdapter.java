package com.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Message;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.util.LogUtil;
import com.smarthome.util.SystemUtil;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.widget.ListItemDelete;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息会话列表
 *
 */
public class MessageAdapter extends BaseAdapter {
	// 每个ListItem单独对象，控制左滑删除(只允许有一个删除按钮处于显示状态)
	public static ListItemDelete itemDelete;
	
	private SimpleDateFormat formatDate = new SimpleDateFormat("MM月dd日");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	// 上下文环境
	private Context context;
	// LayoutInflater for inflate  xml
	private LayoutInflater layoutInflater;
	// 消息会话列表数据集
	private List<Message> messageList;
	
	/**
	 * itemDelete is static and shared by all instances, so at most one swiped row shows its delete
	 * button at a time.
	 */
	public static void resetDeleteStatus() {
		if (itemDelete != null)
			itemDelete.reset();
	}
	
	public List<Message> getData() {
		return this.messageList;
	}
	
	public void setData(List<Message> data) {
		this.messageList = data;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before setData is called.
		return messageList == null ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable across removals.
		return position;
	}
		
	/**
	 * 获取会话时间
	 * 
	 * @param datetime gmt毫秒时间戳
	 * @return 日期时间
	 */
	private String getDateTime(long datetime) {
		String strDate;
		// A timestamp of 0 is shown as "刚刚" instead of being formatted as an epoch date.
		if (datetime == 0) {
			strDate = "刚刚";
		} else {
			Date currDate = new Date(datetime);
			// Subtracting now mod 86,400,000 ms gives the most recent UTC midnight, not local
			// midnight. In UTC+8 at 07:00 local, the cut-off is 08:00 local yesterday. Messages
			// before the cut-off show month and day; later ones show only HH:mm.
			long dataStamp = System.currentTimeMillis() - System.currentTimeMillis() % (24 * 60 * 60 * 1000);
			Date today = new Date(dataStamp);
			SimpleDateFormat sdf = formatTime;
			if (currDate.before(today))
				sdf = formatDate;
			strDate = sdf.format(currDate);
		}
		return strDate;
	}
	
	/**
	 * 获取最后一条消息内容
	 * 
	 * @param message 消息值对象
	 * @return 消息内容hint
	 */
	private String getMessagePreview(int position, Message message) {
		String msg = message.getMessageText();
		if (msg == null || msg.trim().length() == 0) {
			// Only the first two rows, the system and internal sessions, get a placeholder for
			// empty text.
			if (position == 0)
				msg = context.getString(R.string.empty_system_message);
			else if (position == 1)
				msg = context.getString(R.string.empty_inner_message);
		}
		// Text that contains "type" plus "shop", "product" or "title" is treated as a structured
		// payload and shown as unsupported.
		if (msg.contains("type") && (msg.contains("shop") || msg.contains("product") || msg.contains("title"))) {
			msg = "[暂不支持此类型]";
		}
		// Attachment checks run in order: audio, image, video, then file. Category codes are 1
		// image, 2 audio, 3 video and 4 file. Any other positive category is shown as unsupported.
		if (SystemUtil.isAttachMessage(msg) || message.getCategory() > 0) {
			if (SystemUtil.isAudioMessage(msg) || message.getCategory() == 2) { // 语音
				msg = context.getString(R.string.file_audio);
			} else if (SystemUtil.isImageMessage(msg) || message.getCategory() == 1) { // 图片
				msg = context.getString(R.string.file_image);
			} else if (SystemUtil.isVideoMessage(msg) || message.getCategory() == 3) { // 视频
				msg = context.getString(R.string.file_video);
			} else if (SystemUtil.isAttachMessage(msg) || message.getCategory() == 4) { // 文件
				msg = context.getString(R.string.file_att);
			} else { // 未知附件
				msg = "[暂不支持此类型]";
			}
		}
		return msg;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		context = parent.getContext();
		layoutInflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The row is inflated without a parent, so the root layout params from the XML are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.item_session_list, null);
			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) convertView.findViewById(R.id.jid_textview);
			viewHolder.portrait = (ImageView) convertView.findViewById(R.id.icon_imgview);
			viewHolder.preview = (TextView) convertView.findViewById(R.id.msg_textview);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time_textview);
			viewHolder.delete = (Button) convertView.findViewById(R.id.btnDelete);
			viewHolder.unread = (TextView) convertView.findViewById(R.id.count_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Message message = messageList.get(position);
		/**
		 * 用户昵称
		 */
		viewHolder.username.setText(getUsername(message));

		/**
		 * 消息预览（离线图片，离线文件，离线视频，离线语音以及离线文本消息）
		 */
		viewHolder.preview.setText(getMessagePreview(position, message));
		/**
		 * 消息时间
		 */
		viewHolder.time.setText(getDateTime(message.getMessageTime()));
		/**
		 * 未读消息
		 */
		int msgCount = message.getCount();
		viewHolder.unread.setVisibility(View.VISIBLE);
		// Counts of 100 or more show "99+". The background follows the digit count: 7 uses
		// p_unread_1, 42 uses p_unread_2 and 150 uses p_unread_3.
		viewHolder.unread.setText(msgCount < 100 ? String.valueOf(msgCount) : "99+");
		viewHolder.unread.setBackgroundResource(
				msgCount < 10 ? R.drawable.p_unread_1 : (msgCount < 100 ? R.drawable.p_unread_2 : R.drawable.p_unread_3));
		// A count of zero hides the badge; the VISIBLE set above only holds for positive counts.
		viewHolder.unread.setVisibility(msgCount > 0 ? View.VISIBLE : View.GONE);

		/**
		 * 显示头像
		 */
		viewHolder.delete.setVisibility(position < 2 ? View.GONE : View.VISIBLE);
		// Types 0 and 1 use fixed icons and hide the time. Rows 0 and 1 never show a delete
		// button.
		if (message.getType() == 0) {  // 系统消息
			viewHolder.portrait.setImageResource(R.drawable.msg_system);
			viewHolder.time.setVisibility(View.GONE);
		} else if (message.getType() == 1) {  // 内部消息
			viewHolder.portrait.setImageResource(R.drawable.msg_inner);
			viewHolder.time.setVisibility(View.GONE);
		} else if (message.getType() == 2) {  // 个人消息(盟友或来宾)
			String userId = message.getJidText();
			User u = UserStorage.getUser(userId);
			if (u != null && !TextUtils.isEmpty(u.getPhoto())) {
				// 从网络上获取
				ImageFillUtil.setPicassoImage(context, viewHolder.portrait, u.getPhoto(),
						2, 5, 0);
			} else {
				//从消息获取
				viewHolder.portrait.setImageResource(
						message.getStatus() == 0 ? R.drawable.icon_offline : R.drawable.icon_default);
			}
		} else if (message.getType() == 5) {   // 乐语
			User u = AssistanceStorage.getUser(SystemProperty.currentUserId(), message.getJidText());
			if (u != null && !TextUtils.isEmpty(u.getPhoto())) {
				// 从网络上获取
				ImageFillUtil.setPicassoImage(context, viewHolder.portrait, u.getPhoto(),
						2, 5, 0);
			} else {
				//从消息获取
				viewHolder.portrait.setImageResource(R.drawable.icon_avatar_leyu);
			}
		} else {
			viewHolder.portrait.setImageResource(R.drawable.icon_default);
		}

		// A new listener is made on every bind, so it always carries this row's current position.
		viewHolder.delete.setOnClickListener(new ClickListener(position));
		return convertView;
	}

	private String getUsername(Message message) {
		String username = message.getUserName();
		if (TextUtils.isEmpty(username)) {
			if (message.getType() == 5) { // 乐语
				username = message.getJidText();
				// With no user name, the label is a prefix plus at most the last four characters
				// of the jid, e.g. "u12345678" gives "5678".
				username = context.getString(R.string.colleague_promoter)
						+ (username.length() > 4 ? username.substring(username.length() - 4) : username);
			} else if (message.getType() == 3) { // 客户
				username = message.getJidText();
				username = "来宾" + (username.length() > 4 ? username.substring(username.length() - 4) : username);
			} else {
				username = message.getJidText();
			}
		}
		return username;
	}
	
	public class ClickListener implements View.OnClickListener {
		private int mPosition;
		public ClickListener(int position) {
			mPosition = position;
		}
		@Override
		public void onClick(View v) {
			LogUtil.d("delete the message");
			// The row is removed from the list and redrawn first, and the storage delete runs on a
			// new thread. The unread recount casts context to MainActivity, so this adapter must
			// be hosted in MainActivity.
			final String removeId = (messageList.get(mPosition)).getJidText();
			messageList.remove(mPosition);
			MessageAdapter.this.notifyDataSetChanged();
			new Thread(new Runnable() {
				@Override
				public void run() {
					MessageStorage.deleteMessageByFromId(SystemProperty.currentUserId(), removeId);
					if (context != null) {
						((MainActivity) context).countUnreadMessage();
					}
				}
			}).start();
			// Resetting here closes the swiped row's delete button after removal.
			resetDeleteStatus();
		}
	}
	
	public class ViewHolder {
		// 好友头像
		public ImageView portrait;
		// 好友昵称
		public TextView username;
		// 消息内容
		public TextView preview;
		// 消息时间
		public TextView time;
		// 删除消息
		public Button delete;
		// 未读消息数目
		public TextView unread;
	}

}
