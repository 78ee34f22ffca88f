package com.smarthome.data.item;

/**
 * A comment on a moment (JSON optcomment[]): its id, who wrote it, the text, and whom it answers
 * (touser/tonick, empty for a new comment).
 */
public class CommentItem {

    private String optid;
    private String userid;
    private String nick;
    private String message;
    private String touser;
    private String tonick;

    public String getOptid() {
        return optid;
    }

    public void setOptid(String optid) {
        this.optid = optid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public String getTonick() {
        return tonick;
    }

    public void setTonick(String tonick) {
        this.tonick = tonick;
    }
}
