package com.smarthome.data.bean;

/**
 * A message from /chat/message (JSON messages[]) or one kept in message_record.
 * type: 0 system, 1 inner, 2 colleague, 3 visitor chat, 4 user status, 5 assistant.
 * category: 0 text, 1 image, 2 audio, 3 video, 4 file. sendStatus and msgId are local.
 */
public class ChatMessage {

    public int type;
    public String from;
    public String to;
    public String msg;
    public String font;
    public long time;
    public int status;
    public int statusBy;
    public String nickName;
    public int category;
    public int sendStatus;
    public int isRead;
    public int isSender;
    public long msgId;
    public Chat chat;

    public ChatMessage() {
    }

    public String getMsg() {
        return msg;
    }

    public String getNickName() {
        return nickName;
    }

    public long getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "type=" + type +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", msg='" + msg + '\'' +
                ", time=" + time +
                ", status=" + status +
                ", statusBy=" + statusBy +
                ", nickName='" + nickName + '\'' +
                ", category=" + category +
                ", sendStatus=" + sendStatus +
                ", msgId=" + msgId +
                ", chat=" + chat +
                '}';
    }
}
