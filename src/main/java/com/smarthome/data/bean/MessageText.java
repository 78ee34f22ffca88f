/*
 * Carries one chat row as a bean with no logic beyond the type checks at the end. The copy
 * constructor passes every field through the full constructor, so a new field has to be added to
 * both or copies will lose it. The type checks pick how a row is drawn: the numeric category
 * decides first, and only category 0 falls back to SystemUtil's check of mMessage.
 */
package com.smarthome.data.bean;

import android.content.Context;

import com.smarthome.util.SystemUtil;

/**
 * One row of the chat screen, read from message_record or built when sending.
 * mMessage is the text, or a local path / server URL for a file; category 0 text, 1 image,
 * 2 audio, 3 video, 4 file; sendStatus -2 failed, -1 sending, 100 sent; sendTime -1 means none.
 */
public class MessageText {

    private long msgId;
    private int type;
    private String to;
    private String from;
    private String owner;
    private String chatId;
    private String toUserName;
    private String mMessage;
    /**
     * Set only through the constructors; this class has no accessor for it.
     */
    private boolean mIsComMsg;
    private boolean mIsSender;
    private long sendTime;
    private int sendStatus;
    private int category;
    private int isRead;

    public MessageText() {
    }

    /**
     * The parameter order is not the field order: msgId comes after sendTime rather than first, so
     * check each argument's position when calling it.
     */
    public MessageText(int type, String to, String from, String owner, String chatId, String toUserName,
                       String mMessage, boolean mIsComMsg, boolean mIsSender, long sendTime, long msgId,
                       int sendStatus, int category, int isRead) {
        this.type = type;
        this.to = to;
        this.from = from;
        this.owner = owner;
        this.chatId = chatId;
        this.toUserName = toUserName;
        this.mMessage = mMessage;
        this.mIsComMsg = mIsComMsg;
        this.mIsSender = mIsSender;
        this.sendTime = sendTime;
        this.msgId = msgId;
        this.sendStatus = sendStatus;
        this.category = category;
        this.isRead = isRead;
    }

    /**
     * Strings are shared, and String is immutable, so changing a field of the copy never changes
     * the original.
     */
    public MessageText(MessageText other) {
        this(other.type, other.to, other.from, other.owner, other.chatId, other.toUserName, other.mMessage,
                other.mIsComMsg, other.mIsSender, other.sendTime, other.msgId, other.sendStatus, other.category,
                other.isRead);
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getChatId() {
        return chatId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public boolean ismIsSender() {
        return mIsSender;
    }

    public void setmIsSender(boolean mIsSender) {
        this.mIsSender = mIsSender;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Category 1, or a file message whose name is a picture's.
     */
    public boolean isImageMessage(Context context) {
        // Category 1 is an image whatever the text; category 0 asks SystemUtil about mMessage; any
        // other category is never an image here.
        return category == 1 || (category == 0 && SystemUtil.isImageMessage(mMessage));
    }

    /**
     * Same rule with category 2: e.g. category 0 with a message SystemUtil takes for audio also
     * returns true.
     */
    public boolean isAudioMessage(Context context) {
        return category == 2 || (category == 0 && SystemUtil.isAudioMessage(mMessage));
    }

    /**
     * Same rule with category 3.
     */
    public boolean isVideoMessage(Context context) {
        return category == 3 || (category == 0 && SystemUtil.isVideoMessage(mMessage));
    }

    /**
     * Only category 4 counts; there is no fallback on mMessage, so a category 0 row is never an
     * attachment.
     */
    public boolean isAttach() {
        return category == 4;
    }
}
