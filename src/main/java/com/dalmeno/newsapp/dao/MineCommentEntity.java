/*
 * Holds one comment of the user as a Long id, the commentId and the commentContent text, with
 * getters, setters and two constructors.
 */
package com.dalmeno.newsapp.dao;

/**
 *  我的评论
 */
public class MineCommentEntity {

    /**
     * Fields are package-private, so code in this package can read them without the getters; the
     * empty constructor leaves each one null.
     */
    Long id;
    String commentId;
    String commentContent;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCommentId() {
        return this.commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return this.commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public MineCommentEntity(Long id, String commentId, String commentContent) {
        this.id = id;
        this.commentId = commentId;
        this.commentContent = commentContent;
    }

    public MineCommentEntity() {
    }
}
