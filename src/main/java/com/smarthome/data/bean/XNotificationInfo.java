package com.smarthome.data.bean;

/**
 * What a new-message notification shows and opens: the sender, the latest text, the conversation
 * type and chat, and the number of unread messages.
 */
public class XNotificationInfo {

    public String userName;
    public String userMsg;
    public String userId;
    public int msgType;
    public String chatId;
    private int userMsgCount;

    public XNotificationInfo() {
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserMsg(String userMsg) {
        this.userMsg = userMsg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getUserMsgCount() {
        return userMsgCount;
    }

    public void setUserMsgCount(int userMsgCount) {
        this.userMsgCount = userMsgCount;
    }
}
