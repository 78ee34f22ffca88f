/*
 * Holds one mini web page, its author and its praise and comment entries as a bean with no logic.
 * The nested Comment class is the element type of that list. The praise flag is a separate field
 * from the list, so setting it adds or removes no entry, and keeping the two in step is up to the
 * caller.
 */
package com.smarthome.data.bean;

import java.util.ArrayList;

/**
 * A mini web page (动态): JSON data[] of /miniPage/query and a row of mini_web_page. Its praises
 * and comments are the Comment list (type 0 praise, 1 comment).
 */
public class Dynamic {

    private String id;
    private int compId;
    /**
     * Boxed Long, so it is null when no time is given; unboxing it into a long without a check
     * throws NullPointerException.
     */
    private Long createTime;
    private String desc;
    private String url;
    private String thumb;
    private String title;
    private String userId;
    private String userName;
    private String userTel;
    /**
     * Has a getter but no setter in this class.
     */
    private String userPhoto;
    /**
     * Whether the signed-in user has praised this page.
     */
    private boolean praise;
    /**
     * Null until set; nothing here creates an empty list, so callers check for null before
     * iterating.
     */
    private ArrayList<Comment> comment;

    public Dynamic() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setIsPraise(boolean praise) {
        this.praise = praise;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals change this page's list.
     */
    public ArrayList<Comment> getComment() {
        return comment;
    }

    public void setComment(ArrayList<Comment> comment) {
        this.comment = comment;
    }

    /**
     * A praise (type 0) or a comment (type 1) on a page; id is the page's id.
     */
    public static class Comment {

        public String id;
        /**
         * Primitive long, unlike the page's boxed createTime, so a missing time reads as 0 rather
         * than null.
         */
        public long createTime;
        public String userId;
        public String userName;
        /**
         * Any value other than 0 or 1 is stored as is; nothing here checks it.
         */
        public int type;
        public String note;

        public Comment() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Comment has no getter for createTime; the public field is read directly.
         */
        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
