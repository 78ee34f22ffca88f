/*
 * Shows a contacts screen with two modes: colleagues grouped by department in an expandable list,
 * and promoters in a paged pull-to-refresh list, plus a search mode that filters either set.
 * loadData asks MainActivity to fetch users, statuses and promoters. setUsers, setPromoters and
 * updateUsersStatus read storage into the shown lists and their full caches, then post a message
 * to mHandler, which sorts and redraws on the handler's thread. promoterSelected picks the visible
 * list, the set that search reads, and the chat type opened on a click (5 for promoters, 2 for
 * colleagues).
 */
package com.smarthome.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.adapter.AssistantAdapter;
import com.smarthome.adapter.ColleagueAdapter;
import com.smarthome.adapter.ColleagueSearchListAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;
import com.smarthome.data.bean.UserStatus;
import com.smarthome.data.result.ContactResult;
import com.smarthome.data.result.UserStatusResult;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.DepartmentStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.util.CompareDepartment;
import com.smarthome.util.CompareUser;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.LogUtil;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.widget.RefreshableView;
import com.smarthome.widget.xlistview.IXListViewLoadMore;
import com.smarthome.widget.xlistview.IXListViewRefreshListener;
import com.smarthome.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/***
 * 同事界面获取层
 */
public class ColleagueFragment extends Fragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener {
	protected static final String TAG = "ColleagueFragment";
	// Fragment对象
	private static ColleagueFragment mInstance;
	private RelativeLayout searchLayout;
	private LinearLayout editorLayout;
	private EditText searchInput;
	private TextView clearSearch;

    //同事界面
	private View rootView;
	private RefreshableView refreshableView;
	private ExpandableListView expandableListView;
	private ListView mSearchListView;
	private ColleagueAdapter colleagueAdapter;
	private ColleagueSearchListAdapter mSearchAdapter;
	private String currentUserId;
	private List<Department> departmentList;
	private List<User> userList;
	/**
	 * mUsers is the data bound to colleagueAdapter; mUsersCache is a parallel copy filled in the
	 * same step, and search reads from it.
	 */
	private ContactResult mUsers = new ContactResult();
	private ContactResult mUsersCache = new ContactResult();
	/**
	 * Scratch copy of the latest online-status list, refilled on each updateUsersStatus call.
	 */
	private List<UserStatus> usersState = new ArrayList<>();

    /*
    推广员界面

     */
	private XListView promoterListView;
	private AssistantAdapter promoterListAdapter;
	private List<User> promoterList = new ArrayList<>();
	/**
	 * promoterListCache holds every loaded promoter; promoterList holds only the pages shown so
	 * far and is what promoterListAdapter displays.
	 */
	private List<User> promoterListCache = new ArrayList<>();
	private boolean promoterSelected = false;
	private String promoterPrefix;
	/**
	 * Page size for promoter paging; promoterPageIndex counts how many pages of the cache are
	 * already in promoterList.
	 */
	private int promoterLoadStep = 20;
	private int promoterPageIndex = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * messages posted from loader threads are handled there and adapter updates happen on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_SUCCESSFULLY:
                //收到同事的消息时调用，也就是收到同事列表的相关资料时刷新
				// 先对department及user的顺序调整后再刷新
				CompareDepartment comparator = new CompareDepartment();
				// Sorting happens here, after loadColleague has filled the lists, so the adapter
				// always redraws from sorted data.
				Collections.sort(mUsers.dept, comparator);
				CompareUser comparatorUser = new CompareUser();
				Collections.sort(mUsers.user, comparatorUser);
				refreshableView.finishRefreshing();
				// Collapsing and re-expanding each open group makes its child rows rebuild from
				// the new data; an exception on one group is logged and the loop moves on to the
				// rest.
				for(int i=0;i<mUsers.dept.size();i++){	
					try {
						if (expandableListView != null
								&& expandableListView.isGroupExpanded(i)) { 
							expandableListView.collapseGroup(i);
							expandableListView.expandGroup(i);
						}
					} catch (Exception e) {
						LogUtil.e("expandGroup crash"
								+ e.toString());
					}
				}
				if (colleagueAdapter != null)
					colleagueAdapter.notifyDataSetChanged();
				break;
			// The empty case redraws the same way but skips sorting, because loadColleague has
			// already cleared both lists.
			case XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_CLEAN:
				refreshableView.finishRefreshing();
				for(int i=0;i<mUsers.dept.size();i++){	
					try {
						if (expandableListView != null
								&& expandableListView.isGroupExpanded(i)) {
							expandableListView.collapseGroup(i);
							expandableListView.expandGroup(i);
						}
					} catch (Exception e) {
						LogUtil.e("expandGroup crash"
								+ e.toString());
					}
				}
				if (colleagueAdapter != null)
					colleagueAdapter.notifyDataSetChanged();
				break;
            // Both promoter outcomes end the load-more and pull-refresh indicators; stopRefresh
            // gets a "MM-dd HH:mm" stamp of the current time.
            case XEyeConstants.MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_SUCCESSFULLY:
            case XEyeConstants.MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_CLEAN:
                promoterListView.stopLoadMore();
                promoterListView.stopRefresh(getCurrentTime());
                if (promoterListAdapter != null)
                    promoterListAdapter.notifyDataSetChanged();
                break;
			default:
				break;
			}
		};
	};

	public ColleagueFragment() {
		// Each construction overwrites the static mInstance, so getInstance returns the most
		// recently created fragment.
		mInstance = this;
	}

	// 单例模式，返回fragment实例
	public static ColleagueFragment getInstance() {
		if (mInstance == null) {
			mInstance = new ColleagueFragment();
		}
		return mInstance;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the mode flag is saved; list contents are reloaded through loadData instead.
		outState.putBoolean("promoterSelected", promoterSelected);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			promoterSelected = savedInstanceState.getBoolean("promoterSelected");
		}
	}

	// 返回View的话，需要通过mInstance.getView()获取View对象
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the stored instance already has a view, that view is detached from its old parent and
		// reused rather than inflated again.
		if (mInstance != null) {
			rootView = mInstance.getView();
		}
		if (rootView != null) {
			LogUtil.d("colleague onCreateView not load again");
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_colleague, container, false);
		}
		// Prefix passed to getPromoterLabel to build the display name of promoter chats.
		promoterPrefix = getString(R.string.promoter);
		currentUserId = SystemProperty.getProperty("account_login_id", null);

		// 获取searchLayout的Layout组件
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.colleague_search_layout);
		searchLayout.setOnClickListener(this);

		editorLayout = (LinearLayout) rootView.findViewById(R.id.colleague_search_editor_layout);
		searchInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
		clearSearch = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);
		// The search editor starts hidden with no visible cursor; onTouch shows the cursor when
		// the field is pressed.
		editorLayout.setVisibility(View.GONE);
		clearSearch.setOnClickListener(this);
		searchInput.setOnTouchListener(this);
		searchInput.setOnEditorActionListener(this);
		searchInput.clearFocus();
		searchInput.setCursorVisible(false);
		searchInput.addTextChangedListener(this);

		mSearchListView = (ListView) rootView.findViewById(R.id.serach_listview);
		refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.list_message);
		// Pull-to-refresh on the colleague list only re-requests the user list; the result comes
		// back through setUsers.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				if (getActivity()!=null) {
					((MainActivity) getActivity()).send(getActivity(), XEyeConstants.MSG_S2H_CMD_GET_USER_LIST, "");
				}
			}
		}, 0);

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The clicked user is read through ColleagueSearchListAdapter.getInstance() rather
				// than mSearchAdapter.
				User user = (User) ColleagueSearchListAdapter.getInstance().getItem(position);
				String userId = user.userId;
				String userName = user.userName;
				LogUtil.d("userId is " + userId);
				LogUtil.d("userName is " + userName);
				intent.putExtra("msg_to", userId);
				// Promoter results open a type 5 chat titled with the prefixed label; colleague
				// results open a type 2 chat titled with the plain user name.
				intent.putExtra("msg_to_user_name", promoterSelected ? user.getPromoterLabel(promoterPrefix) : userName);
				intent.putExtra("msg_type", promoterSelected ? 5 : 2);
				intent.putExtra("msg_chat_id", "");
				startActivity(intent);
			}
		});
		
		// Order matters: setColleagueAdapter allocates the lists that loadColleague later clears
		// and fills, so it must run before initData starts any loading.
		setColleagueAdapter();
		initPromoteList();
		initData();
		return rootView;
	}

	/**
	 * loadData runs on a new background thread, so it does not block view creation.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
                loadData();
			}
		}).start();
	}

	/**
	 * 设置同事界面里点击条目的事件
	 * */
	private void setColleagueAdapter() {
		// Each view creation replaces the inner lists with empty ones, so earlier data is gone
		// until the next load fills them.
		if (mUsers != null && getActivity() != null) {
			mUsers.dept = new ArrayList<>();
			mUsers.user = new ArrayList<>();
			mUsersCache.dept = new ArrayList<>();
			mUsersCache.user = new ArrayList<>();
			colleagueAdapter = ColleagueAdapter.newInstance(
					getActivity(), mUsers);
			expandableListView.setAdapter(colleagueAdapter);
			colleagueAdapter.notifyDataSetChanged();
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(
						ExpandableListView parent, View v,
						int groupPosition, int childPosition,
						long id) {
					Intent i = new Intent(getActivity(), ChatActivity.class);
					// The child is looked up in the adapter's user map by group position, then by
					// child position within that group.
					User user = (User) ((List<?>) ColleagueAdapter.getInstance().getColleagueUserMap().get(groupPosition)).get(childPosition);
					String userId = user.userId;
					String userName = user.userName;
					LogUtil.d("userId is " + userId);
					LogUtil.d("userName is " + userName);
					// The current login id is compared case-insensitively; tapping your own entry
					// shows a toast instead of opening a chat.
					if (userId.equalsIgnoreCase(currentUserId)) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.cant_send_msg_to_myselft),
								Toast.LENGTH_LONG).show();
					} else {
						i.putExtra("msg_to", userId);
						i.putExtra("msg_to_user_name", userName);
						i.putExtra("msg_type", 2);
						i.putExtra("msg_chat_id", "");
						startActivity(i);
						// Resets the row background after a click so it does not stay highlighted.
						v.findViewById(R.id.colleague_list).setBackgroundColor(0xffffffff);
						v.findViewById(R.id.colleague_list).setBackgroundResource(R.drawable.colleague_list_selector);
					}
					// Returning false leaves the click unconsumed.
					return false;
				}
			});
		}
	}

	private String getCurrentTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		Date date = new Date();
		String nowTime = dateFormat.format(date);
		return nowTime;
	}

	/*
		初始化推广员列表
	 */
	private void initPromoteList() {
		promoterListAdapter = new AssistantAdapter(getActivity(), promoterList);
		promoterListView = (XListView) rootView.findViewById(R.id.list_promoter_layout);
		promoterListView.setAdapter(promoterListAdapter);
		promoterListView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				if (getActivity()!=null) {
					((MainActivity) getActivity()).send(getActivity(), XEyeConstants.MSG_S2H_CMD_GET_PROMOTER_LIST, "");
				}
			}
		});
		promoterListView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				loadMorePromoters();
			}
		});
		promoterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有头部视图，位置需减一
				position = (position > 0) ? position - 1 : position;
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				User user = (User) promoterListAdapter.getItem(position);
				String userId = user.userId;
				intent.putExtra("msg_to", userId);
				intent.putExtra("msg_to_user_name", user.getPromoterLabel(promoterPrefix));
				intent.putExtra("msg_type", 5);
				intent.putExtra("msg_chat_id", "");
				startActivity(intent);
			}
		});
		promoterListAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载更多推广员
	 */
	private void loadMorePromoters() {
		if (getActivity()!= null) {
			Message msg = new Message();
			// 如果推广员的总条数大于该页应显示的条数
			if (promoterListCache.size() > (promoterPageIndex) * promoterLoadStep) {
				// 如果推广员的总条数大于下一页应显示的条数
				if (promoterListCache.size() > (promoterPageIndex + 1) * promoterLoadStep) {
					promoterList.addAll(promoterListCache.subList(promoterPageIndex * promoterLoadStep,
							(promoterPageIndex + 1) * promoterLoadStep));
				}
				// 如果推广员的总条数不大于下一页应显示的条数
				else {
					promoterList.addAll(promoterListCache.subList(promoterPageIndex * promoterLoadStep,
							promoterListCache.size()));
				}
				promoterPageIndex++;
			}
			// The message is sent even when no page was added, so the load-more indicator still
			// stops.
			msg.what = XEyeConstants.MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_SUCCESSFULLY;
			mHandler.sendMessage(msg);
		}

	}

	/***
	 * 加载同事数据
	 */
	public void setUsers(Object obj) {
		loadColleague();
	}

	/**
	 * Colleagues are shown only if both users and departments are non-empty; otherwise all four
	 * lists stay cleared and the CLEAN message is posted.
	 */
	private void loadColleague() {
		if (getActivity()!=null) {
			List<Department> deptList = DepartmentStorage.getDepartment();
			List<User> userList = UserStorage.getUser();
			mUsers.user.clear();
			mUsers.dept.clear();
			mUsersCache.user.clear();
			mUsersCache.dept.clear();
			if (userList.size() > 0 && deptList.size() > 0) {
				// removeSelf edits the storage list in place, so the current user is missing from
				// both mUsers and mUsersCache.
				removeSelf(userList, currentUserId);
				mUsers.user.addAll(userList);
				mUsers.dept.addAll(deptList);
				mUsersCache.user.addAll(userList);
				mUsersCache.dept.addAll(deptList);
				notifyDataUpdate(XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_SUCCESSFULLY, null);
			} else {
				notifyDataUpdate(XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_CLEAN, null);
			}
		}
	}

	/**
	 * 加载推广员数据
	 */
	public void setPromoters(Object obj) {
		loadPromoters();
	}

	/**
	 * Loads the first page only: with 45 promoters, items 0..19 are shown and all 45 go to the
	 * cache; with fewer than 20 all are shown. promoterPageIndex is reset to 1 for the next
	 * load-more.
	 */
	private void loadPromoters() {
		if (getActivity() != null ) {
			List<User> userList = AssistanceStorage.getUser(SystemProperty.currentUserId());
			promoterList.clear();
			promoterListCache.clear();
			if (userList.size() > 0) {
				if (userList.size() >= promoterLoadStep) {
					promoterList.addAll(userList.subList(0, promoterLoadStep));
				} else {
					promoterList.addAll(userList);
				}
				promoterPageIndex = 1;
				promoterListCache.addAll(userList);
				notifyDataUpdate(XEyeConstants.MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_SUCCESSFULLY, null);
			} else {
				notifyDataUpdate(XEyeConstants.MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_CLEAN, null);
			}
		}
	}

	/**
	 * Wraps a type and payload in a Message so the handler runs the UI work; every call here
	 * passes a null payload.
	 */
	private void notifyDataUpdate(int type, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/** 更新同事用户状态 **/
	@SuppressWarnings("unchecked")
	public void updateUsersStatus(Object obj) {
		try {
			// Statuses are applied only once colleagues are loaded. A user takes a status when its
			// userId ends with the status entry's userId, and each status entry stops at its first
			// match. A payload of the wrong type throws inside the try and is only printed.
			if (mUsers.user.size() > 0) {
				usersState.clear();
				usersState.addAll(((UserStatusResult) obj).onlineList);
				for (int i = 0; i < usersState.size(); i++) {
					for (int j = 0; j < mUsers.user.size(); j++) {
						if (mUsers.user.get(j).userId.endsWith(usersState.get(i).userId)) {
							mUsers.user.get(j).status = usersState.get(i).status;
							break;
						}
					}
				}
				Message msg = new Message();
				msg.what = XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_SUCCESSFULLY;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// 去掉自己，因为不需要和自己聊天
	private List<User> removeSelf(List<User> users, String accountId) {
		// The break right after remove matters: continuing a for-each loop over a list just
		// modified would throw ConcurrentModificationException. Only the first matching entry is
		// removed.
		for (User one : users) {
			if (one.userId.equalsIgnoreCase(accountId)) {
				users.remove(one);
				break;
			}
		}
		return users;
	}

	// 进入界面时，加载同事信息和推广员信息
	public void loadData() {
		// Sends three requests: user list, user statuses and promoter list.
		if (getActivity()!=null) {
			((MainActivity) getActivity()).send(getActivity(), XEyeConstants.MSG_S2H_CMD_GET_USER_LIST, "");
			((MainActivity) getActivity()).send(getActivity(), XEyeConstants.MSG_S2H_CMD_GET_USES_TATUS, "");
			((MainActivity) getActivity()).send(getActivity(), XEyeConstants.MSG_S2H_CMD_GET_PROMOTER_LIST, "");
		}
	}

	/** 模式切换改变时同事页面的变化 **/
	public void colleagueModeChanged(int checkId) {
		// Changing mode closes any open search, hides the keyboard, and shows only the list for
		// the new mode.
		promoterSelected = checkId == R.id.radioPromoter;
		searchLayout.setVisibility(View.VISIBLE);
		editorLayout.setVisibility(View.GONE);
		searchInput.clearFocus();
		KeyboardUtil.hideSoftInput(getActivity(), searchInput);
		refreshableView.setVisibility(promoterSelected ? View.GONE : View.VISIBLE);
		promoterListView.setVisibility(promoterSelected ? View.VISIBLE : View.GONE);
		mSearchListView.setVisibility(View.GONE);
	}

	/***
	 * 显示搜索结果列表
	 * 
	 */
	public void showSearchList(final String filter) {
		// An empty filter hides the result list and restores the list for the current mode.
		if (TextUtils.isEmpty(filter)) {
			mSearchListView.setVisibility(View.GONE);
			if (promoterSelected) {
				promoterListView.setVisibility(View.VISIBLE);
				refreshableView.setVisibility(View.GONE);
			} else {
				refreshableView.setVisibility(View.VISIBLE);
				promoterListView.setVisibility(View.GONE);
			}
		} else {
			// 字段与关键字都转为小写后再比较
			String lowerFilter = filter.toLowerCase();
			ArrayList<User> user = new ArrayList<>();
			if (promoterSelected) {
				// Promoter search uses the full cache, so promoters on pages not yet loaded still
				// show up.
				for (User tmp : promoterListCache) {
					if ((tmp.userName != null && tmp.userName.toLowerCase().contains(lowerFilter))
							|| (tmp.userId != null && tmp.userId.toLowerCase().contains(lowerFilter))
							|| (tmp.nickName != null && tmp.nickName.toLowerCase().contains(lowerFilter))
							|| (tmp.sign != null && tmp.sign.toLowerCase().contains(lowerFilter))) {
						user.add(tmp);
					}
				}
			} else {
				for (User tmp : mUsersCache.user) {
					if ((tmp.userName != null && tmp.userName.toLowerCase().contains(lowerFilter))
							|| (tmp.userId != null && tmp.userId.toLowerCase().contains(lowerFilter))
							|| (tmp.nickName != null && tmp.nickName.toLowerCase().contains(lowerFilter))
							|| (tmp.sign != null && tmp.sign.toLowerCase().contains(lowerFilter))) {
						user.add(tmp);
					}
				}
			}
			promoterListView.setVisibility(View.GONE);
			refreshableView.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.VISIBLE);
			// A new adapter is built for each search, and the promoter flag is set so rows render
			// for the current mode.
			mSearchAdapter = ColleagueSearchListAdapter.newInstance(getActivity(), user);
			mSearchAdapter.setPromoterSelected(promoterSelected);
			mSearchAdapter.setUserList(user);
			mSearchListView.setAdapter(mSearchAdapter);
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Each non-blank change posts a search 500 ms later that reads the text again at run time;
		// blank text posts nothing, so results stay until search is cancelled.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showSearchList(s.toString().trim());
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the search bar swaps it for the editor, focuses the field and opens the
		// keyboard.
		case R.id.colleague_search_layout:// 开始搜索
			searchLayout.setVisibility(View.GONE);
			editorLayout.setVisibility(View.VISIBLE);
			searchInput.requestFocus();
			KeyboardUtil.showSoftInput(getActivity(), searchInput);
			break;
		// Cancel clears the text, restores the list for the current mode, and sets the colleague
		// pull-to-refresh listener again.
		case R.id.search_cancel_tv:// 取消搜索
			searchLayout.setVisibility(View.VISIBLE);
			editorLayout.setVisibility(View.GONE);
			searchInput.clearFocus();
			searchInput.setText("");
			KeyboardUtil.hideSoftInput(getActivity(), searchInput);
			refreshableView.setVisibility(promoterSelected ? View.GONE : View.VISIBLE);
			promoterListView.setVisibility(promoterSelected ? View.VISIBLE : View.GONE);
			mSearchListView.setVisibility(View.GONE);
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					if (getActivity()!=null) {
						((MainActivity) getActivity()).send(getActivity(), XEyeConstants.MSG_S2H_CMD_GET_USER_LIST, "");
					}
				}
			}, 200);
			break;
			default:
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		switch (textView.getId()) {
		case R.id.search_input_et:
			// The search key only closes the keyboard, because the text watcher already runs the
			// search; returning false keeps default handling.
			if ((i == EditorInfo.IME_ACTION_SEARCH)) {
				searchInput.clearFocus();
				KeyboardUtil.hideSoftInput(getContext(), textView);
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean result = false;
		switch (view.getId()) {
		case R.id.search_input_et:
			// 按下时显示光标，事件仍交给输入框默认处理
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				searchInput.requestFocus();
				searchInput.setCursorVisible(true);
				break;
			}
		default:
			result = false;
		}
		return result;
	}
}
