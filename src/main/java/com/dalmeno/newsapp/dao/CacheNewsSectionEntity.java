/*
 * Holds one news section as a row id plus a section id and section name, read and written through
 * plain getters and setters.
 */
package com.dalmeno.newsapp.dao;

/**
 *  新闻分类
 */
public class CacheNewsSectionEntity {

    Long id;

    String newsSectionId;

    String newsSectionName;


    public String getNewsSectionName() {
        return this.newsSectionName;
    }

    public void setNewsSectionName(String newsSectionName) {
        this.newsSectionName = newsSectionName;
    }

    public String getNewsSectionId() {
        return this.newsSectionId;
    }

    public void setNewsSectionId(String newsSectionId) {
        this.newsSectionId = newsSectionId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Values are stored as passed; newsSectionId and newsSectionName are both Strings, so swapping
     * them still compiles and stores each in the other field.
     */
    public CacheNewsSectionEntity(Long id, String newsSectionId,
                                  String newsSectionName) {
        this.id = id;
        this.newsSectionId = newsSectionId;
        this.newsSectionName = newsSectionName;
    }

    public CacheNewsSectionEntity() {
    }


}
