/*
 * Plain holder for one praise with a setter for each field; toString prints all three fields
 * quoted, writing null as the word null.
 */
package com.smarthome.data.item;

/**
 * A praise on a moment (JSON optthumb[]): its id, and who gave it.
 */
public class PraiseItem {

    private String optid;
    private String userid;
    private String nick;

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

    /**
     * For example, optid 1, userid u and nick n give PraiseItem{optid='1', userid='u', nick='n'}.
     */
    @Override
    public String toString() {
        return "PraiseItem{" +
                "optid='" + optid + '\'' +
                ", userid='" + userid + '\'' +
                ", nick='" + nick + '\'' +
                '}';
    }
}
