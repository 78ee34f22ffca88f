/*
 * Shows a pull-to-refresh, paged feed of Dynamic posts under a header for the current user, and
 * lets the user praise, comment on and share each post. initData starts a thread that runs
 * loadMiniPage, which fills the header, shows stored posts, then sends a page-1 query to the bound
 * service. Query and user-info results come back through handleRequestFromService into
 * miniPageLoaded and updateUserInfo. Every list change is written to listDataCache and handed to
 * mHandler through notifyDataUpdate; the handler copies it into listData, which is the only list
 * the adapter reads. Praise and comment taps change the shown Dynamic objects in place, store the
 * new comment locally and send a request to the service.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.MiniPageComment;
import com.smarthome.data.bean.PageQuery;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.bean.User;
import com.smarthome.data.result.JsonQueryResult;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.ImageFillUtil;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.SharePopupWindow;
import com.smarthome.widget.listview.MXListView;

import java.util.ArrayList;
import java.util.List;

public final class MicroWebActivity extends BaseActivity implements OnClickListener {

	private static MicroWebActivity mInstance;
	private Context context;

	private View rootLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout backLayout;
	private TextView backText;
	private TextView title;
	private ImageView addMicroWeb;

	/**
	 * Message codes for mHandler: 100 copies the cache into the adapter list and stops the refresh
	 * spinners, 101 fills the header from a User in msg.obj.
	 */
	public final int notifyDataSetChanged = 100;
	public final int updateUserInfo = 101;

	// ListView列表设置
	private MXListView listlayout;
	private ListView list;
	private View headView;
	private MicroWebPageAdapter myAdapter;

	private ImageView head_user_photo;// 用户头像
	private RelativeLayout head_user_photo_layout;// 用户头像
	private TextView head_nice_name;// 昵称
	private TextView head_sign;
	private ImageView thumb_img;// 用户相册封面

	/**
	 * Working list, written by loadMiniPage and miniPageLoaded; its contents reach the screen only
	 * when the handler copies them into listData.
	 */
	private List<Dynamic> listDataCache = new ArrayList<Dynamic>();
	/**
	 * Adapter-backed list, changed only inside mHandler while holding the activity lock. It holds
	 * the same Dynamic objects as the cache, so in-place edits to a post show up in both.
	 */
	private List<Dynamic> listData = new ArrayList<Dynamic>();
	/**
	 * Last page number the server returned with rows; load-more asks for the page after it.
	 */
	private int pageIndex = 1;
	private final int pageSize = 20;

	/**
	 * Each popup field is set back to null by its dismiss listener, so a non-null value means that
	 * popup is still up.
	 */
	private PopupWindow praise_comment_share_popwindow; // 点赞,评论,分享
	private PopupWindow comment_popwindow; // 点击评论
	private SharePopupWindow sharePopupWindow = null;// 分享窗口

	@Override
	protected void initView() {

	}

	@Override
	protected void doBind() {
		// Page queries, praises and comments all reach XIm99Service through sendEvent once it is
		// bound.
		doBindService(XIm99Service.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// In landscape, the window is set to resize when the soft keyboard opens.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_microweb);
		context = this;
		rootLayout = (View) findViewById(R.id.micro_web_root_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.micro_web_header_layout);
		backLayout = (RelativeLayout) headerLayout
				.findViewById(R.id.common_header_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		backText = (TextView) findViewById(R.id.common_header_back_layout_tv);
		backText.setText("返回");
		backLayout.setOnClickListener(this);
		title = (TextView) headerLayout
				.findViewById(R.id.common_header_title_tv);
		title.setText("动态");
		title.setOnClickListener(this);
		addMicroWeb = (ImageView) headerLayout
				.findViewById(R.id.common_header_extra_iv);
		addMicroWeb.setVisibility(View.VISIBLE);
		addMicroWeb.setImageResource(R.drawable.title_button_camera);
		addMicroWeb.setOnClickListener(this);

		// ListView列表设置
		listlayout = (MXListView) findViewById(R.id.list_layout);
		list = listlayout.getListview();
		// Pull-down calls RefreshData (page 1) and pull-up calls LoadMoreData (next page); both
		// wait for the service reply to stop their spinners.
		listlayout.setPullRefreshEnable(true);
		listlayout.setPullLoadEnable(true);
		listlayout.setXListViewListener(new MXListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				RefreshData();// 刷新数据
			}

			@Override
			public void onLoadMore() {
				LoadMoreData();// 加载更多数据
			}
		});
		// The user header is added before setAdapter; getView positions stay relative to listData
		// and do not count it.
		list.addHeaderView(getHeadView());
		myAdapter = new MicroWebPageAdapter();
		list.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();

		// Runs after the adapter is attached, so the first notify message has a list to fill.
		initData();

	}

	@Override
	public void send(Context context, int subMsgType, Object message) {
		// Sent through sendEvent, which keeps it until the service is bound.
		if (message != null)
			sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, message);
	}

	@Override
	public void handleRequestFromService(Message msg, int reqType) {
		// Other request types are ignored; a result with a null resultValue changes nothing.
		switch (reqType) {
		case XEyeConstants.MSG_H2U_CMD_MINI_PAGE_QUERY_RESULT: // 65564 mini pages
			ResultValuePair pageResult = (ResultValuePair) msg.obj;
			if (pageResult.resultValue != null) {
				JsonQueryResult query = (JsonQueryResult) pageResult.resultValue;
				miniPageLoaded(query.json, query.userId);
			}
			break;
		case XEyeConstants.MSG_H2U_CMD_LOAD_SIMPLE_USER_INFO_RESULT: // 65570 user info
			ResultValuePair userResult = (ResultValuePair) msg.obj;
			if (userResult.resultValue != null) {
				updateUserInfo((User) userResult.resultValue);
			}
			break;
		}
	}

	@Override
	protected void doStackRelated() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		// A plain thread is used so the storage reads in loadMiniPage stay off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				loadMiniPage();
			}
		}).start();
	}

	// 异步加载下一页，每页20条
	private synchronized void LoadMoreData() {
		// The next page is asked for; the page index moves to it once it comes back with rows
		// (miniPageLoaded).
		queryMiniPage(pageIndex + 1, pageSize);
	}

	/**
	 * 刷新当前卡片page index
	 */
	private void RefreshData() {
		// Resetting to page 1 makes miniPageLoaded replace the cache instead of appending to it.
		pageIndex = 1;
		queryMiniPage(pageIndex, pageSize);
	}

	// 创建用户播报列表预置头部视图
	// 头像、背景图、描述信息
	public View getHeadView() {
		// Inflated without a parent; the ListView sizes it once it is added as a header.
		headView = LayoutInflater.from(context).inflate(
				R.layout.fragment_microweb_headview, null);
		head_user_photo = (ImageView) headView
				.findViewById(R.id.head_user_photo);
		head_user_photo_layout = (RelativeLayout) headView
				.findViewById(R.id.head_user_photo_layout);
		head_nice_name = (TextView) headView.findViewById(R.id.head_nice_name);
		head_sign = (TextView) headView.findViewById(R.id.head_sign);
		thumb_img = (ImageView) headView.findViewById(R.id.head_user_thumb);
		// Tapping the cover image opens an options dialog; tapping the avatar opens the current
		// user's own PersonalDynamicActivity.
		thumb_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeUserThumb();
			}
		});
		head_user_photo_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonalDynamicActivity.class);
				intent.putExtra("userId", SystemProperty.currentUserId());
				context.startActivity(intent);
			}
		});
		return headView;
	}

	public void changeUserThumb() {
		if (context == null)
			return;
		new CustomDialog.Builder(context).setTitle(R.string.options)
				.setItems(R.array.optionChangeUser, new CustomDialog.Builder.OnItemClickListener() {
					@Override
					public void onItemClick(int which) {
						// Only option 0 acts: it opens PictureSelectActivity1 with the screen
						// width, aspectY 0.7 and face detection and userPhoto both false. Any
						// other choice just closes the dialog.
						switch (which) {
						case 0:
							Intent intent = new Intent(context,
									PictureSelectActivity1.class);
							int width = DisplayUtil
									.getScreenWidth(MicroWebActivity.this.context);
							intent.putExtra("width", width);
							intent.putExtra("faceDetection", false);
							intent.putExtra("aspectY", 0.7f);
							intent.putExtra("userPhoto", false);
							context.startActivity(intent);
							break;
						default:
							break;
						}
					}
				}).setCancelable(true).create().show();
	}

	public void updateUserInfo(User user) {
		// Routed through mHandler so the header views are set on the main thread, even when this
		// is called from the loader thread.
		notifyDataUpdate(updateUserInfo, user);
	}

	public void getUserInfo() {
		String uId = SystemProperty.currentUserId();
		User user = com.smarthome.data.storage.UserStorage.getUser(uId);
		// A stored user fills the header at once; otherwise the service is asked, and its reply
		// comes back as a user-info result to updateUserInfo.
		if (user == null) {
			send(context, XEyeConstants.MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO, uId);
		} else
			updateUserInfo(user);
	}

	// load user minipage data for each minipage item
	public void loadMiniPage() {
		// Order matters: header first, then stored posts shown at once as a placeholder, then the
		// page-1 request whose reply replaces them.
		getUserInfo();

		List<Dynamic> list = com.smarthome.data.storage.DynamicStorage
				.loadMiniWebPage();
		// Same lock as the handler's copy, so the cache is never cleared while it is being copied.
		synchronized (MicroWebActivity.this) {
			listDataCache.clear();
			listDataCache.addAll(list);
		}
		notifyDataUpdate(notifyDataSetChanged, null);

		pageIndex = 1;
		queryMiniPage(pageIndex, pageSize);
	}

	/**
	 * Merges one page of server JSON into the cache. Null or empty JSON, and any exception, return
	 * without sending a notify message.
	 */
	public void miniPageLoaded(String json, String userId) {
		try {
			if (null == json || "".equals(json))
				return;

			MiniPageJson miniPage = GsonHelper.fromJson(json,
					MiniPageJson.class);
			if (null != miniPage) {
				// A page with no rows leaves the cache and pageIndex unchanged. The notify below
				// still runs, which stops the pull spinners.
				if (null != miniPage.data && miniPage.data.size() != 0) {
					// Example: after page 1 with 20 rows, load-more sends index 2; a reply with
					// current=2 and 20 rows appends to make 40 and sets pageIndex to 2.
					pageIndex = miniPage.current;
					// 刷新分页
					if (miniPage.current == 1) {
						listDataCache.clear();
						listDataCache.addAll(miniPage.data);
					} else {
						listDataCache.addAll(miniPage.data);
					}

					// 处理listview中1position是赞同暂时方式，实际应只有一个赞
					for (com.smarthome.data.bean.Dynamic item : listDataCache) {
						if (item.getComment() != null) {
							List<com.smarthome.data.bean.Dynamic.Comment> tempcomments = new ArrayList<com.smarthome.data.bean.Dynamic.Comment>();
							String nicknames = "";
							String userids = "";
							for (com.smarthome.data.bean.Dynamic.Comment comment : item
									.getComment()) {
								if (comment.getType() == 0) {
									tempcomments.add(comment);
									if (userids.equals("")) {
										userids = comment.getUserId();
										nicknames = comment.getUserName();
									} else {
										userids += ","
												+ comment.getUserId();
										nicknames += ","
												+ comment.getUserName();
									}
								}
							}
							// removeAll matches by equals; the survivors are then copied so the
							// list can be rebuilt with the merged praise first.
							item.getComment().removeAll(tempcomments);
							tempcomments.clear();
							tempcomments.addAll(item.getComment());
							// A post with no praises keeps its comment list unchanged.
							if (!nicknames.equals("")) {
								com.smarthome.data.bean.Dynamic.Comment tempcomment = new com.smarthome.data.bean.Dynamic.Comment();
								tempcomment.setId(item.getId());
								tempcomment.setUserId(userids);
								tempcomment.setUserName(nicknames);
								tempcomment.setType(0);
								tempcomment.setNote(null);
								item.getComment().clear();
								item.getComment().add(tempcomment);
								item.getComment().addAll(tempcomments);
							}
						}
					}
				}
			}

			notifyDataUpdate(notifyDataSetChanged, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget request; the reply arrives later as a mini-page query result carrying the
	 * JSON and a user id.
	 */
	public void queryMiniPage(int index, int size) {
		PageQuery pageQuery = new PageQuery(index, size);
		sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_MINI_PAGE_QUERY, pageQuery);
	}

	/**
	 * Gson target for a page reply; current decides between replacing and appending, and data
	 * holds the rows.
	 */
	public class MiniPageJson {
		public String total = null;
		public String size = null;
		public int current;
		public List<Dynamic> data;

		public MiniPageJson() {
		}
	};

	@Override
	public void onClick(View v) {
		// Back closes the activity; the camera icon opens CreateDynamicActivity. Other clicked ids
		// do nothing.
		switch (v.getId()) {
		case R.id.common_header_back_layout:
			finish();
			break;
		case R.id.common_header_extra_iv:
			Intent createMomentIntent = new Intent(this,
					CreateDynamicActivity.class);
			startActivity(createMomentIntent);
			break;
		}
	}

	// miniweb list 适配器
	public class MicroWebPageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives zero rows, so only the header is shown.
			return listData != null && listData.size() > 0 ? listData.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			final com.smarthome.data.bean.Dynamic miniWebPage = listData
					.get(position);
			// Row views are looked up once and kept in a ViewHolder tag; recycled rows reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_list_dynamic, parent, false);
				viewHolder.portrait = (ImageView) convertView
						.findViewById(R.id.item_dynamic_portrait_iv);
				viewHolder.username = (TextView) convertView
						.findViewById(R.id.item_dynamic_username_tv);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.item_dynamic_title_tv);
				viewHolder.weblLayout = (LinearLayout) convertView
						.findViewById(R.id.item_dynamic_description_layout);
				viewHolder.thumbnail = (ImageView) convertView
						.findViewById(R.id.item_dynamic_thumbnail_iv);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.item_dynamic_description_tv);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.item_dynamic_time_tv);
				viewHolder.option = (ImageView) convertView
						.findViewById(R.id.item_dynamic_option_iv);
				viewHolder.socailLayout = (LinearLayout) convertView
						.findViewById(R.id.item_dynamic_list_layout);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			// Listeners are rebuilt on every bind so a recycled row acts on the post now at this
			// position. MOnClickListener then branches on the clicked view's id.
			viewHolder.option
					.setOnClickListener(new MOnClickListener(listData
							.get(position)));
			viewHolder.weblLayout
					.setOnClickListener(new MOnClickListener(listData
							.get(position)));
			viewHolder.portrait
					.setOnClickListener(new MOnClickListener(listData
							.get(position)));
			viewHolder.username
					.setOnClickListener(new MOnClickListener(listData
							.get(position)));
			ImageFillUtil.setPicassoImage(context, viewHolder.portrait,
					miniWebPage.getUserPhoto(), 2, 5, 0);
			viewHolder.username.setText(miniWebPage.getUserName());
			// getDesc() is trimmed before display; getTime turns the creation time into a relative
			// label.
			viewHolder.title
					.setText(TextUtils.isEmpty(miniWebPage.getDesc().trim()) ? ""
							: miniWebPage.getDesc().trim());
			ImageFillUtil.setPicassoImage(context, viewHolder.thumbnail,
					miniWebPage.getThumb(), 2, 5, 0);
			viewHolder.description.setText(miniWebPage.getTitle());
			viewHolder.time
					.setText(getTime(miniWebPage.getCreateTime().longValue()));
			// A recycled row still holds the previous post's comment rows, so they are cleared
			// before the new ones are added.
			viewHolder.socailLayout.removeAllViews();
			if (miniWebPage.getComment() != null
					&& miniWebPage.getComment().size() > 0) {
				initCommentListView(viewHolder.socailLayout, miniWebPage);
			}
			return convertView;
		}

		/**
		 * Small focusable 140×30 dp popup with praise, comment and share. It is anchored to the
		 * option icon with x offset -(anchor height + popup width) and y offset -anchor height,
		 * which shifts it left of the icon and raises it to the icon's row.
		 */
		private void showCommentPopupWindow(View clickView,
				final com.smarthome.data.bean.Dynamic miniWebPage) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.micro_popupwindow_praise_comment_share, null);
			TextView praise = (TextView) contentView
					.findViewById(R.id.popupwindow_praise);
			TextView comment = (TextView) contentView
					.findViewById(R.id.popupwindow_comment);
			TextView share = (TextView) contentView
					.findViewById(R.id.popupwindow_share);
			praise.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					praise(miniWebPage);
				}
			});
			comment.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					commentPanle(miniWebPage);
				}
			});
			share.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					share(miniWebPage);
				}
			});
			int width = DisplayUtil.dip2px(context, 140);
			int height = DisplayUtil.dip2px(context, 30);
			praise_comment_share_popwindow = new PopupWindow(contentView,
					width, height, true);

			praise_comment_share_popwindow.setTouchable(true);
			praise_comment_share_popwindow
					.setTouchInterceptor(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							// Returning false lets every touch go through to the popup's own
							// views.
							return false;
						}
					});
			praise_comment_share_popwindow
					.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							// Cleared so praise, comment and share know there is no open menu to
							// dismiss.
							praise_comment_share_popwindow = null;
						}
					});
			praise_comment_share_popwindow.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.transparent));
			praise_comment_share_popwindow.showAsDropDown(clickView,
					-(clickView.getHeight() + width), -clickView.getHeight());
		}

		// 弹出popupwidow 分享
		public void share(final com.smarthome.data.bean.Dynamic miniWebPage) {
			if (context == null)
				return;
			if (miniWebPage == null)
				return;
			// Closes the action menu before the share sheet opens over rootLayout.
			if (praise_comment_share_popwindow != null)
				praise_comment_share_popwindow.dismiss();
			SharePopupSupport sharePopupSupport = new SharePopupSupport() {
				public Activity getParentContext() {
					return (Activity) context;
				}

				public String getWebUrl() {
					// A blank or null URL or title is replaced by two spaces.
					return miniWebPage.getUrl() == null
							|| "".equals(miniWebPage.getUrl().trim()) ? "  "
							: miniWebPage.getUrl();
				}

				public String getWebTitle() {
					return miniWebPage.getTitle() == null
							|| "".equals(miniWebPage.getTitle().trim()) ? "  "
							: miniWebPage.getTitle();
				}
			};
			sharePopupWindow = new SharePopupWindow(context, rootLayout,
					sharePopupSupport);
			// A new SharePopupWindow is built on each call, and the sheet is shown at the bottom
			// of the root layout.
			if (sharePopupWindow.isShowing()) {
				sharePopupWindow.dismiss();
			} else {
				sharePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0,
						0);
				sharePopupWindow.update();
			}

		}

		// 赞同
		// 赞同的userid暂且用户userid1,userid2的方式
		// 赞同的用户名暂且用nick_name,nick_name1,的方式
		public void praise(com.smarthome.data.bean.Dynamic miniWebPage) {
			// Adds the current user's praise to a post unless it is already there. The check
			// splits each type-0 entry's ids on commas. Example: ids "u1, u2" and current "u2" →
			// trimmed match → return, nothing stored or sent. An exception while checking an entry
			// skips only that entry.
			if (praise_comment_share_popwindow != null)
				praise_comment_share_popwindow.dismiss();
			if (miniWebPage == null)
				return;

			com.smarthome.data.bean.Dynamic.Comment comment = new com.smarthome.data.bean.Dynamic.Comment();
			comment.setId(miniWebPage.getId());
			comment.setCreateTime(System.currentTimeMillis());
			comment.setUserName(SystemProperty.getProperty(
					"account_nick_name", ""));
			comment.setUserId(SystemProperty.currentUserId());
			comment.setType(0);
			comment.setNote(null);
			ArrayList<com.smarthome.data.bean.Dynamic.Comment> comments = miniWebPage
					.getComment();
			if (null != comments) {
				for (com.smarthome.data.bean.Dynamic.Comment temp : comments) {
					try {
						if (temp.getType() == 0) {
							// 已赞同的userid以逗号分隔，逐个比较
							for (String praisedId : temp.getUserId().trim()
									.split(",")) {
								if (praisedId.trim().equals(
										SystemProperty.currentUserId().trim()))
									return;
							}
						}
					} catch (Exception e) {
					}
				}// for
			}

			// Keeps the rule that a post has at most one praise entry, at index 0, which
			// initCommentListView relies on. With no list, one is created; if the first entry is a
			// praise, the name and id are appended with commas; otherwise the new praise is put in
			// front; an empty list just gets it added.
			if (comments == null) {
				comments = new ArrayList<com.smarthome.data.bean.Dynamic.Comment>();
				miniWebPage.setComment(comments);
				comments.add(comment);
			} else {
				if (comments.size() > 0) {
					if (comments.get(0).getType() == 0) {
						comments.get(0).setUserName(
								comments.get(0).getUserName() + ","
										+ comment.getUserName());
						comments.get(0).setUserId(
								comments.get(0).getUserId() + ","
										+ comment.getUserId());
					} else {
						ArrayList<com.smarthome.data.bean.Dynamic.Comment> tempcomments = new ArrayList<com.smarthome.data.bean.Dynamic.Comment>();
						tempcomments.addAll(comments);
						comments.clear();
						comments.add(comment);
						comments.addAll(tempcomments);
					}
				} else {
					comments.add(comment);
				}
			}
			// The post object is shared with listData, so redrawing the adapter is enough and no
			// copy from the cache is needed.
			notifyDataSetChanged();
			// The separate single-user comment is stored, not the merged entry; the service is
			// then sent only the post id.
			com.smarthome.data.storage.DynamicStorage.insertComment(comment);
			send(context, XEyeConstants.MSG_S2H_CMD_MINI_PAGE_PRAISE, miniWebPage.getId());
		}

		/**
		 * Full-width, 40 dp input bar at the bottom of the root layout. It is focusable and needs
		 * the input method, so the keyboard opens with it and the window resizes.
		 */
		private void commentPanle(
				final com.smarthome.data.bean.Dynamic miniWebPage) {
			if (praise_comment_share_popwindow != null)
				praise_comment_share_popwindow.dismiss();
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.micro_popupwindow_comment, null);
			LinearLayout layout = (LinearLayout) contentView
					.findViewById(R.id.comment_layout);
			final EditText comment_input = (EditText) contentView
					.findViewById(R.id.comment_input);
			TextView comment_send = (TextView) contentView
					.findViewById(R.id.comment_send);
			comment_send.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Blank or whitespace-only input is ignored and the bar stays open.
						if (comment_input.getText().toString().trim()
								.equals("")) {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					comment(miniWebPage, comment_input.getText().toString());
					comment_popwindow.dismiss();
					comment_popwindow = null;
				}
			});
			int height = DisplayUtil.dip2px(context, 40);
			comment_popwindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, height, true);
			comment_popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			comment_popwindow.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			comment_popwindow.setTouchable(true);
			comment_popwindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			comment_popwindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					comment_popwindow = null;
				}
			});
			comment_popwindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent));
			if (rootLayout != null)
				comment_popwindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0,
						0);
		}

		// 评论
		public void comment(com.smarthome.data.bean.Dynamic miniWebPage,
				String note) {
			if (praise_comment_share_popwindow != null)
				praise_comment_share_popwindow.dismiss();
			if (miniWebPage == null)
				return;
			com.smarthome.data.bean.Dynamic.Comment comment = new com.smarthome.data.bean.Dynamic.Comment();
			comment.setId(miniWebPage.getId());
			comment.setCreateTime(System.currentTimeMillis());
			comment.setUserName(SystemProperty.getProperty(
					"account_nick_name", ""));
			comment.setUserId(SystemProperty.currentUserId());
			comment.setType(1);
			comment.setNote(note);
			ArrayList<com.smarthome.data.bean.Dynamic.Comment> comments = miniWebPage
					.getComment();
			if (comments == null) {
				comments = new ArrayList<com.smarthome.data.bean.Dynamic.Comment>();
				miniWebPage.setComment(comments);
				comments.add(comment);
			} else {
				comments.add(comment);
			}
			notifyDataSetChanged();
			com.smarthome.data.storage.DynamicStorage.insertComment(comment);
			send(context, XEyeConstants.MSG_S2H_CMD_MINI_PAGE_COMMENT, new MiniPageComment(
					miniWebPage.getId(), note));
		}

		// 新建item listview子项动态生成
		public void initCommentListView(ViewGroup listView,
				com.smarthome.data.bean.Dynamic miniWebPage) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			for (int i = 0; i < miniWebPage.getComment().size(); i++) {

				com.smarthome.data.bean.Dynamic.Comment tiem = miniWebPage
						.getComment().get(i);
				View convertView = layoutInflater.inflate(
						R.layout.fragment_microweb_comment_item, null);
				ImageView comment_praise = (ImageView) convertView
						.findViewById(R.id.comment_praise);
				TextView comment_username = (TextView) convertView
						.findViewById(R.id.comment_username);
				TextView comment_notte = (TextView) convertView
						.findViewById(R.id.comment_notte);
				if (i == 0 && tiem.getType() == 0) {
					comment_praise.setVisibility(View.VISIBLE);
					comment_notte.setVisibility(View.GONE);
					comment_username.setText(tiem.getUserName());
					comment_notte.setText("");
				} else {
					comment_praise.setVisibility(View.GONE);
					comment_notte.setVisibility(View.VISIBLE);
					comment_username.setText(tiem.getUserName() + ":");
					comment_notte.setText(tiem.getNote());
				}
				listView.addView(convertView);
			}
		}

		/**
		 * Whole minutes since the given epoch-millisecond time, cut into ranges with 30-day months
		 * and 365-day years. Examples: 90 → "1小时前", 4320 → "3天前", 50000 → "1月前". A time in the
		 * future gives a negative minute count, which falls into the first branch.
		 */
		public String getTime(long time) {
			long currenttime = System.currentTimeMillis();
			long m = (currenttime - time) / (1000 * 60);
			if (m < 60) {
				return m + "分钟前";
			} else if (m < 24 * 60) {
				return (m / 60) + "小时前";
			} else if (m < 24 * 60 * 30) {
				return (m / (24 * 60)) + "天前";
			} else if (m < 24 * 60 * 365) {
				return (m / (24 * 60 * 30)) + "月前";
			} else {
				return (m / (24 * 60 * 365)) + "年前";
			}
		}

		public class ViewHolder {
			ImageView portrait;
			TextView username;
			TextView title;
			LinearLayout weblLayout;
			ImageView thumbnail;
			TextView description;
			TextView time;
			ImageView option;
			LinearLayout socailLayout;
		}

		/**
		 * Holds the post bound in getView, so a tap acts on that post and not on whatever the row
		 * shows later.
		 */
		public class MOnClickListener implements OnClickListener {
			public com.smarthome.data.bean.Dynamic miniWebPage;

			public MOnClickListener(com.smarthome.data.bean.Dynamic miniWebPage) {
				this.miniWebPage = miniWebPage;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_dynamic_description_layout:
					if (miniWebPage != null) {
						String weblink = miniWebPage.getUrl();
						// Only a non-blank URL opens DynamicDetailActivity.
						if (null != weblink && !"".equals(weblink.trim())) {
							Intent intent = new Intent(MicroWebActivity.this,
									DynamicDetailActivity.class);
							intent.putExtra("weblink", weblink);
							MicroWebActivity.this.startActivity(intent);
						}
					}
					break;
				// The avatar opens the poster's PersonalDynamicActivity, using that post's user
				// id.
				case R.id.item_dynamic_portrait_iv:
					if (context == null)
						return;
					if (miniWebPage == null)
						return;
					Intent intent = new Intent(context,
							PersonalDynamicActivity.class);
					intent.putExtra("userId", miniWebPage.getUserId());
					context.startActivity(intent);
					break;
				case R.id.item_dynamic_option_iv:
					// The clicked option icon is passed as the anchor for the action popup.
					if (miniWebPage != null)
						showCommentPopupWindow(v, miniWebPage);
					break;
				}
			}
		}
	}

	/**
	 * Safe to call from any thread: mHandler is built during activity construction on the main
	 * thread, so handleMessage runs there.
	 */
	private void notifyDataUpdate(int what, Object obj) {

		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case notifyDataSetChanged:
				// A null context makes the handler skip the copy and the spinner reset.
				if (null == context)
					return;
				synchronized (MicroWebActivity.this) {
					// Both spinners are stopped on every list update, whether it came from
					// refresh, load-more or the stored data.
					listlayout.stopRefresh();
					listlayout.stopLoadMore();
					if (myAdapter != null) {
						listData.clear();
						listData.addAll(listDataCache);
						myAdapter.notifyDataSetChanged();
					}
				}
				break;
			case updateUserInfo:
				if (msg.obj != null) {
					final User user = (User) msg.obj;
					// Already on the main thread here, so runOnUiThread runs this block at once.
					runOnUiThread(new Runnable() {
						public void run() {
							head_nice_name.setText(user.nickName);
							head_sign.setText(user.sign);
							ImageFillUtil.setPicassoImage(context,
									head_user_photo, user.photo, 2, 5, 0);
							ImageFillUtil.setPicassoImage(context, thumb_img,
									user.thumb, 0, 0, 0);
						}
					});
				}
				break;
			}
		}

	};

}
