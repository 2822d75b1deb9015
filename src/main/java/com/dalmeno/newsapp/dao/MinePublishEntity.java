/*
 * Holds one published item as a Long id, a news_id and its newsContent text, with getters,
 * setters, a full constructor and an empty constructor.
 */
package com.dalmeno.newsapp.dao;

/**
 *  我的发布
 */
public class MinePublishEntity {

    /**
     * Same three fields as the collect record; the empty constructor leaves them all null.
     */
    Long id;
    String news_id;
    String newsContent;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNews_id() {
        return this.news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getNewsContent() {
        return this.newsContent;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    public MinePublishEntity(Long id, String news_id, String newsContent) {
        this.id = id;
        this.news_id = news_id;
        this.newsContent = newsContent;
    }

    public MinePublishEntity() {
    }
}
