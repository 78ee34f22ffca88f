/*
 * Shows the current user's conversation list, with a search box, a popup menu that deletes
 * messages by category, and pull-to-refresh. Every refresh path reloads from loadMessage: resume,
 * the new-message broadcast, deletion, cancelled search, pull-to-refresh and setUser. Each one
 * clears the adapter's data, sets a freshly loaded list and notifies the adapter. loadMessage
 * keeps system and inner messages pinned at rows 0 and 1. The receiver is registered in onResume
 * and unregistered in onPause. On each broadcast it reloads and asks MainActivity to recount
 * unread messages. Searching temporarily swaps in a filtered list, and cancelling restores the
 * full one.
 */
package com.smarthome.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.MessageAdapter;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Message;
import com.smarthome.data.item.ActionItem;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.VisitorStorage;
import com.smarthome.im99.R;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.LogUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.view.activity.ChatActivity;
import com.smarthome.view.activity.MainActivity;
import com.smarthome.widget.PopupMenu;
import com.smarthome.widget.sessionxlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息主界面  ——  Fragment
 */
public class MessageFragment extends Fragment implements View.OnClickListener, TextWatcher,
        View.OnTouchListener, XListView.IXListViewListener, TextView.OnEditorActionListener {

    private static MessageFragment mInstance = null;

    private View rootView;

    private RelativeLayout headerLayout;

    private TextView headerTitle;

    private ImageView headerOption;

    private RelativeLayout searchLayout;

    private LinearLayout editorLayout;

    private EditText searchInput;

    private TextView clearSearch;

    private PopupMenu popupMenu;

    private MessageAdapter messageAdapter;

    private XListView xListView;

    /**
     * Labels loaded in onCreate, which runs before onCreateView, so they are set when loadMessage
     * first uses them for the pinned rows.
     */
    private String systemMessageName;

    private String innerMessageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemMessageName = getActivity().getResources().getString(R.string.system_info_msg);
        innerMessageName = getActivity().getResources().getString(R.string.inner_info_msg);
    }

    /**
     * The argument is only tested for null and its content is unused. Needs onCreateView to have
     * created the adapter.
     */
    public void setUser(Object obj) {
        if (obj != null) {
            if (messageAdapter.getData().size() > 0) {
                messageAdapter.getData().clear();
            }
            messageAdapter.setData(loadMessage());
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        // Loaded before the adapter is built, then applied after the list view is wired up.
        List<Message> messageList = loadMessage();
        messageAdapter = new MessageAdapter();

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.message_header_layout);
        headerOption = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);

        headerTitle.setText("消息");
        headerOption.setImageResource(R.drawable.icon_title_more);
        headerOption.setVisibility(View.VISIBLE);
        headerOption.setOnClickListener(this);

        searchLayout = (RelativeLayout) rootView.findViewById(R.id.message_search_layout);
        searchLayout.setOnClickListener(this);

        editorLayout = (LinearLayout) rootView.findViewById(R.id.message_search_editor_layout);
        searchInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
        clearSearch = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);
        // The editor starts hidden, and tapping searchLayout swaps it in.
        editorLayout.setVisibility(View.GONE);
        clearSearch.setOnClickListener(this);
        searchInput.setOnTouchListener(this);
        searchInput.clearFocus();
        searchInput.setCursorVisible(false);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        xListView = (XListView) rootView.findViewById(R.id.message_list_lv);
        xListView.setPullLoadEnable(true);
        // On ACTION_DOWN, onTouch resets the adapter's delete state and consumes the event.
        xListView.setOnTouchListener(this);
        xListView.setXListViewListener(this);

        // Leaves search mode (focus, text, keyboard, editor, placeholder) before opening the chat,
        // so returning shows the normal list.
        xListView.setOnItemClickListener(new XListView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (searchInput.hasFocus()) {
                    searchInput.clearFocus();
                }
                if (searchInput.getText().toString().length() > 0) {
                    searchInput.setText("");
                }

                KeyboardUtil.hideSoftInput(getActivity(), searchInput);

                if (editorLayout.isShown()) {
                    editorLayout.setVisibility(View.GONE);
                }

                if (!searchLayout.isShown()) {
                    searchLayout.setVisibility(View.VISIBLE);
                }

                int pos;
                // List positions above 0 are shifted down by one before indexing the adapter, and
                // 0 stays 0. Position 3 reads item 2, and positions 0 and 1 both read item 0.
                if (position > 0) {
                    pos = position - 1;
                } else {
                    pos = position;
                }
                Message message = (Message) messageAdapter.getItem(pos);
                Intent toChatIntent = new Intent(getActivity(), ChatActivity.class);
                // ChatActivity receives the peer's JID, display name, message type and chat id.
                toChatIntent.putExtra("msg_to", message.getJidText());
                toChatIntent.putExtra("msg_to_user_name", message.getUserName());
                toChatIntent.putExtra("msg_type", message.getType());
                toChatIntent.putExtra("msg_chat_id", message.getChatId());
                startActivity(toChatIntent);
            }
        });

        popupMenu = new PopupMenu(getActivity(), 180);
        // Clears any actions before adding three, so menu positions are 0, 1 and 2 in the order
        // added.
        popupMenu.cleanAction();
        popupMenu.addAction(new ActionItem(getActivity(), getString(R.string.clean_visitor_info), R.drawable.icon_clean_view));
        popupMenu.addAction(new ActionItem(getActivity(), getString(R.string.clean_system_info), R.drawable.icon_clean_system));
        popupMenu.addAction(new ActionItem(getActivity(), getString(R.string.clean_all_info), R.drawable.icon_clean_all));
        popupMenu.setItemOnClickListener(new PopupMenu.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Menu position becomes a type code: 0 gives 3, 1 gives 0 and 2 gives -1. Any
                // other position keeps the initial 0.
                int msgType = 0;
                switch (position) {
                    case 0:
                        msgType = 3;
                        break;
                    case 1:
                        msgType = 0;
                        break;
                    case 2:
                        msgType = -1;   // all
                        break;
                }
                deleteMessage(msgType);
            }
        });

        messageAdapter.setData(messageList);
        xListView.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        // Registration here is paired with unregistering in onPause. The list is reloaded because
        // messages may have changed while the fragment was paused.
        getActivity().registerReceiver(receiver, new IntentFilter("android.intent.action.new_message"));
        if (messageAdapter.getData() != null && messageAdapter.getData().size() > 0) {
            messageAdapter.getData().clear();
        }
        messageAdapter.setData(loadMessage());
        messageAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_search_layout:
                searchLayout.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                KeyboardUtil.showSoftInput(getActivity(), searchInput);
                break;
            case R.id.common_header_extra_iv:
                popupMenu.show(view);
                break;
            case R.id.search_cancel_tv:
                searchInput.setText("");
                searchInput.clearFocus();
                KeyboardUtil.hideSoftInput(getActivity(), searchInput);
                searchLayout.setVisibility(View.VISIBLE);
                editorLayout.setVisibility(View.GONE);
                // Replaces any filtered search result with the full reloaded list.
                if (messageAdapter.getData() != null && messageAdapter.getData().size() > 0) {
                    messageAdapter.getData().clear();
                }
                messageAdapter.setData(loadMessage());
                messageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Codes 2 and 5 delete that type. Code 3 also clears stored visitors, and -1 deletes every
     * message for the user plus visitors. An unlisted code deletes nothing but still triggers the
     * unread recount and reload.
     */
    private void deleteMessage(int msgType) {
        LogUtil.d("+deleteMessage ");
        String userId = SystemProperty.currentUserId();
        // -1:all ;0:system;1:inner;3:visitor
        switch (msgType) {
            case -1:
                MessageStorage.deleteAllMessage(userId);
                VisitorStorage.deleteViewer();
                break;
            case 0:
                // 系统消息 (0) 清空系统消息，内部消息消息 (1)清空内部消息
                MessageStorage.deleteMessageByType(userId, 0);
                break;
            case 1:
                MessageStorage.deleteMessageByType(userId, 1);
                break;
            case 2:
            case 5:
                MessageStorage.deleteMessageByType(userId, msgType);
                break;
            case 3:
                MessageStorage.deleteMessageByType(userId, 3);
                VisitorStorage.deleteViewer();
                break;
        }
        sendMainRefreshUnreadCount();
        if (messageAdapter.getData().size() > 0) {
            messageAdapter.getData().clear();
        }
        messageAdapter.setData(loadMessage());
        messageAdapter.notifyDataSetChanged();
        LogUtil.d("-deleteMessage");
    }

    /**
     * The host must be MainActivity, since any other activity makes this cast throw
     * ClassCastException.
     */
    public void sendMainRefreshUnreadCount() {
        ((MainActivity) getActivity()).countUnreadMessage();
    }

    /**
     * Reloads the list and refreshes the unread count, then notifies the adapter once both are
     * done.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // handle the new message
            StringUtil.echoLogs("new Message broadcast receiver");
            if (messageAdapter.getData().size() > 0) {
                messageAdapter.getData().clear();
            }
            messageAdapter.setData(loadMessage());
            sendMainRefreshUnreadCount();
            messageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Starts with two placeholder rows built from codes 0 and 1 and the labels, then walks the
     * user's stored chats in order. A type-0 chat gets the system label and replaces the row at
     * slot 0 if that row reports type 0, otherwise it is inserted there. Type 1 works the same at
     * slot 1, and other types are appended. If the placeholders report types 0 and 1, chats [type
     * 2 A, type 0 B, type 1 C] give [B, C, A]. With several chats of one pinned type, the last one
     * stays.
     */
    public List<Message> loadMessage() {
        StringUtil.echoLogs("loadMessage() on message fragment.");
        List<Message> originalList = null;
        String userId = SystemProperty.currentUserId();
        List<Message> messages = MessageStorage.loadChats(userId);
        int msgCount = messages.size();
        // Capacity covers all chats plus the two placeholders.
        originalList = new ArrayList<>(msgCount + 2);
        originalList.add(new Message(0, systemMessageName));
        originalList.add(new Message(1, innerMessageName));

        for (Message msg : messages) {
            int type = msg.getType();
            if (type == 0) {
                msg.setUserName(systemMessageName);
                if (originalList.size() >= 1) {
                    if (originalList.get(0).getType() == 0) {
                        originalList.set(0, msg);
                    } else {
                        originalList.add(0, msg);
                    }
                } else {
                    originalList.add(msg);
                }
            } else if (type == 1) {
                msg.setUserName(innerMessageName);
                if (originalList.size() >= 2) {
                    if (originalList.get(1).getType() == 1) {
                        originalList.set(1, msg);
                    } else {
                        originalList.add(1, msg);
                    }
                } else {
                    originalList.add(msg);
                }
            } else {
                originalList.add(msg);
            }
        }
        return originalList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        searchInput.setCursorVisible(true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchInput.setCursorVisible(true);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Blank or whitespace-only text schedules nothing, so the list shown stays as it was. Each
        // change posts its own 500 ms runnable and none is removed. Because the runnable reads s
        // when it runs, it searches the text present at that moment.
        if (!TextUtils.isEmpty(s.toString().trim())) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    doSearch(s.toString().trim());
                }
            }, 500);
        }
    }

    /**
     * Match is a case-insensitive substring test on the user name, then on message text, and a
     * message is added at most once. Pinned rows can match by their labels. When nothing matches,
     * the current list is left as is and a toast is shown.
     */
    private void doSearch(String search) {
        List<Message> tempMessageList = new ArrayList<>();
        List<Message> list = loadMessage();
        for (Message message : list) {
            if (!TextUtils.isEmpty(message.getUserName())
                    && message.getUserName().toLowerCase().contains(search.toLowerCase())) {
                tempMessageList.add(message);
            } else if ((!TextUtils.isEmpty(message.getMessageText())
                    && message.getMessageText().toLowerCase().contains(search.toLowerCase()))) {
                tempMessageList.add(message);
            }
        }
        if (tempMessageList.size() > 0) {
            if (messageAdapter.getData() != null && messageAdapter.getData().size() > 0) {
                messageAdapter.getData().clear();
            }
            messageAdapter.setData(tempMessageList);
            messageAdapter.notifyDataSetChanged();
        } else {
            StringUtil.showToast(getActivity(), "暂无匹配记录.");
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN on either view is consumed (returns true), and other actions fall through to
        // false.
        switch (view.getId()) {
            case R.id.search_input_et:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchInput.requestFocus();
                    searchInput.setCursorVisible(true);
                    return true;
                }
                break;
            case R.id.message_list_lv:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MessageAdapter.resetDeleteStatus();
                    return true;
                }
        }
        return false;
    }

    /**
     * The reload runs 2000 ms later, then stamps the refresh time and ends the refresh animation.
     * The notify after postDelayed runs at once, before that reload.
     */
    @Override
    public void onRefresh() {
        MessageAdapter.resetDeleteStatus();
        xListView.stopLoadMore();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter.getData().size() > 0) {
                    messageAdapter.getData().clear();
                }
                messageAdapter.setData(loadMessage());
                messageAdapter.notifyDataSetChanged();
                xListView.setRefreshTime(getCurrentTime());
                xListView.stopRefresh();
            }
        }, 2000);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {

    }

    // 获取当前时间
    private String getCurrentTime() {
        // Month-day hour:minute, formatted in the default locale, shown as the list's last refresh
        // time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date();
        String nowTime = format.format(date);
        return nowTime;
    }

    @Override
    public void onUpdateBackground() {
        // Only covers rows that currently have child views, which are the ones on screen.
        for (int i = 0; i < xListView.getChildCount(); i++) {
            xListView.getChildAt(i).setBackgroundResource(R.drawable.bg_list_selector);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (textView.getId()) {
            case R.id.search_input_et:
                // The search key drops focus and hides the keyboard. Returning false leaves
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    KeyboardUtil.hideSoftInput(getContext(), textView);
                }
                break;
        }
        return false;
    }
}
