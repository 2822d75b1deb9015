package com.dalmeno.newsapp.Sections.News;

/**
 * The "more replies" row under a first-level comment: which comment, how many replies it has
 * (childNum, as text) and how many of them are shown now (showNum).
 */
public class CommentMoreModel {

    public String comment_id;
    public String childNum;
    public int showNum;
    public String level;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getChildNum() {
        return childNum;
    }

    public void setChildNum(String childNum) {
        this.childNum = childNum;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public String getLevel() {
        return level;
    }
}
