/*
 * Holds one video section as a row id, a section id and a section name, using the same newsSection
 * field and accessor names as the news section class.
 */
package com.dalmeno.newsapp.dao;

/**
 *  视频分类
 */
public class CacheVideoSectionEntity {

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
     * Values are stored as passed; both strings share a type, so swapping the id and name
     * arguments still compiles and stores each in the other field.
     */
    public CacheVideoSectionEntity(Long id, String newsSectionId,
                                   String newsSectionName) {
        this.id = id;
        this.newsSectionId = newsSectionId;
        this.newsSectionName = newsSectionName;
    }

    public CacheVideoSectionEntity() {
    }


}
