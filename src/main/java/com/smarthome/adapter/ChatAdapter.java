/*
 * Builds each chat row from a MessageText, choosing the outgoing or incoming layout and then a
 * text, picture, audio, video or attachment body. getView is the entry point. It stores the
 * ListView, the context and the emoji tables in fields that the click listeners, stopDrawPlaying,
 * parseDateString and getHttpBitmap read later. One MediaPlayer is shared by all audio rows, and
 * audioPlayingIndex holds the list position it was started for, with -1 meaning none; onDestroy
 * releases the player. A received picture whose body is not an existing file is downloaded on a
 * worker thread through getHttpBitmap and inputStreamToFile, and the message body is then
 * rewritten to the local path.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.smarthome.base.BasalAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.MessageText;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.FileUtil;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.util.ImageLoaderUtil;
import com.smarthome.util.SystemUtil;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.VideoRenderActivity;
import com.smarthome.view.activity.ZoomPictureActivity;
import com.smarthome.widget.AudioPlayButton;
import com.smarthome.widget.DownloadSupportView;
import com.smarthome.widget.DownloadView;
import com.smarthome.widget.UploadProcessView;
import com.smarthome.widget.VideoPreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BasalAdapter<MessageText> {

	private Context					context;
	private LayoutInflater			layoutInflater;

	/**
	 * Reassigned from the parent in every getView call; AudioClickListener and stopDrawPlaying use
	 * it to find row views by tag and by visible position.
	 */
	private ListView				messageListView;
	/**
	 * List position of the audio message the shared player was last started for, or -1 when
	 * nothing plays; bindAudioView compares it with a row's index so a rebuilt row shows its
	 * playing state.
	 */
	private int						audioPlayingIndex		= -1;
	/**
	 * Created on the first audio tap, reused for later taps, and set back to null by onDestroy.
	 */
	private MediaPlayer				audioMediaPlayer		= null;

	/**
	 * Picks the avatar for incoming rows in getView: 0 system, 1 inner, 2 personal, 3 group, 5
	 * assistant; any other value keeps the image from the inflated layout.
	 */
	private int						targetType;

	/**
	 * emoji_string and emoji_resIds are parallel arrays: entry i of the text table pairs with
	 * drawable "smiley_i", and getIdentifier gives 0 when no such drawable exists, which setText
	 * then skips.
	 */
	private String[]				emoji_string			= null;
	private int[]					emoji_resIds			= null;

	public ChatAdapter() {
	}

	public void setTargetType(int type) {
		this.targetType = type;
	}

	@Override
	public int getCount() {
		// A null data list counts as empty.
		return this.datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) { // 根据  Position  返回数据
		return datas.get(position);
	}

	@Override
	public long getItemId(int id) {  //  获取 ViewItem 的唯一  id
		// The position doubles as the id, so an id follows the position, not the message.
		return id;
	}

	/**
	 * 如果 convertView 对应的位置与当前位置相同，则直接复用 convertView；
	 * 否则根据消息的发送方重新生成视图。
	 **/

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast requires the adapter to be attached to a ListView.
		messageListView = (ListView) parent;
		context = parent.getContext();
		// The emoji tables are rebuilt on each call; with three entries, drawables smiley_0,
		// smiley_1 and smiley_2 are looked up.
		emoji_string = context.getResources().getStringArray(R.array.emoji_string);
		emoji_resIds = new int[emoji_string.length];
		for (int i = 0; i < emoji_string.length; i++) {
			emoji_resIds[i] = context.getResources().getIdentifier("smiley_"+i, "drawable", context.getPackageName());
		}

		layoutInflater = LayoutInflater.from(context);

		final MessageText msg = (MessageText) datas.get(position);
		ViewHolder holder = null;
		// A recycled row is returned unchanged only when it was built for this same position,
		// after refreshing its upload indicator for file messages; otherwise a fresh row is
		// inflated, because rows carry extra child views added for their own message.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			if (holder.position == position) {
				int category = msg.getCategory();
				if (category > 0) {
					appendFilePercent(convertView, holder, msg);
				}
				return convertView;
			}
		}

		boolean isSender = msg.ismIsSender();

		if (isSender) {
			convertView = layoutInflater.inflate(R.layout.chat_msg_to_row, null);
		} else {
			convertView = layoutInflater.inflate(R.layout.chat_msg_from_row, null);
		}

		// The holder records its position so the reuse test above can match it later.
		holder = new ViewHolder();
		holder.position = position;
		convertView.setTag(holder);

		holder.imageView = (ImageView) convertView.findViewById(R.id.iv_user_image); // 用户头像显示框
		holder.textView = (TextView) convertView.findViewById(R.id.chatmessagetext);
		holder.timeView = (TextView) convertView.findViewById(R.id.chatmessagedate);

		// Image is tested before audio, video and attachment, and the same order is repeated for
		// showView below and in appendFilePercent, so the body that is bound is the one made
		// visible. Plain text gets no bind call.
		if (msg.isImageMessage(context)) { // 图片消息显示视图
			bindPictureView(convertView, isSender, holder, msg);
		} else if (msg.isAudioMessage(context)) { // 语音消息显示视图
			bindAudioView(convertView, isSender, holder, msg, position);
		} else if (msg.isVideoMessage(context)) { // 视频消息显示视图
			bindVideoView(convertView, isSender, holder, msg);
		} else if (msg.isAttach()) {  // 附件消息显示视图
			bindAttachView(convertView, isSender, holder, msg);
		}


		int category = msg.getCategory();
		if (category > 0) {
			appendFilePercent(convertView, holder, msg);
		}

		if (isSender) { // 发送者头像显示
			// Own messages show the logged-in user's photo.
			User user = SystemProperty.getUser();
				ImageFillUtil.setPicassoImage(context,holder.imageView, user.getPhoto(), 2,true);
		} else {

			switch (targetType) {
				case 0:  // 系统消息
					holder.imageView.setImageResource(R.drawable.msg_system);
					break;
				case 1:  // 内部消息
					holder.imageView.setImageResource(R.drawable.msg_inner);
					break;
				case 2:  // 个人消息
				{ // 用户的头像显示部分(不是中间也不是系统才需要显示头像)
					// An empty recipient id falls back to the default icon; otherwise the user is
					// looked up in UserStorage by that id.
					if (TextUtils.isEmpty(msg.getTo())) { //如果为空头像显示为默认头像
						holder.imageView.setImageResource(R.drawable.icon_default);
					} else {  // 获取好友的头像进行显示
						User user = UserStorage.getUser(msg.getTo());
						ImageFillUtil.setPicassoImage(context, holder.imageView, user.getPhoto(), 2, true);
					}
					break;
				}
				case 3:  // 群组消息
					holder.imageView.setImageResource(R.drawable.icon_default);
					break;
				case 5: // 个人助理
					if(TextUtils.isEmpty(msg.getTo())) {
						holder.imageView.setImageResource(R.drawable.icon_default);
					} else {
						// Assistant avatars are looked up by the current user id together with the
						// message recipient.
						User user = AssistanceStorage.getUser(SystemProperty.currentUserId(),msg.getTo());
						ImageFillUtil.setPicassoImage(context, holder.imageView, user.getPhoto(), 2, true);
					}
					break;
				default:
					break;
			}
		}

		CharSequence msgBody = (CharSequence) msg.getmMessage();

		if (msg.isImageMessage(context)) {
			holder.showView(holder.PICTURE_VIEW);

		} else if (msg.isVideoMessage(context)) {
			holder.showView(holder.VIDEO_VIEW);

		} else if (msg.isAudioMessage(context)) {
			holder.showView(holder.AUDIO_VIEW);

		} else if (msg.isAttach()) {
			holder.showView(holder.OTHER_VIEW);
		} else {
            holder.showView(holder.TEXT_VIEW); //  显示 文字 视图

			// Bodies containing "type" plus any of "shop", "product" or "title" are swapped for a
			// fixed placeholder; a body holding "type" and "title" shows the placeholder, one
			// holding only "type" shows as sent.
			String msgbodyString = msgBody.toString();

			// 带有 shop、product、title、type 的商品类消息暂不支持显示
			if (msgBody.toString().contains("type") &&
					(  msgBody.toString().contains("shop") ||
							msgBody.toString().contains("product") ||
							msgBody.toString().contains("title"))  ) {
				msgbodyString = "[\u6682\u4e0d\u652f\u6301\u6b64\u7c7b\u578b]";
			}

			// setText draws bracketed emoji tokens in the body as images.
			setText(context, holder.textView, msgbodyString);  // 显示文本行

		}

		// A send time of -1 leaves the time view as the layout sets it.
		if (msg.getSendTime() != -1) {
			String dateString = null;
			try {
				dateString = parseDateString(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null means either the formatting threw or parseDateString grouped this message with
			// the previous one.
			if (dateString == null) {
				holder.timeView.setVisibility(View.GONE);
				
			} else {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(dateString);
			}
		}

		return convertView;
	}

	/**
	 * 图片消息显示视图。
	 * @param sv
	 * @param isSender
	 * @param holder
	 * @param msg
     */

	private void bindPictureView(View sv, boolean isSender, ViewHolder holder, final MessageText msg) {
		// The picture bubble is inflated and added to the row, laid out left of the avatar for own
		// messages and right of it for incoming ones.
		RelativeLayout relativeLayout = (RelativeLayout) sv.findViewById(R.id.rl_msg_row);
		RelativeLayout linearLayout = (RelativeLayout) layoutInflater.inflate(
				isSender ? R.layout.simpledraweeview_r : R.layout.simpledraweeview_l, null);
		linearLayout.setBackgroundResource(isSender ? R.drawable.bg_chat_list_item_r
				: R.drawable.bg_chat_list_item_l);
		final ImageView view = (ImageView) linearLayout.findViewById(R.id.view);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		if (isSender) {
			params.setMargins(0, 0, 5, 0);
		} else {
			params.setMargins(5, 0, 0, 0);
		}

		params.addRule(isSender ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, R.id.iv_user_image);
		int dip5 = DisplayUtil.dip2px(sv.getContext(), 5);
		// This replaces the margins set just above, using 5 dp instead of 5 px on the side facing
		// the avatar.
		params.setMargins(isSender ? 0 : dip5, 0, isSender ? dip5 : 0, 0);

		linearLayout.setLayoutParams(params);
		relativeLayout.addView(linearLayout);

		holder.pictureView = view;
		holder.pictureView.setScaleType(ImageView.ScaleType.FIT_XY);

		// 增加对查看大图的的点击事件处理
		holder.pictureView.setOnClickListener(new PictureClickListener(msg.getmMessage()));

		try {
			if (isSender) { // 如果消息是发送方的消息
					// For own messages the body is passed straight to the image loader as the
					// source.
					ImageLoaderUtil.getInstance().loadImage(msg.getmMessage(),holder.pictureView);

			} else {//is receiver 如果消息是接收方的消息

				// For incoming messages the body is first tried as a local path; when no file
				// exists there it is used as a URL to download.
				File file = new File(msg.getmMessage());
				if (file.exists()) { // 如果改消息已经下载，则直接进行显示
					ImageLoaderUtil.getInstance().loadImage(file.getAbsolutePath(), view);

				} else {
					// The network fetch runs off the UI thread; a null or missing result ends the
					// thread silently.
					new Thread(new Runnable() {  // 开启线程进行文件下载

						@Override
						public void run() {
							File file = null;
							try {
								file = getHttpBitmap(msg.getmMessage()); // 获取文件并保存在本地
								if (file == null) {
									return;
								}
								if (!file.exists()) {
									return;
								}
								// The in-memory body and the stored record both switch to the
								// local path with value 100, so a later bind finds the file and
								// skips the download.
								msg.setmMessage(file.getAbsolutePath());

								// 更新保存在本地的文件路径
								MessageStorage.updateChatRecorder(msg.getMsgId(), file.getAbsolutePath(),100);
							} catch (final Exception e) {
								e.printStackTrace();
								return;
							}
							try {
								ImageLoaderUtil.getInstance().loadImage(file.getAbsolutePath(),view);

							} catch (Exception e) {
							}
						}
					}).start();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Captures the body as it is at bind time and opens the zoom screen with it as the intent
	 * data; a later rewrite of the message body does not change the captured string.
	 */
	private class PictureClickListener implements View.OnClickListener {

		private String link;

		public PictureClickListener(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View v) {
			Context ctx = v.getContext();
			ctx.startActivity(new Intent(ctx, ZoomPictureActivity.class)
					.setData(Uri.parse(link)));
		}

	};

	/**
	 * index is the row's list position, used both to find its unread dot and to match
	 * audioPlayingIndex.
	 */
	private class AudioClickListener implements View.OnClickListener {
		public int index;
		public String url;

		public AudioClickListener(int index, String url) {
			this.index = index;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			try {
				// findViewWithTag returns null when the row is not on screen; the catch absorbs
				// the resulting exception.
				messageListView.findViewWithTag("isRead" + index).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageText chatRecorder = (MessageText) datas.get(index);
			// Only incoming unread messages are marked read, in memory and in storage.
			if (!chatRecorder.ismIsSender() && chatRecorder.getIsRead() == 0) {
				chatRecorder.setIsRead(1);
				MessageStorage.updateMessageByMessageID(chatRecorder.getMsgId());
			}

			AudioPlayButton btn = (AudioPlayButton) v;
			// A second tap on the row that is playing stops and resets the player but keeps it for
			// reuse.
			if (index == audioPlayingIndex && btn.isPlaying()) {
				btn.stop();
				audioPlayingIndex = -1;
				if (audioMediaPlayer != null) {
					audioMediaPlayer.stop();
					audioMediaPlayer.reset();
				}
				btn.clearAnimation();
			} else {
				// On first use the player is created; the completion listener clears the playing
				// row's animation and index, and the prepared listener starts playback because
				// prepareAsync returns before the clip is ready.
				if (audioMediaPlayer == null) {
					audioMediaPlayer = new MediaPlayer();
					audioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopDrawPlaying();
							audioPlayingIndex = -1;
						}
					});
					audioMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
				} else if (audioMediaPlayer.isPlaying()) {
					// Another clip is playing: stopDrawPlaying runs while audioPlayingIndex still
					// names that clip's row, so its animation is cleared before the index moves.
					audioMediaPlayer.stop();
					stopDrawPlaying();
					audioMediaPlayer.reset();
					btn.clearAnimation();
				}

				try {
					// MediaPlayer accepts a data source only in the idle state, which reset
					// guarantees whatever state the player was left in.
					audioMediaPlayer.reset();
					audioMediaPlayer.setDataSource(context, Uri.parse(url));
					audioMediaPlayer.prepareAsync();
				} catch (IOException e) {
					e.printStackTrace();
					audioPlayingIndex = -1;
					return;
				}

				// On a data-source failure the method returned above with the index at -1 and the
				// button not animated.
				audioPlayingIndex = index;
				btn.play();
			}
		}
	};

	/**
	 * 列表项视图持有类
	 * 在该类中有ListView中一行的各个组件的引用。用于获取其中有用的组件。
	 */
	private static class ViewHolder {
		/**
		 * Selectors passed to showView; they are not layout ids.
		 */
		public static final int		TEXT_VIEW	= 0;
		public static final int		PICTURE_VIEW	= 1;  //  图像视图
		public static final int		AUDIO_VIEW	= 2; // 音频视图
		public static final int		VIDEO_VIEW	= 3;  //  视频视图
		public static final int		OTHER_VIEW	= 4;  //  其他视图

		public AudioPlayButton		audioPlayBtn;
		public TextView				textView;
		public ImageView pictureView;
		public RelativeLayout		videoViewWrapper;
		public DownloadView			downloadView;
		public TextView				timeView;
		public ImageView			imageView;
		/**
		 * Stays -1 until getView stores the row position.
		 */
		public int	position	= -1;

		/**
		 * 根据消息类型显示该行中对应的 view，隐藏其余的 view
		 * @param what  需要具体显示的  view
		 */
		public void showView(int what) {
			// The text view is expected in both layouts; the other body views stay null unless
			// bound for this row, so null ones are skipped.
			textView.setVisibility(what == TEXT_VIEW ? View.VISIBLE : View.GONE);
			if (pictureView != null) {
				pictureView.setVisibility(what == PICTURE_VIEW ? View.VISIBLE : View.GONE);
			}

			if (audioPlayBtn != null) {
				audioPlayBtn.setVisibility(what == AUDIO_VIEW ? View.VISIBLE : View.GONE);
			}

			if (videoViewWrapper != null) {
				videoViewWrapper.setVisibility(what == VIDEO_VIEW ? View.VISIBLE : View.GONE);
			}

			if (downloadView != null) {
				downloadView.setVisibility(what == OTHER_VIEW ? View.VISIBLE : View.GONE);
			}
		}
	}

	// 播放音频时，停止当前正在播放的音频绘图动画

	private void stopDrawPlaying() {
		// Converts a list position to a child index by subtracting the first visible position:
		// playing 12 with 10 first visible gives child 2. A row scrolled off screen yields null
		// and is left alone.
		if (audioPlayingIndex != -1 && audioPlayingIndex < messageListView.getCount()) {
			View listItem = messageListView.getChildAt(audioPlayingIndex - messageListView.getFirstVisiblePosition());
			if (listItem != null) {
				AudioPlayButton btnPlayer = (AudioPlayButton) listItem.findViewById(R.id.msg_audio_player);
				if (btnPlayer != null) {
					btnPlayer.stop();
					btnPlayer.clearAnimation();
				}
			}
		}
	}

	private void bindAudioView(View sv, boolean isSender, ViewHolder holder, MessageText msg, final int index) {
		AudioPlayButton button = (AudioPlayButton) sv.findViewById(R.id.msg_audio_player);
		holder.audioPlayBtn = button;
		// Own messages get the darker green and offset 0, incoming ones grey and offset -5; the
		// button starts in playing state only when this index is the one playing.
		button.setParams(isSender ? Color.parseColor("#006600") : Color.parseColor("#666666"),
				audioPlayingIndex == index, isSender ? 0 : -5);
		button.setOnClickListener(new AudioClickListener(index, msg.getmMessage()));

		// The unread dot shows for incoming unread messages whose send status is not -2, and is
		// tagged with the index so AudioClickListener can hide it.
		if (msg.getSendStatus() != -2 && !isSender && msg.getIsRead() == 0) {
			ImageView circle = (ImageView) sv.findViewById(R.id.circle);
			circle.setTag("isRead" + index);
			circle.setVisibility(View.VISIBLE);
		}
	}

	private void bindAttachView(View sv, boolean isSender, ViewHolder holder, MessageText msg) {
		// The attachment view downloads the body on tap; when it reports state 1, the local file
		// is opened if SystemUtil.openFile gives an intent for it.
		final DownloadView downloadView = (DownloadView) sv.findViewById(R.id.msg_download);
		holder.downloadView = downloadView;
		downloadView.setOption(msg.getmMessage(), 120, 40, new DownloadSupportView.OnDownloadState() {
			@Override
			public void onState(int state, boolean existInLocal) {
				if (state == 1) {
					Intent intent = SystemUtil.openFile(downloadView.getLocalUri().getPath());
					if (intent != null) {
						context.startActivity(intent);
					}
				}
			}
		});

		downloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadView.download();
			}
		});
	}

	/**
	 *   视频消息显示视图界面
	 *
	 * @param sv   显示视图界面的 LayoutInflater 对象
	 * @param isSender  消息是否是发送方的消息
	 * @param holder    当前视图界面的组件对象，用于获取其中的组件实例
	 * @param msg       显示的消息对象 Object
     */
	private void bindVideoView(View sv, boolean isSender, final  ViewHolder holder, MessageText msg) {
		// Video rows are stretched to the full list width.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sv.setLayoutParams(layoutParams);

		final RelativeLayout viewWrapper = (RelativeLayout) sv.findViewById(R.id.msg_video_player_wrapper);
		viewWrapper.setVisibility(View.VISIBLE);
		holder.videoViewWrapper = viewWrapper;  //  记住后面加载视频需要用到

		final VideoPreviewView previewView = (VideoPreviewView) sv.findViewById(R.id.msg_video_player_preview);
		// State 1 with the file already local opens the full-screen player; after a fresh download
		// the clip plays inline in the row instead.
		previewView.setOption(msg.getmMessage(), 200, 150, new DownloadSupportView.OnDownloadState() {
			@Override
			public void onState(int state, boolean existInLocal) {
				if (state == 1) {
					if (existInLocal) {
						openVideoView();
					} else {
						previewView.setVisibility(View.GONE);

						// The wrapper's second child is the inline VideoView: with fewer than two
						// children it is created on first playback, and later playbacks reuse
						// child 1.
						if (viewWrapper.getChildCount() < 2) {
							final VideoView videoView = new VideoView(context);

							viewWrapper.addView(videoView);

							RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							videoView.setLayoutParams(videoParams);
							videoView.setVisibility(View.VISIBLE);

							videoView.setVideoURI(previewView.getLocalUri());

							videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mediaPlayer) {
									mediaPlayer.start();
								}
							});

							videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(final MediaPlayer mediaPlayer) {
									mediaPlayer.reset();
									previewView.setVisibility(View.VISIBLE);
									videoView.setVisibility(View.GONE);
								}
							});

							// A touch pauses inline playback and hands over to the full-screen
							// player; returning false leaves the event unconsumed.
							videoView.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {

									if (videoView.isPlaying()) {
										videoView.pause();
									}

									openVideoView();
									previewView.setVisibility(View.VISIBLE);
									videoView.setVisibility(View.GONE);
									return false;
								}
							});
						} else {
							final VideoView videoView = (VideoView) viewWrapper.getChildAt(1);
							videoView.setVisibility(View.VISIBLE);
							videoView.start();
						}
					}
				}
			}

			private void openVideoView() {
				Intent intent =  new Intent(context, VideoRenderActivity.class);
				intent.setData(previewView.getLocalUri());
				context.startActivity(intent);
			}
		});

		previewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewView.download();
			}
		});
	}

	/**
	 * now0 is midnight today and now24 midnight yesterday. The first row always gets "MM-dd
	 * HH:mm". A later row returns null when the previous message lacks a send time, or when it is
	 * under two hours after the previous one and on the same day of month; otherwise it gets
	 * "HH:mm" for today, the yesterday label plus time, or "MM-dd HH:mm". Previous 09:00 and
	 * current 10:30 on the same day gives null; current 11:30 today gives "11:30".
	 */
	private String parseDateString(int index) {
		String timeString = null;
		MessageText msg = (MessageText) datas.get(index);
		Calendar now0 = Calendar.getInstance();
		now0.set(Calendar.HOUR_OF_DAY, 0);
		now0.set(Calendar.MINUTE, 0);
		now0.set(Calendar.SECOND, 0);
		now0.set(Calendar.MILLISECOND, 0);
		Calendar now24 = Calendar.getInstance();
		now24.setTime(now0.getTime());
		now24.add(Calendar.DATE, -1);

		Date msgtime = new Date(msg.getSendTime());
		if (msgtime != null) {
			if (index == 0) {
				timeString = new SimpleDateFormat("MM-dd HH:mm").format(msgtime);
			} else {
				MessageText prevmsg = (MessageText) datas.get(index - 1);
				Calendar prev = Calendar.getInstance();
				if (prevmsg != null && prevmsg.getSendTime() != -1) {
					prev.setTime(new Date(prevmsg.getSendTime()));
					if (msgtime.getTime() - prev.getTime().getTime() < 2 * 3600 * 1000) {
						// Only the day of month is compared, so 23:30 followed by 00:10 still gets
						// a stamp.
						if (msgtime.getDate() == prev.get(Calendar.DATE)) {
							return null;
						}
					}

					Calendar msgCalendar = Calendar.getInstance();
					msgCalendar.setTime(msgtime);
					if (msgtime.after(now0.getTime())) {
						timeString = new SimpleDateFormat("HH:mm").format(msgtime);
					} else if (msgtime.after(now24.getTime())) {
						timeString = context.getString(R.string.yesterday) + " "
								+ new SimpleDateFormat("HH:mm").format(msgtime);
					} else {
						timeString = new SimpleDateFormat("MM-dd HH:mm").format(msgtime);
					}
				}
			}
		}
		return timeString;
	}

	/**
	 *
	 * @param matchStr  文本信息中匹配到的 [ ] 及其中的内容，可能为 null
     * @return 对应表情的资源 id，没有匹配时返回 0
     */
	private int getDrawableId(String matchStr) {
		// A linear scan over the emoji table; a null match never equals an entry, so it falls
		// through to 0.
		for (int i = 0; i < emoji_string.length; i++) {
			if (matchStr != null && matchStr.equals(emoji_string[i])) {
				return emoji_resIds[i];
			}

		}
		return 0;
	}

	private void setText(Context context, TextView msgText, String msgBody) {
		// The non-greedy pattern makes "[a][b]" yield two matches, [a] and [b], rather than one
		// spanning both.
		String regEx = "(\\[.*?\\])";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(msgBody);
		SpannableString span = new SpannableString(msgBody);
		while (mat.find()) {
			try {
				int resId = getDrawableId(mat.group(1));
				if (resId != 0) {
					Drawable d = context.getResources().getDrawable(resId);
					// Each emoji is drawn at 30 by 30 dp.
					d.setBounds(0, 0, DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context,
							30));
					ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					// The span covers the whole bracketed token, so the image is drawn in place of
					// its text.
					span.setSpan(is, mat.start(), mat.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
			}
		}
		msgText.setText(span);

	}

	/**
	 * Append uploading percent view in message page
	 * 
	 * @param contentView
	 * @param holder
	 * @param msg
	 */
	private void appendFilePercent(View contentView, ViewHolder holder, final MessageText msg) {
		// Only own messages get an upload indicator, and category 0 marks a message with no file.
		if (msg.ismIsSender()) {
			if (msg.getCategory() == 0) {
				return;
			}

			// The anchor id decides which body the indicator sits left of; image messages anchor
			// on the avatar and add a 400 px right margin.
			int whichView = R.id.msg_download; // default OTHER_VIEW
			if (msg.isImageMessage(context)) {
				whichView = R.id.iv_user_image;

			} else if (msg.isAudioMessage(context)) {
				whichView = R.id.msg_audio_player;

			} else if (msg.isVideoMessage(context)) {
				whichView = R.id.msg_video_player_wrapper;

			} else if (msg.isAttach()) {
				whichView = R.id.msg_download;

			}
			RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_msg_row);
			// An existing UploadProcessView in the row is updated instead of adding another, so
			// repeated calls on one row keep a single indicator.
			for (int i = 0; i < relativeLayout.getChildCount(); i++) {
				if (relativeLayout.getChildAt(i) instanceof UploadProcessView) {
					((UploadProcessView) relativeLayout.getChildAt(i)).updatePercent(msg.getSendStatus());
					return;
				}
			}
			UploadProcessView uploadProcessView = new UploadProcessView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context,25),DisplayUtil.dip2px(context,25));
			params.addRule(RelativeLayout.LEFT_OF, whichView);

			if (msg.isImageMessage(context)) {
				params.setMargins(0, 0, 400, 0);
			}
			uploadProcessView.setLayoutParams(params);
			relativeLayout.addView(uploadProcessView);
			uploadProcessView.setMessage(msg);
			uploadProcessView.updatePercent(msg.getSendStatus());
			uploadProcessView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 上传失败时点击重新上传
					if (msg.getSendStatus() == -2) {
						// Send status -2 marks a failed upload; tapping the indicator then
						// restarts it through ChatActivity with 0.
						ChatActivity.getInstance().doUpload(msg,0);
					}
				}
			});

			// The indicator is added hidden; its percent and message are already set.
			uploadProcessView.setVisibility(View.GONE);
		}
	}

	public void onDestroy() {
		// The player is stopped and released; a later tap creates a new one.
		if (audioMediaPlayer != null) {
			audioMediaPlayer.stop();
			audioMediaPlayer.reset();
			audioMediaPlayer.release();
			audioMediaPlayer = null;
		}
	}

	/**
	 * 根据图片地址把远程的图片下载保存为本地文件
	 *
	 * @param url
	 *            远程图片的地址
	 * @return 保存远程图片的本地文件
	 */
	public File getHttpBitmap(String url) {
		// Connects with a 6-second connect timeout and copies the response into a new image file
		// from FileUtil. It returns null when the failure comes before the file is created, and
		// otherwise the file object, which inputStreamToFile may already have deleted; the picture
		// thread checks both cases.
		File bitmap = null;
		InputStream is = null;
		try {
			URL myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			conn.setDoInput(true); // 打开输入流
			conn.setUseCaches(false); // 防止使用缓存
			conn.connect();
			is = conn.getInputStream();  // 获取输入流
			bitmap = FileUtil.getNewImage(context);
			inputStreamToFile(is, bitmap);
			is.close();// 关闭流
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	// 输入流转文件
	public void inputStreamToFile(InputStream inputStream, File file) {
		OutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1. On any failure the partial file is
			// deleted, so the caller's exists() check fails and nothing is displayed.
			byte[] buffer = new byte[8192];
			int iReadLen;
			while ((iReadLen = inputStream.read(buffer, 0, buffer.length)) != -1) {
				fileOutputStream.write(buffer, 0, iReadLen);
			}
			fileOutputStream.close();
			inputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			file.delete();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
