package com.smarthome.data.bean;

/**
 * A comment to post on a mini web page: the page id and the text.
 */
public class MiniPageComment {

    private String id;
    private String comment;

    public MiniPageComment(String id, String comment) {
        this.id = id;
        this.comment = comment;
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }
}
