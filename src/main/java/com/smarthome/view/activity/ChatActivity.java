/*
 * Shows one conversation: it loads stored messages for the chat named in the launching intent,
 * pages older history in on pull-to-refresh, and appends new stored messages whenever a
 * "new_message" broadcast arrives. Outgoing text is shown, stored through MessageStorage, and then
 * sent to the bound XIm99Service. Images, screenshots, camera photos, audio, video and chosen
 * files go through uploadAndSend instead, which stores a record and starts an UploadFileThread;
 * the message is sent to the server only once the upload reports a remote path. All display
 * changes rebuild the adapter's list from mListMessages, so that list is the single source of what
 * the screen shows.
 */
package com.smarthome.view.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.adapter.ChatAdapter;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.Chat;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.MessageText;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ActionItem;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.listener.RecorderListener;
import com.smarthome.listener.UploadListener;
import com.smarthome.manager.XNotificationManager;
import com.smarthome.net.HandlerChatColleague;
import com.smarthome.net.HandlerChatVistor;
import com.smarthome.service.XIm99Service;
import com.smarthome.thread.UploadFileThread;
import com.smarthome.util.ContentUtil;
import com.smarthome.util.FileUtil;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.InputManager;
import com.smarthome.util.LogUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.util.SystemUtil;
import com.smarthome.widget.AudioRecordButton;
import com.smarthome.widget.PopupMenu;
import com.smarthome.widget.VideoRecorderDialog;
import com.smarthome.widget.emoji.CustomEditText;
import com.smarthome.widget.emoji.EmojiGrid;
import com.smarthome.widget.emoji.EmojiOnItemClickListener;
import com.smarthome.widget.emoji.EmojiPanel;
import com.smarthome.widget.xlistview.IXListViewRefreshListener;
import com.smarthome.widget.xlistview.XListView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Chat screen that also handles its own clicks, long clicks on list rows, and pull-to-refresh from
 * the XListView. It is registered as the listener for all of these in the init methods.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, IXListViewRefreshListener{

	/**
	 * Largest file uploadAndSend accepts, in bytes: 5,000,000, a decimal count rather than 5 ×
	 * 1024 × 1024. The check runs after any image compression, so it applies to the compressed
	 * file.
	 */
	public final static int MAX_UPLOAD_BYTES = 5 * 1000 * 1000;
	/**
	 * Request code for the system file chooser started in openFileChooser. The image picker uses
	 * the literal 66 instead of a named constant.
	 */
	private final static int SELECT_FILE = 1001;
	private final static int SELECT_CAMERA = 1002;

	/**
	 * True from onResume until onPause, and read through isShowing(). It is static and volatile,
	 * so any thread sees the latest value without holding a reference to the activity.
	 */
	private static volatile boolean isShown = false;  

	/** The live chat screen, set in onCreate and cleared in onDestroy; read through getInstance(). */
	private static ChatActivity instance = null;
	
	private RelativeLayout headerLayout;
	private RelativeLayout backLayout;
	private TextView backText;
	private TextView headerTitle;
	private ImageView headerOption;

	/**
	 * Container for the emoji panel and panel_extra. Both are only visible while this layout is
	 * visible, and hidePanel hides all three together.
	 */
	private RelativeLayout panelLayout;

	private XListView listView;
	private CustomEditText inputEditor;

	private LinearLayout audioRecorderLayout;
	private ImageView emojiButton;
	private ImageView audioInputSwitch;
	private EmojiPanel emojiPanel;
	private LinearLayout panel_extra;
	private Button sendMessageButton;
	private ImageView moreButton;
	
	private LinearLayout extra_image; 
	private LinearLayout extra_screen;
	private LinearLayout extra_camera;
	private LinearLayout extra_video;
	private LinearLayout extra_attach;

	private AudioRecordButton audioRecorderButton;
	private LinearLayout editorInputLayout;
	private LinearLayout inputControl;

	private Context context;

	/** 消息显示链表 */
	private final List<MessageText> mListMessages = new ArrayList<MessageText>();
	/**
	 * Conversation type from the "msg_type" extra, or -1 when the extra is absent. It chooses the
	 * title format, whether the input row is shown, which title menu is built, and which server
	 * payload sendMessageToServer builds.
	 */
	public int messageType = -1;
	private VideoRecorderDialog videoRecorder = null;

	private ChatAdapter chatAdapter;

	/**
	 * Full stored history returned by MessageStorage.getMessages. Pages are copied from here into
	 * mListMessages by loadMessages and onRefresh.
	 */
	private List<MessageText> localMsgList = new ArrayList<MessageText>();
	/**
	 * Id of the newest message already shown: 0 when storage has none, otherwise the stored latest
	 * id. loadNewMessages asks only for messages after it and then moves it forward.
	 */
	private long lastMessageID = -1;
	/**
	 * Number of history pages already copied from localMsgList. It starts at 1 because
	 * loadMessages copies the first page.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Row position from the last long click. The copy menu reads it later, when the user picks its
	 * item.
	 */
	private int messageClickedPosition = 0;
	
	private PopupMenu copyPopupMenu = null;
	private PopupMenu pastePopupMenu = null;
	private PopupMenu titlePopupMenu = null;

	public String currentUserId;
	private String messageReceiveUserId;
	private String messageReceiveUsername;
	private String tempFilePath;//the temp local path of the compressed image
	
	/**
	 * File URI handed to the camera app as its output. It is kept in the saved instance state, so
	 * onActivityResult can still find the photo after the activity has been recreated.
	 */
	private Uri cameraFileUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so any code reached from the base class's onCreate already
		// gets this activity from getInstance().
		instance = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reports whether a chat screen is currently between onResume and onPause.
	 */
	public static boolean isShowing(){
		return isShown;
	}
	public static ChatActivity getInstance(){
		return instance;
	}

	/**
	 * Builds the screen in a fixed order. getIntentData runs first because the title, the
	 * adapter's target type, the menus and the history queries all read messageType, the receiver
	 * id and chatId. initInputControl and initPanelView must run before the title menu and the
	 * history load, because those use the views they look up.
	 */
	@Override
	protected void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);

		currentUserId = SystemProperty.currentUserId();
		context = this;

		getIntentData();

		initTitleView();

		initListView();

		initInputControl();

		initPanelView();

		// Only types 2, 3 and 5 get a title menu. Every other type hides the whole input row, so
		// no messages can be written on this screen for those chats.
		if(messageType == 2 || messageType == 3 || messageType == 5){
			initTitlePopupMenu(messageType);
		}else{
			inputControl.setVisibility(View.GONE);
		}
		
		initCopyAndPastePopupMenu();

		//显示消息之前，先取消通知……
		XNotificationManager.getInstance().cancelNotification();
		
		// Seeds lastMessageID from the newest stored message. When nothing is stored it becomes 0,
		// so a later loadNewMessages asks for everything after id 0.
		ChatMessage msg = MessageStorage.getLatestMessage(currentUserId, messageType, chatId, messageReceiveUserId);
		if(msg==null){
			lastMessageID= 0;
		}else{
			lastMessageID = msg.getMsgId();
		}
		loadMessages();
	}

	private void getIntentData(){
		// Missing extras give -1 for the type and null for the strings. chatId may therefore be
		// null when passed to MessageStorage.
		messageType = getIntent().getIntExtra("msg_type", -1);
		messageReceiveUserId = getIntent().getStringExtra("msg_to");
		messageReceiveUsername = getIntent().getStringExtra("msg_to_user_name");
		chatId = getIntent().getStringExtra("msg_chat_id");

		MessageStorage.setMessageUnread(chatId, SystemProperty.currentUserId());
	}

	private void initTitleView(){
		headerLayout = (RelativeLayout) findViewById(R.id.message_header_layout);
		backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
		backText.setText("返回");
		headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
		String receiver = messageReceiveUsername;
		// Type 5 without a user name falls back to the promoter string. If a receiver id exists,
		// the first four characters of that id are appended, so the id must be at least 4
		// characters long there.
		if(messageType == 5){
			if(TextUtils.isEmpty(messageReceiveUsername)){
				if(TextUtils.isEmpty(messageReceiveUserId)){
					receiver = getString(R.string.promoter);
				}else{
					receiver = getString(R.string.promoter) + messageReceiveUserId.substring(0, 4);
				}
			}
		}
		// Names longer than 15 characters are replaced by a fixed prefix plus their first four
		// characters. For example, a 20-character id becomes the prefix followed by its first 4
		// characters. The receiver must be non-null at this point.
		if(receiver.length()>15){
			receiver = "来宾"+receiver.substring(0, 4);
		}
		// Types below 2 show the bare receiver name. All other types wrap it in a "chat with"
		// phrase.
		if(messageType < 2){
			headerTitle.setText(receiver);
		}else{
			headerTitle.setText("和 "+receiver+" 聊天");
		}
		backLayout.setOnClickListener(this);
		headerOption = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);
	}

	private void initListView(){
		listView = (XListView) findViewById(R.id.chat_message_listview);
		listView.setPullRefreshEnable(this);
		// Touching the message list closes the keyboard and, shortly after, the panels.
		listView.setOnTouchListener(new TouchListenerImpl());

		chatAdapter = new ChatAdapter();
		// The adapter receives the conversation type before it gets any data.
		chatAdapter.setTargetType(messageType);
		listView.setAdapter(chatAdapter);
		listView.setOnItemLongClickListener(this);
	}
	/**
	 * Touch handler for the message list. It returns false, so the list still gets the touch for
	 * scrolling and clicks.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputManager.getInstances(ChatActivity.this).hideSoftInput(
					inputEditor);
			// The panel is hidden and the cursor removed 50 ms after the keyboard is told to hide,
			// not in the same step.
			inputEditor.postDelayed(new Runnable() {
				@Override
				public void run() {
					hidePanel();
					inputEditor.setCursorVisible(false);
				}
			}, 50);
			return false;
		}

	}
	
	private void initInputControl(){
		inputControl = (LinearLayout) findViewById(R.id.chat_input_control);
		audioInputSwitch = (ImageView) findViewById(R.id.audio_switcher);
		audioInputSwitch.setOnClickListener(this);
		editorInputLayout = (LinearLayout) findViewById(R.id.editor_input_layout);
		audioRecorderLayout = (LinearLayout) findViewById(R.id.audio_recorder_layout);
		audioRecorderButton = (AudioRecordButton) findViewById(R.id.btn_audio);
		// When a recording ends, it is uploaded with upload type 2. uploadAndSend returns null
		// when it refuses the file, and in that case nothing is added to the list.
		audioRecorderButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				MessageText msg = uploadAndSend(Uri.parse("file://"+filePath), 2);
				if(msg != null){
					mListMessages.add(msg);
					// The adapter's list is emptied and refilled from mListMessages, so the
					// adapter mirrors mListMessages in full. getDatas() must not be null here,
					// because addAll runs even when the null check fails.
					if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
						chatAdapter.getDatas().clear();
					}
					chatAdapter.getDatas().addAll(mListMessages);
					chatAdapter.notifyDataSetChanged();
					// Scrolling to the last row is delayed by 200 ms, so it runs after the list
					// has taken in the new data.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(chatAdapter.getCount() - 1);	
						}
					}, 200);
				}
			}
		});
		
		sendMessageButton = (Button) findViewById(R.id.btn_send_message);
		sendMessageButton.setOnClickListener(this);

		moreButton = (ImageView) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);

		emojiButton = (ImageView) findViewById(R.id.btn_emoji);
		emojiButton.setOnClickListener(this);

		// 文本编辑框
		inputEditor = (CustomEditText) findViewById(R.id.chat_input);
		// The editor takes focus as soon as the screen is built.
		inputEditor.requestFocus();
		
		// Returns true, which consumes the long click, so only the app's paste popup appears, not
		// the platform's own text-selection handling.
		inputEditor.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(pastePopupMenu!=null){
					pastePopupMenu.show(v);
				}
				return true;
			}
		});
		inputEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
			}
		});
		// A touch outside the editor hides the cursor and any other touch shows it. Returning
		// false leaves normal editing untouched.
		inputEditor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					inputEditor.setCursorVisible(false);
				}
				else {
					inputEditor.setCursorVisible(true);
				}
				return false;
			}
		});
		inputEditor.addTextChangedListener(new TextWatcher( ) {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that is empty after trimming counts as empty. For example, "   " keeps the
				// more button visible and the send button hidden.
				if(TextUtils.isEmpty(s.toString().trim())){
					sendMessageButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
				}else{
					sendMessageButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		}   
		);

	}

	private void initPanelView(){
		panelLayout = (RelativeLayout) findViewById(R.id.panel_layout);
		emojiPanel = (EmojiPanel) findViewById(R.id.panel_emoji);

		emojiPanel.setOnItemClickListener(new EmojiOnItemClickListener() {

			@Override
			public void OnItemClickDel(EmojiGrid.Emoji emoji) {
				// Deletion is sent as a key-down and key-up pair of DEL through the editor's input
				// connection, the same way a hardware backspace key would arrive.
				inputEditor.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));  
				inputEditor.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));  

			}

			@Override
			public void OnItemClick(EmojiGrid.Emoji emoji) {
				inputEditor.addEmoji(emoji);
			}
		});

		panel_extra = (LinearLayout) findViewById(R.id.panel_extra);
		extra_image = (LinearLayout) findViewById(R.id.extra_image);
		extra_image.setOnClickListener(this);
		extra_screen = (LinearLayout) findViewById(R.id.extra_screen); 
		extra_screen.setOnClickListener(this);
		extra_camera = (LinearLayout) findViewById(R.id.extra_camera);
		extra_camera.setOnClickListener(this);
		extra_video = (LinearLayout) findViewById(R.id.extra_video);
		extra_video.setOnClickListener(this);
		extra_attach = (LinearLayout) findViewById(R.id.extra_attach); 
		extra_attach.setOnClickListener(this);

		// The video dialog is created once and reused for every recording. A finished clip is
		// uploaded with upload type 3, and a cancelled recording does nothing.
		videoRecorder = new VideoRecorderDialog(this);
		videoRecorder.setRecorderListener(new RecorderListener() {
			@Override
			public void onFinish(String path, int seconds) {
				MessageText msg = uploadAndSend(Uri.parse("file://"+path), 3);
				if(msg != null){
					mListMessages.add(msg);
					chatAdapter.getDatas().clear();
					chatAdapter.getDatas().addAll(mListMessages);
					chatAdapter.notifyDataSetChanged();
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(chatAdapter.getCount() - 1);	
						}
					}, 150);
				}
			}
			@Override
			public void onCancel() {
			}
		});

	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);
         if(savedInstanceState!=null){
	         String path= savedInstanceState.getString("cameraFileUri");
	         if(path!=null){
	        	 cameraFileUri =  Uri.parse(path);
	         }
         }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) { 
         super.onSaveInstanceState( outState );
         if(outState !=null && cameraFileUri!=null){
	         outState.putString( "cameraFileUri", cameraFileUri.toString() );
         }
    }

    /**
	 * 加载历史消息
	 */
	private void loadMessages() {
		LogUtil.d("+loadMessages");
		// Locked on the activity so that no other synchronized method of this object runs while
		// the history is replaced and copied.
		synchronized (ChatActivity.this) {
			localMsgList = MessageStorage.getMessages(SystemProperty.currentUserId(),messageType,chatId,messageReceiveUserId);

			//open the default size of page to show the history message
			if (localMsgList!=null && localMsgList.size()>0) {
				// Copies at most pageSize entries, putting each at index 0, so the order is
				// reversed. With 25 stored entries, entries 0 to 9 end up as mListMessages [9, 8,
				// …, 0], so entry 0 becomes the last row.
				if (localMsgList.size()>pageSize) {
					for (int i=0;i<pageSize;i++) {
						mListMessages.add(0,localMsgList.get(i));
					}
				}
				else {
					for (int i=0;i<localMsgList.size();i++) {
						mListMessages.add(0,localMsgList.get(i));
					}
				}

			}
			if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
				chatAdapter.getDatas().clear();
			}
			chatAdapter.getDatas().addAll(mListMessages);
			chatAdapter.notifyDataSetChanged();
			// The list jumps straight to the last row without a delay, unlike the send paths.
			listView.setSelection(chatAdapter.getCount() - 1);		
		}

		LogUtil.d("-loadMessages");
	}


	/**
	 * Appends only the stored messages with ids after lastMessageID, then rebuilds the adapter and
	 * scrolls to the end. Called from the new-message broadcast.
	 */
	private void loadNewMessages() {
		LogUtil.d("+loadNewMessages");
		List<MessageText> newList = MessageStorage.getNewMessages(SystemProperty.currentUserId(),messageType,chatId,messageReceiveUserId, lastMessageID);
		if (newList!=null && newList.size()>0) {
			// The id of the last returned message becomes the new lower bound. With an empty
			// result, lastMessageID stays the same.
			lastMessageID = newList.get(newList.size()-1).getMsgId();
			for (int i=0;i<newList.size();i++) {
				mListMessages.add(newList.get(i));
			}
		}
		if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
			chatAdapter.getDatas().clear();
		}
		chatAdapter.getDatas().addAll(mListMessages);
		chatAdapter.notifyDataSetChanged();
		listView.setSelection(chatAdapter.getCount() - 1);	
		LogUtil.d("-loadNewMessages");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send_message: {
			String content = inputEditor.getText().toString();

			// Input that is only whitespace is ignored. The editor then keeps its text and nothing
			// is stored.
			if (content.trim().length() > 0) {
				MessageText msg = new MessageText(messageType,messageReceiveUserId,currentUserId,currentUserId,chatId,messageReceiveUsername,
						content,false,true,System.currentTimeMillis(),0L,-1,0,1);
				// Compares the sender and recipient read back from the message. When they match,
				// the text is dropped, the editor is cleared and a toast is shown, and nothing is
				// stored or sent.
				if(msg.getFrom().equals(msg.getTo())){
					StringUtil.showToast(context, "不能给自己发信息！");
					inputEditor.setText("");
				}else{
					sendMessage(msg);
				}
			}
			break;
		}

		case R.id.audio_switcher:{
			// Toggles between the voice recorder and the text editor. The check of the current
			// visibility runs 50 ms later, on the UI thread.
			audioInputSwitch.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (audioRecorderLayout.getVisibility() == View.GONE) {
						hidePanel();
						InputManager.getInstances(ChatActivity.this)
						.hideSoftInput(inputEditor);
						audioRecorderLayout.setVisibility(View.VISIBLE);
						editorInputLayout.setVisibility(View.GONE);
					} else {
						inputEditor.requestFocus();
						InputManager.getInstances(ChatActivity.this)
						.showSoftInput(inputEditor);
						audioRecorderLayout.setVisibility(View.GONE);
						editorInputLayout.setVisibility(View.VISIBLE);
					}
				}
			}, 50);
		}
		break;

		case R.id.btn_emoji: {
			InputManager.getInstances(this).hideSoftInput(inputEditor);
			// Three outcomes: with the panel area closed, it opens showing emoji; with emoji
			// already shown, everything closes; with the extra panel shown, it switches to emoji.
			// The extra-panel button below does the same with the roles swapped.
			emojiPanel.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (panelLayout.isShown()) {
						if (emojiPanel.isShown()) {
							hidePanel();
						} else {
							emojiPanel.setVisibility(View.VISIBLE);
							panel_extra.setVisibility(View.GONE);
						}
					} else {
						inputEditor.setCursorVisible(true);
						panelLayout.setVisibility(View.VISIBLE);
						emojiPanel.setVisibility(View.VISIBLE);
						panel_extra.setVisibility(View.GONE);
					}
				}
			}, 50);
			break;
		}
		case R.id.btn_more: {
			InputManager.getInstances(this).hideSoftInput(inputEditor);

			panel_extra.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (panelLayout.isShown()) {
						if (panel_extra.isShown()) {
							hidePanel();
						} else {
							emojiPanel.setVisibility(View.GONE);
							panel_extra.setVisibility(View.VISIBLE);
						}
					} else {
						inputEditor.setCursorVisible(true);
						panelLayout.setVisibility(View.VISIBLE);
						emojiPanel.setVisibility(View.GONE);
						panel_extra.setVisibility(View.VISIBLE);
					}
				}
			}, 50);
			break;
		}
		case R.id.common_header_back_layout:
			finish();
			break;
		case R.id.extra_image: 
			hidePanel();
			
			// Request code 66 here matches the case of the same number in onActivityResult, which
			// reads the "outputList" paths.
			ImageSelectorActivity.start(this, 9, 1, true, false, false, 66);
			
			break;
		case R.id.extra_screen: {
			// The screenshot is taken before hidePanel runs, while the panel is still in its
			// current state.
			saveSnapShot();
			hidePanel();
			break;
		}
		case R.id.extra_camera: {
			hidePanel();
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// A new image file is chosen before the camera starts, and its URI is stored in
			// cameraFileUri, because onActivityResult reads the photo from there rather than from
			// the returned intent.
			cameraFileUri = Uri.fromFile(FileUtil.getNewImage(this));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
			startActivityForResult(openCameraIntent,SELECT_CAMERA); 
			break;
		}
		case R.id.extra_video: {
			hidePanel();
			videoRecorder.show();
			break;
		}
		case R.id.extra_attach:
			hidePanel();
			openFileChooser();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides both panels and their container. Used before any attachment action and when the user
	 * touches the list or the editor.
	 */
	private void hidePanel(){
		emojiPanel.setVisibility(View.GONE);
		panel_extra.setVisibility(View.GONE);
		panelLayout.setVisibility(View.GONE);

	}

	/**
	 * Asks for any openable content type. If no app can handle the chooser, a toast is shown
	 * instead of the activity crashing.
	 */
	private void openFileChooser(){
		Intent target = new Intent(Intent.ACTION_GET_CONTENT);
		target.setType("*/*");
		target.addCategory(Intent.CATEGORY_OPENABLE); 
		try {
			startActivityForResult(Intent.createChooser(target, getString(R.string.select_file_to_upload)),SELECT_FILE);
		} catch (ActivityNotFoundException e) {
			StringUtil.showToast(this, "Please install a File Manager.");
		}
	}
	
	/**
	 * Checks, prepares, stores and starts uploading one local file, returning the message to
	 * display or null. It is synchronized on the activity, like the lock in loadMessages. The type
	 * argument is only passed on to the upload thread.
	 */
	private synchronized MessageText uploadAndSend(Uri fileUri, int type) {
		String filePath = ContentUtil.getPath(this, fileUri);
		
		
		//the extend name of file
		String extend = null;
		// The extension is the text after the last dot. "/a.b/photo.jpg" gives "jpg", and a path
		// with no dot leaves the extension null.
		if(filePath !=null && filePath.contains(".")){
			extend= filePath.substring(filePath.lastIndexOf(".")+1);
		}
		MessageText msg = null;
		// An unresolved path or an extension that is not supported gives a toast and a null
		// result.
		if(filePath == null || !SystemUtil.isSupportedExtend(extend)){
			showToast(getString(R.string.not_support_format));
		}else{
			boolean isImage =false;
			File uploadFile = null;
			// Image files are scaled to the screen size and then compressed by quality, and the
			// compressed copy is uploaded. A null result from compression leaves uploadFile null,
			// which leads to the unsupported-format toast below.
			if(SystemUtil.isImageExtend(extend)){
				isImage =true;
				String compressPath = ImageUtil.compressBySize(filePath, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
				compressPath = ImageUtil.compressByQuality(compressPath, 300);
				if(compressPath !=null){
					uploadFile =new File(compressPath);
				}
			} 
			if(isImage == false){
				uploadFile = new File(filePath);
			}
			if(uploadFile == null){
				showToast(getString(R.string.not_support_format));
			}else if(uploadFile.length() > MAX_UPLOAD_BYTES){
				showToast(this.getString(R.string.file_too_big));
			}else{
				String filename = uploadFile.getAbsolutePath();
				msg = new MessageText(messageType,messageReceiveUserId,currentUserId,currentUserId,chatId,messageReceiveUsername,filename,
						false,true,System.currentTimeMillis(),0L,-1,SystemUtil.extendCategory(extend),1);
				// The stored record starts with sendStatus -1. doUpload later updates it to 100 or
				// -2.
				ChatMessage notifyMsg = new ChatMessage();
				notifyMsg.from = msg.getFrom();
				notifyMsg.to = msg.getTo();
				notifyMsg.nickName = msg.getToUserName();
				notifyMsg.msg = msg.getmMessage();
				notifyMsg.type = msg.getType();
				notifyMsg.sendStatus = -1;
				notifyMsg.category = msg.getCategory();
				notifyMsg.isRead = msg.getIsRead();
				// Records of type 3 also carry the chat id, with the chat's msgType set to 2.
				if(notifyMsg.type == 3){
					notifyMsg.chat = new Chat();
					notifyMsg.chat.id = msg.getChatId();
					notifyMsg.chat.msgType = 2;
				}
				// The id returned by storage goes into the message before the upload starts, so
				// the upload callback can update the matching record.
				long mId = MessageStorage.insertChatRecord(SystemProperty.currentUserId(), notifyMsg);
				msg.setMsgId(mId);
				doUpload(msg, type);
			}
		}
		return msg;
	}

	/**
	 * Starts an UploadFileThread for the file path held in the message. A null result object
	 * changes nothing, neither the display nor storage.
	 */
	public void doUpload(final MessageText messageObj,int type){
		StringUtil.echoLogs("the url of file is ："+messageObj.getmMessage());
		UploadFileThread uploadTh = new UploadFileThread(this, messageObj.getmMessage(), type, false,new UploadListener() {
			@Override
			public void onSuccess(Object obj) {
				if(obj !=null){
					String filePath =(String)obj;
					// An empty path means the upload failed: status -2 is set on the displayed
					// message, the list is redrawn, and the stored record gets -2.
					if(TextUtils.isEmpty(filePath)){
						messageObj.setSendStatus(-2);
						if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
							chatAdapter.getDatas().clear();
						}
						chatAdapter.getDatas().addAll(mListMessages);
						chatAdapter.notifyDataSetChanged();
						MessageStorage.updateChatRecorder(messageObj.getMsgId(), filePath, -2);
					}else{
						// On success, a copy of the message carrying the returned path is sent to
						// the server. The displayed message keeps its local file path, and the
						// stored record gets the returned path with status 100.
						MessageText messageObj2 = new MessageText(messageObj);
						StringUtil.echoLogs("filePath in ChatMessage is " + filePath);
						messageObj2.setmMessage(filePath);
						sendMessageToServer(messageObj2);
						MessageStorage.updateChatRecorder(messageObj.getMsgId(), filePath, 100);
					}
				}
			}
		});
		uploadTh.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) { 
			switch (requestCode) {
				case 66:
					ArrayList<String> pathList = intent.getStringArrayListExtra("outputList");
					// An empty or missing selection returns at once. The check after it is always
					// true once this point is passed.
					if (pathList == null || pathList.size() <= 0){
						return;
					}
					if(pathList!=null && pathList.size()>0){
						List<MessageText> temp = new ArrayList<MessageText>();
						for(String path :pathList){
							// Each selected image is compressed here before it reaches
							// uploadAndSend, which compresses it again because its extension is an
							// image one. Rejected files are skipped, and the rest are added in one
							// batch.
							String compressPath = ImageUtil.compressBySize(path, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
							compressPath = ImageUtil.compressByQuality(compressPath, 300);
							tempFilePath = compressPath;
							MessageText msg = uploadAndSend(Uri.parse("file://"+tempFilePath), 1);
							if(msg != null){
								temp.add(msg);
							}
						}
						if(temp.size()>0){
							mListMessages.addAll(temp);
							if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
								chatAdapter.getDatas().clear();
							}
							chatAdapter.getDatas().addAll(mListMessages);
							chatAdapter.notifyDataSetChanged();
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(chatAdapter.getCount() - 1);	
								}
							}, 150);
						}
					}
					break;
				// A chosen file is uploaded with upload type 4 from the URI the chooser returned.
				// ContentUtil turns that URI into a path.
				case SELECT_FILE:
					Uri uri = intent.getData();
					if(uri !=null){
						MessageText msg = uploadAndSend(uri, 4);
						if(msg != null){
							mListMessages.add(msg);
							if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
								chatAdapter.getDatas().clear();
							}
							chatAdapter.getDatas().addAll(mListMessages);
							chatAdapter.notifyDataSetChanged();
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(chatAdapter.getCount() - 1);	
								}
							}, 150);
						}
					}
					break;
				case SELECT_CAMERA:
					Uri uri2 = cameraFileUri;
					// Reads the photo from cameraFileUri, which must be set at this point
					// (possibly after being restored). When compression gives null, nothing is
					// uploaded.
					String compressPath = ImageUtil.compressBySize(uri2.getPath(), ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
					compressPath = ImageUtil.compressByQuality(compressPath, 300);
					tempFilePath = compressPath;
					if(tempFilePath !=null){
						MessageText msg = uploadAndSend(Uri.parse("file://"+tempFilePath), 1);
						if(msg != null){
							mListMessages.add(msg);
							if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
								chatAdapter.getDatas().clear();
							}
							chatAdapter.getDatas().addAll(mListMessages);
							chatAdapter.notifyDataSetChanged();
							listView.postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(chatAdapter.getCount() - 1);	
								}
							}, 150);
						}
					}
					break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is in the list view's own numbering, and getItemAtPosition reads it back in
		// that same numbering. Returning false lets the list go on handling the long click.
		messageClickedPosition = position;
		copyPopupMenu.show(view);
		return false;
	}

	/*
	 * save screen shot image
	 */
	private void saveSnapShot(){
		// Captures the window's decor view from its drawing cache, saves that to a file,
		// compresses it, and sends it as an image with upload type 1.
		WindowManager window = getWindowManager();  
		Display display = window.getDefaultDisplay();  
		int w = display.getWidth();  
		int h = display.getHeight();  
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
		View decorView = this.getWindow().getDecorView();
		// The drawing cache is turned on only for this capture. It is destroyed after the
		// compressed path has been built.
		decorView.setDrawingCacheEnabled(true);
		String snapShotPath = ImageUtil.saveBitmap(decorView.getDrawingCache());
		String compressPath = ImageUtil.compressBySize(snapShotPath,ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
		compressPath = ImageUtil.compressByQuality(compressPath, 300);
		tempFilePath = compressPath;
		decorView.destroyDrawingCache();
		
		// Unlike the other attachment paths, the list scrolls to the end at once, with no delay.
		MessageText msg = uploadAndSend(Uri.parse("file://"+tempFilePath), 1);
		if(msg != null){
			mListMessages.add(msg);
			if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
				chatAdapter.getDatas().clear();
			}
			chatAdapter.getDatas().addAll(mListMessages);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(chatAdapter.getCount() - 1);	
		}
	}

	private void initCopyAndPastePopupMenu(){
		// Builds the copy menu for list rows and the paste menu for the editor. Each has one item,
		// so the position argument is not read.
		copyPopupMenu = new PopupMenu(this,135);
		copyPopupMenu.addAction(new ActionItem(this, getString(R.string.chat_copy)));
		copyPopupMenu.setItemOnClickListener(new PopupMenu.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
				// The clip label is the message's category number as text, and the clip holds the
				// message body. For attachments, the body is the stored file path or the returned
				// path.
				MessageText message= (MessageText) listView.getItemAtPosition(messageClickedPosition);
				ClipDescription desc = new ClipDescription(message.getCategory()+"",new String[]{"text/plain"});
				ClipData data = new ClipData(desc, new ClipData.Item(message.getmMessage()));
				cmb.setPrimaryClip(data);
			}
		});

		pastePopupMenu = new PopupMenu(this,135);
		pastePopupMenu.addAction(new ActionItem(this, getString(R.string.chat_paste)));
		pastePopupMenu.setItemOnClickListener(new PopupMenu.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
				ClipData data = cmb.getPrimaryClip();
				// Only the first clip item is used, and only if it has text. That text is appended
				// at the end of the editor, not at the cursor.
				if(data!=null && data.getItemAt(0)!=null && data.getItemAt(0).getText()!=null){
					inputEditor.append(data.getItemAt(0).getText());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// instance is cleared only if it still points at this activity, so a newer chat screen
		// already stored there is kept.
		if (instance == this) {
			instance = null;
		}
		chatAdapter.onDestroy();
		super.onDestroy();
	}

	/**
	 * Shows the header's option icon and fills the title menu by conversation type. Types 2 and 5
	 * get call and SMS entries, and type 3 gets a single close entry.
	 */
	private void initTitlePopupMenu(final int msgType){
		titlePopupMenu = new PopupMenu(this,135);

		headerOption.setVisibility(View.VISIBLE);
		headerOption.setImageResource(R.drawable.icon_title_more);
		headerOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopupMenu.show(v);
			}
		} );

		// The menu is emptied before its actions are added, so the item positions below always
		// start at 0.
		titlePopupMenu.cleanAction();
		switch (msgType) {
		case 2:
		case 5:
			titlePopupMenu.addAction(new ActionItem(this, getString(R.string.popup_colleague_phone), R.drawable.icon_phone));
			titlePopupMenu.addAction(new ActionItem(this, getString(R.string.popup_colleague_sms), R.drawable.icon_sms));
			titlePopupMenu.setItemOnClickListener(new PopupMenu.OnItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {
					User user = null;
					String display = null;
					String phoneStr = null;
					// For type 2, the number to dial prefers phone over mobile, while the number
					// for SMS prefers a mobile that passes isChinaPhoneLegal. Either one may stay
					// null.
					if(msgType == 2){
						user = UserStorage.getUser(messageReceiveUserId);
						if(user!=null){
							if(TextUtils.isEmpty(user.phone)){
								if(!TextUtils.isEmpty(user.mobile)){
									display = user.mobile;
								}
							}else{
								display = user.phone;
							}
							if(StringUtil.isChinaPhoneLegal(user.mobile)){
								phoneStr = user.mobile;
							}else if(StringUtil.isChinaPhoneLegal(user.phone)){
								phoneStr = user.phone;
							}
						}
					}else if(msgType == 5){
						// For type 5, the user id itself is used as the number for both calling
						// and SMS.
						user = AssistanceStorage.getUser(SystemProperty.currentUserId(), messageReceiveUserId);
						if(user!=null){
							display = user.userId;
							phoneStr =user.userId;
						}
					}
					if(user!=null){
						// Position 0 dials and position 1 opens SMS. A user that cannot be found
						// gives a toast for either entry.
						switch(position){
						case 0:
							callPhone(display);
							break;
						case 1:
							sendSMS(phoneStr,"");
							break;
						}
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.no_exist_phone_number),Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		case 3:
			titlePopupMenu.addAction(new ActionItem(this, getString(R.string.popup_visitor_close)));
			titlePopupMenu.setItemOnClickListener(new PopupMenu.OnItemOnClickListener() {
				@Override
				public void onItemClick(ActionItem item, int position) {
					switch(position){
					case 0:
						// Sends the close command with this chat's id through the service and then
						// closes the screen at once, without waiting for any reply.
						sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, XEyeConstants.MSG_S2H_CMD_CLOSE_CHAT, ChatActivity.this.chatId);
						ChatActivity.this.finish();
						break;
					}
				}
			});
			break;
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
	 * call.
	 */
	private void callPhone(String num){
		if(TextUtils.isEmpty(num)){
			Toast.makeText(getApplicationContext(), getString(R.string.no_exist_phone_number),Toast.LENGTH_SHORT).show();
		}else{
			Intent intent =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +num));
			startActivity(intent);
		}
	}
	
	private void sendSMS(String num,String content){
		if(TextUtils.isEmpty(num)){
			Toast.makeText(getApplicationContext(), getString(R.string.no_exist_phone_number),Toast.LENGTH_SHORT).show();
		}else{
			Uri smsUri = null;
			// A number that fails the check opens the SMS app with a blank recipient. The body
			// passed in is sent as the "sms_body" extra.
			if(StringUtil.isChinaPhoneLegal(num)){
				smsUri =Uri.parse("smsto:"+num);
			}else{
				smsUri =Uri.parse("smsto: ");
			}
			
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);    
			sendIntent.putExtra("sms_body", content);   
			startActivity(sendIntent);
		}
	}

	/**
	 * Each "new_message" broadcast reloads the newer stored messages into the list.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("new Message broadcast receiver");
			loadNewMessages();
			chatAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onResume() {
		// The receiver is registered on every resume and unregistered in onStop, so each
		// registration is paired with one unregistration.
		IntentFilter filter = new IntentFilter("android.intent.action.new_message");
		registerReceiver(broadcastReceiver, filter);
		isShown =true;
		super.onResume();
	}

	@Override
	public void onPause() {
		// The flag is cleared in onPause, before onStop removes the receiver.
		isShown =false;
		super.onPause();
	}

	/**
	 * Types 2 and 5 go out as a colleague payload and type 3 as a visitor payload carrying the
	 * chat id. Any other type is not sent at all.
	 */
	protected void sendMessageToServer(MessageText msg){
		if (msg != null) {
			if (msg.getType() == 2 || msg.getType() == 5) {
				HandlerChatColleague.ChatColleague chatColleague = new HandlerChatColleague.ChatColleague();
				chatColleague.msg = msg.getmMessage();
				chatColleague.to = msg.getTo();
				// The payload's type flag is 1 for conversation type 5 and 0 for type 2.
				chatColleague.type = (msg.getType() == 5 ? 1: 0);
				chatColleague.category = msg.getCategory();
				chatColleague.msgId = msg.getMsgId();
				send(this, XEyeConstants.MSG_S2H_CMD_CHAT_COLLEGUE, chatColleague);
			}else if(msg.getType() == 3){
				HandlerChatVistor.ChatVisitor chatVisitor = new HandlerChatVistor.ChatVisitor();
				chatVisitor.chatId = msg.getChatId();
				// The visitor payload's font is always sent empty.
				chatVisitor.font = "";
				chatVisitor.msg = msg.getmMessage();
				chatVisitor.to = msg.getTo();
				chatVisitor.category = msg.getCategory();
				chatVisitor.msgId = msg.getMsgId();
				send(this, XEyeConstants.MSG_S2H_CMD_CHAT_VISITOR, chatVisitor);
			}
		}
	}

	/**
	 * Chat id from the "msg_chat_id" extra. It is used for storage queries, records of type 3 and
	 * the close command.
	 */
	private String chatId;

	/**
	 * Exposes the receiver id that this screen was opened with.
	 */
	public String getMessageToUserId(){
		return messageReceiveUserId;
	}

	/**
	 * Shows the message first, clears the editor, stores a record, and then sends. The order
	 * matters: the id returned by storage must be set on the message before sendMessageToServer
	 * copies it into the payload.
	 */
	protected void sendMessage(MessageText msg) {
		mListMessages.add(msg);
		inputEditor.setText(null);
		if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
			chatAdapter.getDatas().clear();
		}
		chatAdapter.getDatas().addAll(mListMessages);
		chatAdapter.notifyDataSetChanged();
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(chatAdapter.getCount() - 1);	
			}
		}, 150);

		ChatMessage notifyMsg = new ChatMessage();
		// Only types 2, 3 and 5 fill the record's fields, and type 3 also gets the chat id. For
		// any other type, an empty ChatMessage is stored.
		if(messageType == 2 || messageType == 5){
			notifyMsg.from = msg.getFrom();
			notifyMsg.to = msg.getTo();
			notifyMsg.nickName = msg.getToUserName();
			notifyMsg.msg = msg.getmMessage();
			notifyMsg.type = msg.getType();
			notifyMsg.sendStatus = msg.getSendStatus();
			notifyMsg.category = msg.getCategory();
			notifyMsg.time = msg.getSendTime();
		}else if(messageType == 3){
			notifyMsg.from = msg.getFrom();
			notifyMsg.to = msg.getTo();
			notifyMsg.nickName = msg.getToUserName();
			notifyMsg.msg = msg.getmMessage();
			notifyMsg.type = msg.getType();
			notifyMsg.sendStatus = msg.getSendStatus();
			notifyMsg.category = msg.getCategory();
			notifyMsg.time = msg.getSendTime();
			notifyMsg.chat = new Chat();
			notifyMsg.chat.id = msg.getChatId();
			notifyMsg.chat.msgType = 2;
		}
		long mId = MessageStorage.insertChatRecord(SystemProperty.currentUserId(), notifyMsg);
		msg.setMsgId(mId);

		// The message is sent right after the record is stored, with no wait. Results from the
		// service arrive later in handleRequestFromService.
		sendMessageToServer(msg);
	}

	@Override
	protected void doBind() {
		// Binds to XIm99Service, which send() needs before it can pass anything on.
		doBindService(XIm99Service.class);		
	}

	@Override
	protected void doStackRelated() {
	}

	@Override
	public void send(Context context, int subMsgType, Object argObj) {
		// Nothing is sent until the inherited mBound flag is true, or if the payload is null. Such
		// calls are dropped silently.
		if (mBound && argObj != null) {
			sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, argObj);
		}
	}

	/**
	 * Handle Requests from Service
	 * @param msg message from XIm99Service
	 */
	@Override
	public void handleRequestFromService(Message msg, int msgType) {
		ResultValuePair rvPair = new ResultValuePair();
		switch (msgType) {
		case XEyeConstants.MSG_H2U_CMD_CHAT_VISITOR_RESULT: {
			rvPair = (ResultValuePair)msg.obj;
			if (rvPair != null && rvPair.resultCode == 0){

			}
			break;
		}
		case XEyeConstants.MSG_H2U_CMD_CHAT_COLLEGUE_RESULT: {
			rvPair = (ResultValuePair)msg.obj;
			if (rvPair != null && rvPair.resultCode == 0) {

			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
		super.onStop();
	}

	private String getCurrentTime(){
		// Formats the current time as month-day hour:minute, for example "03-07 14:05", as the
		// refresh label.
		DateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");    
		Date date = new Date();   
		String nowTime = sDateFormat.format(date);
		return nowTime;
	}

	/**
	 * Pull-to-refresh: adds the next older page of stored history in front of the shown messages,
	 * or reports that there is no more after a delay.
	 */
	@Override
	public void onRefresh() {
		for(MessageText msg:localMsgList){
			StringUtil.echoLogs(">>>>>>>>>"+msg.getmMessage());
		}
		for(MessageText msg:mListMessages){
			StringUtil.echoLogs(">>>>>>>>>-------"+msg.getmMessage());
		}
		// With 25 stored entries, totalPage = 25 / 10 + 1 = 3. The first refresh moves currentPage
		// to 2 and copies indices 10 to 19, and the second moves it to 3 and copies 20 to 24.
		// After that, currentPage 3 is not below 3, so the no-more branch runs.
		int totalPage = localMsgList.size()/pageSize + 1;
		if(currentPage < totalPage){
			final List<MessageText> messageList = new ArrayList<MessageText>();
			currentPage++;
			// The end of the range is clamped to the size of the history. With exactly 20 entries,
			// the second refresh gets the range 20 to 19, copies nothing, and still rebuilds the
			// list.
			int position = pageSize*currentPage;
			if(position> localMsgList.size()){
				position = localMsgList.size();
			}
			StringUtil.echoLogs("the position of last message is "+position+" in ChatActivity.");
			StringUtil.echoLogs("the index of current page is "+currentPage+" in ChatActivity.");
			
			// The next page of localMsgList entries, up to position - 1, is reversed in the same
			// way as loadMessages and put in front of mListMessages, which then refills the adapter.
			for(int index = pageSize*(currentPage-1); index < position; index ++){
				StringUtil.echoLogs("message content is " + localMsgList.get(index).getmMessage() + " in ChatActivity.");
				messageList.add(0, localMsgList.get(index));
			}
			StringUtil.echoLogs("the size of current message list is "+ messageList.size() + " in ChatActivity.");
			// The adapter is cleared before mListMessages gets its new front page. The addAll that
			// follows then copies the combined list.
			if(chatAdapter.getDatas() !=null && chatAdapter.getDatas().size()>0){
				chatAdapter.getDatas().clear();
			}
			mListMessages.addAll(0, messageList);
			chatAdapter.getDatas().addAll(mListMessages);
			chatAdapter.notifyDataSetChanged();
			
			final int finalLastPosition = position;
			// Selection and the end of the refresh run 2000 ms later, in that order.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(finalLastPosition-1);
					listView.stopRefresh(getCurrentTime());
				}
			}, 2000);
		}else{
			// With no page left, the refresh still waits 2000 ms before it stops and shows the
			// no-more-data toast.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.stopRefresh(getCurrentTime());
					StringUtil.showToast(ChatActivity.this, "暂时没有更多数据，请稍后刷新！");
				}
			}, 2000);
		}
		
	}
}
