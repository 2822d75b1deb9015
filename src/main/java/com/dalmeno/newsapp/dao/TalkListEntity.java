/*
 * Holds one talk list row as a row id, a talk id and a talk content string, with plain getters and
 * setters.
 */
package com.dalmeno.newsapp.dao;

public class TalkListEntity {

    Long id;
    String talkid;
    String talkContent;

    public String getTalkContent() {
        return this.talkContent;
    }

    public void setTalkContent(String talkContent) {
        this.talkContent = talkContent;
    }

    public String getTalkid() {
        return this.talkid;
    }

    public void setTalkid(String talkid) {
        this.talkid = talkid;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Stores the three values as passed; the no-argument constructor leaves all three null.
     */
    public TalkListEntity(Long id, String talkid, String talkContent) {
        this.id = id;
        this.talkid = talkid;
        this.talkContent = talkContent;
    }

    public TalkListEntity() {
    }


}
