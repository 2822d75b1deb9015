/*
 * Holds one followed user as a Long id, the followUserId and the followContent text, with getters,
 * setters, a constructor that sets all three and an empty one.
 */
package com.dalmeno.newsapp.dao;

/**
 *  我的关注
 */
public class MineFollowEntity {

    /**
     * The Long id stays null after the empty constructor, like both Strings, until a setter or the
     * full constructor fills it.
     */
    Long id;
    String followUserId;
    String followContent;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFollowUserId() {
        return this.followUserId;
    }

    public void setFollowUserId(String followUserId) {
        this.followUserId = followUserId;
    }

    public String getFollowContent() {
        return this.followContent;
    }

    public void setFollowContent(String followContent) {
        this.followContent = followContent;
    }

    public MineFollowEntity(Long id, String followUserId, String followContent) {
        this.id = id;
        this.followUserId = followUserId;
        this.followContent = followContent;
    }

    public MineFollowEntity() {
    }
}
