package com.smarthome.data.bean;

/**
 * The visitor chat a ChatMessage belongs to (JSON messages[].chat).
 */
public class Chat {

    public String id;
    /**
     * Server event: 0 session opened, 1 closed, 2/3 text, 4 agent switched, 5 visitor left.
     */
    public int msgType;
    /**
     * Set here from msgType: 1 open, 0 closed or ignored, 2 normal.
     */
    public int status;
    public int fromType;
    public Visitor viewer;

    public Chat() {
    }

    @Override
    public String toString() {
        return "Chat{" +
                "id='" + id + '\'' +
                ", msgType=" + msgType +
                ", status=" + status +
                ", viewer=" + viewer +
                '}';
    }
}
