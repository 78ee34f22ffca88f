/*
 * Holds what the comment box needs as a settable bean with no logic. Every field starts null or 0,
 * so an instance nobody has filled reads as a new comment (commentType 0) on no moment, with no
 * text.
 */
package com.smarthome.data.item;

/**
 * What the comment box is for: the moment and its position in the list, the writer, and for a
 * reply (commentType 1, 0 for a new comment) the user answered and the comment id.
 */
public class CommentConfig {

    /**
     * Has a setter but no getter in this class.
     */
    private int commentPosition;
    private String momentId;
    private String userId;
    private String username;
    private String replyUserId;
    private String replyUsername;
    /**
     * Set-only as well; no getter exists here.
     */
    private String optionId;
    /**
     * Stored as given; nothing here limits it to 0 or 1.
     */
    private int commentType;
    /**
     * The typed text; null until setMessage runs.
     */
    private String message;

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUsername() {
        return replyUsername;
    }

    public void setReplyUsername(String replyUsername) {
        this.replyUsername = replyUsername;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
