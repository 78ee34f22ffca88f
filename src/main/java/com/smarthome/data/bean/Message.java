/*
 * Holds one row of the conversation list as a Serializable bean, so it can be written whole with
 * Java serialization. Each field has a getter and a setter except nickName and loc, which can only
 * be set. toString prints most fields but leaves out nickName, chatType and loc.
 */
package com.smarthome.data.bean;

import java.io.Serializable;

/**
 * One conversation in the message list, a row of the message table (not JSON).
 * jidText is the peer id (fromId), userName the name shown, status the chat status.
 */
public class Message implements Serializable {

    /**
     * Fixed at 1, so serialized forms stay readable while fields change compatibly; an
     * incompatible change to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private int type;
    private String jidText;
    private String messageText;
    private long messageTime;
    private boolean newMessage;
    private String userName;
    private String nickName;
    private String chatId;
    private int chatType;
    /**
     * A plain int with no bound; nothing here stops it going negative.
     */
    private int count;
    private int status;
    private int category;
    private String loc;

    public Message() {
    }

    /**
     * Sets only type and userName; everything else keeps its default, e.g. null jidText and
     * chatId, 0 count and messageTime, false newMessage.
     */
    public Message(int type, String userName) {
        this.type = type;
        this.userName = userName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJidText() {
        return jidText;
    }

    public void setJidText(String jidText) {
        this.jidText = jidText;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public boolean getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stored only: no getter for nickName exists here.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Stored only, like nickName: loc has no getter here.
     */
    public void setLoc(String loc) {
        this.loc = loc;
    }

    @Override
    public String toString() {
        return "Message{" +
                "type=" + type +
                ", jidText='" + jidText + '\'' +
                ", messageText='" + messageText + '\'' +
                ", messageTime=" + messageTime +
                ", newMessage=" + newMessage +
                ", userName='" + userName + '\'' +
                ", chatId='" + chatId + '\'' +
                ", count=" + count +
                ", status=" + status +
                ", category=" + category +
                '}';
    }
}
