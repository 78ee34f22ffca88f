/*
 * Polls the server for new chat messages once a second while the application reports a connection,
 * then sorts, stores and announces them. Each reply list is walked once. Focus requests, empty
 * texts and closed or empty chats are filtered out. Status messages update stored users and can
 * mark this account as kicked. Chat events are rewritten into readable text by
 * convertTypeIntoMessage and may trigger the connect auto-reply. Promoter messages get a nickname.
 * The remaining messages are saved through MessageStorage, announced by a broadcast and passed to
 * showNotification, which builds previews with getMessageText. onStartCommand keeps at most one
 * polling thread alive, and onDestroy interrupts it.
 */
package com.smarthome.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.AutoResponse;
import com.smarthome.data.bean.Chat;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.Message;
import com.smarthome.data.bean.User;
import com.smarthome.data.bean.XNotificationInfo;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.manager.XNotificationManager;
import com.smarthome.mvpi.model.GetMessageModel;
import com.smarthome.net.HandlerChatVistor;
import com.smarthome.util.StringUtil;
import com.smarthome.util.SystemUtil;
import com.smarthome.view.activity.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取访客发起的对话请求
 * <p>
 * 访客对话请求服务器;并判断访客对话请求的类型
 */
public class GetMessageService extends Service {
    public static final String GET_MESSAGE_SERVICE_ACTION = "com.smarthome.service.GetMessageService.ACTION";
    private GetMessageModel getMessageModel;
    private Context context;
    /**
     * Only one polling thread is kept; onStartCommand replaces it only after the previous thread
     * has ended.
     */
    private GetMessageThread getMessageThread;

    @Override
    public void onCreate() {
        context = Talk99Application.getInstance();
        // The model is built on the application context here, so onCreate must run before the
        // thread starts polling.
        getMessageModel = new GetMessageModel(context);
        StringUtil.echoLogs("get message service is started.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        StringUtil.echoLogs("onDestroy is called in get message service.");
        // interrupt wakes the thread from its sleep, so its InterruptedException handler returns
        // and polling stops.
        if (getMessageThread != null) {
            getMessageThread.interrupt();
            getMessageThread = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StringUtil.echoLogs("onStartCommand is called in get message service.");
        // A new polling thread is created only when no earlier one is still running.
        if (getMessageThread == null || !getMessageThread.isAlive()) {
            getMessageThread = new GetMessageThread();
            getMessageThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class GetMessageThread extends Thread {
        @Override
        public void run() {
            // 断开连接时退出消息获取线程。
            while (Talk99Application.getInstance().isConnected()) {
                try {
                    // Sleeping first makes each request at least one second after the previous
                    // one, and the first request one second after the thread starts.
                    sleep(1000);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    StringUtil.echoLogs("the time of get message service is " + simpleDateFormat.format(new Date()));

                    List<ParameterValuePair> parameterValuePairList = new ArrayList<>();
                    parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
                    getMessageModel.getMessage(parameterValuePairList, new DataRequestListener() {
                        @Override
                        public void loadSuccess(Object object) {
                            //解析返回结果
                            if (object != null) {
                                // The model's reply is cast directly to a list of ChatMessage. A
                                // null or empty list ends the callback without storing anything or
                                // sending any broadcast.
                                List<ChatMessage> chatMessageList = (List<ChatMessage>) object;
                                if (chatMessageList != null && chatMessageList.size() > 0) {
                                    List<ChatMessage> msgStatusList = new ArrayList<>();
                                    List<ChatMessage> msgFilterList = new ArrayList<>();
                                    // Set only by a status message sent from the current user with
                                    // status 0 and statusBy 0; it is acted on after the loop, once
                                    // all messages are processed.
                                    boolean kicked = false;
                                    String currentUser = SystemProperty.currentUserId();
                                    long receivedAt = System.currentTimeMillis();
                                    for (ChatMessage one : chatMessageList) {// 从服务器api返回消息-->先转换成本地类对应的消息格式，保存数据库，更新消息按钮和列表
                                        StringUtil.echoLogs("chat message in service is: " + one.toString());

                                        // The focus marker is matched without regard to case and
                                        // is checked before the type, so such a message is dropped
                                        // whatever its type.
                                        if (one.msg != null && one.msg.equalsIgnoreCase("<GETFOCUS>")) {
                                            // 焦点请求，过滤处理
                                            msgFilterList.add(one);
                                        } else if (one.type == 1 || one.type == 2) {
                                            // Text and system messages (types 1 and 2) are kept
                                            // only when they carry text.
                                            if (TextUtils.isEmpty(one.msg)) {
                                                msgFilterList.add(one);
                                            }
                                        } else if (one.type == 4) {
                                            // Every status message goes to msgStatusList for the
                                            // user-status update and is later removed from the
                                            // chat list, so it is never stored as a chat record.
                                            msgStatusList.add(one);
                                            if (currentUser.equalsIgnoreCase(one.from) && one.status == 0
                                                    && one.statusBy == 0) {
                                                kicked = true;
                                            }
                                        } else if (one.type == 3) {
                                            // A chat event without a chat object cannot be
                                            // converted, so it is dropped.
                                            if (one.chat == null) {
                                                msgFilterList.add(one);
                                            } else {
                                                // Conversion runs before the status checks below, so
                                                // they read the status convertTypeIntoMessage sets.
                                                // For example, a chat with msgType 4 (agent
                                                // switched) gets status 0 and is filtered out.
                                                convertTypeIntoMessage(one);

                                                if (one.chat.status == 0) {
                                                    msgFilterList.add(one);
                                                }
                                                // Only an opened chat (status 1) can trigger the
                                                // auto-reply: the login result's autoResp must
                                                // exist, have option 1 and carry a non-empty connect
                                                // message.
                                                if (one.chat.status == 1) {
                                                    LoginResult userInfo = SystemProperty.getLoginResult();
                                                    AutoResponse autoResp = userInfo.autoResp;
                                                    if (autoResp != null) {
                                                        if (autoResp.getOption() == 1) {
                                                            if (autoResp.getMsgAtConnect() != null && autoResp.getMsgAtConnect().length() > 0) {
                                                                // At this point one.time still holds the server
                                                                // time, because the local time is assigned further
                                                                // down in the loop; the auto-reply record copies
                                                                // that earlier value.
                                                                chatAutoResponse(one, autoResp);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (one.type == 5) {
                                            if (one.nickName == null || one.nickName.length() == 0) {
                                                // A promoter message without a nickname takes its
                                                // label from the stored user matching the sender. If
                                                // no stored user is found, the nickname stays empty.
                                                User user = AssistanceStorage.getUser(SystemProperty.currentUserId(), one.from);
                                                if (user != null) {
                                                    one.nickName = user.getPromoterLabel(getString(R.string.promoter));
                                                }
                                            }
                                        }

                                        // A system message without a sender is dropped as well. A
                                        // message that is also empty can be added twice, which
                                        // removeAll tolerates.
                                        if (one.type == 2 && TextUtils.isEmpty(one.from)) {
                                            msgFilterList.add(one);
                                        }
                                        // Every message, including the filtered ones, gets the
                                        // local receive time in place of the server time, one
                                        // millisecond apart so that a poll keeps its order.
                                        one.time = receivedAt++;
                                    }

                                    if (msgFilterList.size() > 0) {
                                        // Filtered messages are removed only after the loop, so
                                        // the loop never modifies the list it is iterating over.
                                        chatMessageList.removeAll(msgFilterList);
                                    }
                                    if (msgStatusList.size() > 0) {
                                        // Stored user statuses are updated from the status
                                        // messages before those messages leave the chat list.
                                        UserStorage.updateUserStatusByMessage(msgStatusList);
                                        chatMessageList.removeAll(msgStatusList);
                                    }
                                    // The database insert, the new-message broadcast and the
                                    // notifications happen only when at least one message survives
                                    // filtering.
                                    if (chatMessageList.size() > 0) {
                                        MessageStorage.insertChatRecord(SystemProperty.currentUserId(), chatMessageList);
                                        //---通知有新消息---//
                                        Intent intent = new Intent("android.intent.action.new_message");
                                        sendBroadcast(intent);
                                        //消息通知提示
                                        showNotification(chatMessageList);
                                    }

                                    // The kicked broadcast is sent even when no chat message was
                                    // stored, and only after any storing and notifying for this
                                    // poll.
                                    if (kicked) {
                                        Intent kickedReceiver = new Intent("com.smarthome.im99.KickedBroadcastReceiver.ACTION");
                                        kickedReceiver.putExtra("kickedMessage", "Your account has been logged in other device.");
                                        sendBroadcast(kickedReceiver);
                                    }
                                }
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    // A NullPointerException raised during a cycle is logged, and polling
                    // continues with the next cycle.
                    StringUtil.echoLogs("exception in GetMessageService is " + e.getMessage());
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt from onDestroy ends the thread at once instead of waiting for
                    // the connection check.
                    return;
                }
            }
        }
    }

    /**
     * Maps the chat's msgType to display text and a chat status. Type 0 (open) gets the open text
     * and status 1. Types 1 (close), 4 (switch) and 5 (leave) get their resource text and status
     * 0, which makes the caller drop them. Types 2, 3 and any other value keep the original text
     * with status 2.
     */
    private void convertTypeIntoMessage(ChatMessage msg) {
        int type = msg.chat.msgType;
        // 对话状态
        int status = 2;
        // 对话状态说明
        String content = msg.msg;
        switch (type) {
            case 0:
                // 0:会话打开
                content = getString(R.string.visitor_session_open);
                status = 1;
                break;
            case 1:
                // 1:会话关闭
                content = getString(R.string.visitor_session_close);
                status = 0;
                break;
            case 2:
                content = msg.msg;
                status = 2;
                break;
            case 3:
                content = msg.msg;
                status = 2;
                break;
            case 4:
                // 4:客服被切换
                content = getString(R.string.visitor_session_shift);
                status = 0;
                break;
            case 5:
                // 5:离开状态
                content = getString(R.string.visitor_session_leave);
                status = 0;
                break;
            default:
                break;
        }

        msg.msg = content;
        msg.chat.status = status;
    }

    /**
     * Sends the account's connect message to the visitor through chatToVisitor. It also inserts a
     * local record of that reply, from the saved login id (defaulting to "0") to the visitor, with
     * type 3 and chat msgType 0. The record is stored without waiting for the send's reply, and it
     * copies the triggering message's chat id, viewer, nickname and time.
     */
    private void chatAutoResponse(ChatMessage one, AutoResponse autoResp) {
        HandlerChatVistor.ChatVisitor chatVisitor = new HandlerChatVistor.ChatVisitor();
        chatVisitor.chatId = one.chat.id;
        chatVisitor.font = "";
        chatVisitor.msg = autoResp.getMsgAtConnect();
        chatVisitor.to = one.from;
        chatToVisitor(chatVisitor);
        //再缓存插入到本地数据库
        ChatMessage respMessage = new ChatMessage();
        respMessage.from = SystemProperty.getProperty("account_login_id", "0");
        respMessage.to = one.from;
        respMessage.msg = autoResp.getMsgAtConnect();
        respMessage.type = 3;
        respMessage.time = one.time;
        respMessage.sendStatus = 0;
        respMessage.category = 0;
        respMessage.nickName = one.nickName;
        respMessage.chat = new Chat();
        respMessage.chat.viewer = one.chat.viewer;
        respMessage.chat.id = one.chat.id;
        respMessage.chat.msgType = 0;
        MessageStorage.insertChatRecord(SystemProperty.currentUserId(), respMessage);
    }

    /**
     * Loads the stored new chats and keeps those that match an incoming message of this poll. Type
     * 0 and type 1 chats match an incoming message of the same type and are relabelled as system
     * or internal messages. Other chats match an incoming message whose sender equals their jid. A
     * match is suppressed when ChatActivity is showing that same conversation or message type, and
     * stored chats with no match get no notification.
     */
    private void showNotification(List<ChatMessage> messageList) {
        try {
            List<Message> mFilterList = new ArrayList<>();
            List<Message> mOriginalList = MessageStorage.loadNewChats(SystemProperty.currentUserId());
            for (Message tmp : mOriginalList) {
                // needNotify starts false and is decided by the first matching incoming message
                // only, because each branch breaks out of the inner loop.
                boolean needNotify = false;
                for (ChatMessage item : messageList) {
                    if (tmp.getType() == 0 && item.type == 0) {
                        if (ChatActivity.isShowing() && ChatActivity.getInstance().messageType == 0) {
                            // 如果该页面实例存在，且是显示的当前消息
                            needNotify = false;
                        } else {
                            tmp.setUserName(getString(R.string.system_info_msg));
                            needNotify = true;
                        }
                        break;
                    } else if (tmp.getType() == 1 && item.type == 1) {
                        if (ChatActivity.isShowing() && ChatActivity.getInstance().messageType == 1) {
                            needNotify = false;
                        } else {
                            tmp.setUserName(getString(R.string.inner_info_msg));
                            needNotify = true;
                        }
                        break;
                    } else if (tmp.getJidText() != null && tmp.getJidText().equals(item.from)) {
                        if (ChatActivity.isShowing() && tmp.getJidText().equals(ChatActivity.getInstance().getMessageToUserId())) {
                            needNotify = false;
                        } else {
                            needNotify = true;
                        }
                        break;
                    }
                }

                if (!needNotify) {
                    mFilterList.add(tmp);
                }
            }

            // What remains in mOriginalList are the chats that need a notification; each one gets
            // its own notification below.
            mOriginalList.removeAll(mFilterList);

            if (mOriginalList.size() > 0) {
                for (Message msgStore : mOriginalList) {
                    try {
                        XNotificationInfo info = new XNotificationInfo();
                        info.setUserMsg(getMessageText(msgStore));
                        String username = msgStore.getUserName();
                        // Names longer than 15 characters are shortened to a fixed prefix plus
                        // their first 4 characters; for example, a 20-character name becomes the
                        // prefix followed by its first four characters.
                        if (username.length() > 15) {
                            username = "来宾" + username.substring(0, 4);
                        }
                        info.setUserName(username);
                        info.setUserId(msgStore.getJidText());
                        info.setMsgType(msgStore.getType());
                        info.setChatId(msgStore.getChatId());
                        info.setUserMsgCount(msgStore.getCount());
                        XNotificationManager.getInstance().createNotification(0, info);
                    } catch (Exception e) {
                        XNotificationInfo info = new XNotificationInfo();
                        info.setUserMsg(getMessageText(msgStore));
                        String username = msgStore.getUserName();
                        if (username.length() > 15) {
                            username = "来宾" + username.substring(0, 4);
                        }
                        info.setUserName(username);
                        info.setUserId(msgStore.getJidText());
                        info.setMsgType(msgStore.getType());
                        info.setChatId(msgStore.getChatId());
                        info.setUserMsgCount(msgStore.getCount());
                        XNotificationManager.getInstance().createNotification(0, info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Card-like text containing "type" together with "shop", "product" or "title" becomes the
     * unsupported placeholder. Attachments, found by text or by category > 0, become a label:
     * category 2 audio, 1 image, 3 video, 4 attachment. Other categories get the placeholder.
     */
    private String getMessageText(Message messageStorage) {
        String msg = messageStorage.getMessageText();
        // The card check runs first, and the attachment check below can still overwrite its
        // placeholder. For example, a text containing "type" and "title" with category 1 first
        // becomes the placeholder, then the image label.
        if (msg.contains("type") && (msg.contains("shop") || msg.contains("product") || msg.contains("title"))) {
            msg = "[暂不支持此类型]";
        }

        if (SystemUtil.isAttachMessage(msg) || messageStorage.getCategory() > 0) {
            if (SystemUtil.isAudioMessage(msg) || messageStorage.getCategory() == 2) {
                msg = Talk99Application.getInstance().getString(R.string.file_audio);
            } else if (SystemUtil.isImageMessage(msg) || messageStorage.getCategory() == 1) {
                msg = Talk99Application.getInstance().getString(R.string.file_image);
            } else if (SystemUtil.isVideoMessage(msg) || messageStorage.getCategory() == 3) {
                msg = Talk99Application.getInstance().getString(R.string.file_video);
            } else if (SystemUtil.isAttachMessage(msg) || messageStorage.getCategory() == 4) {
                msg = Talk99Application.getInstance().getString(R.string.file_att);
            } else {
                msg = "[暂不支持此类型]";
            }
        }

        return msg;
    }

    /**
     * Posts the chat id, current token, recipient, text, font and category to the visitor. The
     * reply is only logged: "success" and "err.offline" produce log lines, and anything else is
     * ignored.
     */
    private void chatToVisitor(HandlerChatVistor.ChatVisitor chatVisitor) {
        StringUtil.echoLogs("reLogin has been called in check login service.");
        List<ParameterValuePair> parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("chatId", chatVisitor.chatId));
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("to", chatVisitor.to));
        parameterValuePairList.add(new ParameterValuePair("msg", chatVisitor.msg));
        parameterValuePairList.add(new ParameterValuePair("font", chatVisitor.font));
        parameterValuePairList.add(new ParameterValuePair("category", chatVisitor.category));
        getMessageModel.chat2Visitor(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                //解析返回结果
                if (object != null) {
                    String result = (String) object;
                    if (!TextUtils.isEmpty(result)) {
                        switch (result) {
                            case "success":
                                StringUtil.echoLogs("auto response message");
                                break;
                            case "err.offline":
                                StringUtil.echoLogs(result);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        });
    }
}
