/*
 * Holds one cached news list row: a section id, a news id, the content as a string, a cache time
 * and two flags, each read and written through a plain getter and setter with no checks on any
 * value.
 */
package com.dalmeno.newsapp.dao;

/**
 *  新闻列表
 */
public class CacheNewsListEntity {

    /**
     * Boxed Long, so it stays null after the no-argument constructor until set, and unboxing that
     * null throws.
     */
    Long id;
    String section_id;
    String news_id;
    String newsContent;
    /**
     * Also a boxed Long that is null until set, with the same unboxing rule as id.
     */
    Long cache_time;
    /**
     * Both flags start false unless the full constructor or a setter changes them.
     */
    boolean isTop;
    boolean isRandom;

    public String getNewsContent() {
        return this.newsContent;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    public String getSection_id() {
        return this.section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getNews_id() {
        return this.news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCache_time() {
        return this.cache_time;
    }

    public void setCache_time(Long cache_time) {
        this.cache_time = cache_time;
    }

    public boolean getIsTop() {
        return this.isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean getIsRandom() {
        return this.isRandom;
    }

    public void setIsRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }

    /**
     * Values are stored in parameter order; section_id, news_id and newsContent are all Strings,
     * so a call that swaps two of them still compiles.
     */
    public CacheNewsListEntity(Long id, String section_id, String news_id,
                               String newsContent, Long cache_time, boolean isTop,
                               boolean isRandom) {
        this.id = id;
        this.section_id = section_id;
        this.news_id = news_id;
        this.newsContent = newsContent;
        this.cache_time = cache_time;
        this.isTop = isTop;
        this.isRandom = isRandom;
    }

    public CacheNewsListEntity() {
    }
}
