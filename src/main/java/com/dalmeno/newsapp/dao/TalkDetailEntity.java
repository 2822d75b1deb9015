/*
 * Holds one talk detail record: a row id and seven strings for the talk id, a related news id,
 * title, intro, share URL, image and content, each read and written through a plain getter and
 * setter with no validation.
 */
package com.dalmeno.newsapp.dao;

public class TalkDetailEntity {

    /**
     * Boxed Long, null after the no-argument constructor until setId is called.
     */
    Long id;

    /**
     * talk_id and news_id are kept separately; nothing here links one to the other or checks
     * either for null.
     */
    String talk_id;
    String news_id;
    String talk_title;
    String talk_intro;
    String talk_shareUrl;
    String talk_image;
    String talk_content;

    public String getTalk_content() {
        return this.talk_content;
    }

    public void setTalk_content(String talk_content) {
        this.talk_content = talk_content;
    }

    public String getTalk_image() {
        return this.talk_image;
    }

    public void setTalk_image(String talk_image) {
        this.talk_image = talk_image;
    }

    public String getTalk_shareUrl() {
        return this.talk_shareUrl;
    }

    public void setTalk_shareUrl(String talk_shareUrl) {
        this.talk_shareUrl = talk_shareUrl;
    }

    public String getTalk_intro() {
        return this.talk_intro;
    }

    public void setTalk_intro(String talk_intro) {
        this.talk_intro = talk_intro;
    }

    public String getTalk_title() {
        return this.talk_title;
    }

    public void setTalk_title(String talk_title) {
        this.talk_title = talk_title;
    }

    public String getTalk_id() {
        return this.talk_id;
    }

    public void setTalk_id(String talk_id) {
        this.talk_id = talk_id;
    }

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

    /**
     * The seven Strings follow id in a fixed order: talk_id, news_id, title, intro, share URL,
     * image, content; a call that swaps any two still compiles and silently stores values in the
     * wrong fields.
     */
    public TalkDetailEntity(Long id, String talk_id, String news_id,
                            String talk_title, String talk_intro, String talk_shareUrl,
                            String talk_image, String talk_content) {
        this.id = id;
        this.talk_id = talk_id;
        this.news_id = news_id;
        this.talk_title = talk_title;
        this.talk_intro = talk_intro;
        this.talk_shareUrl = talk_shareUrl;
        this.talk_image = talk_image;
        this.talk_content = talk_content;
    }

    /**
     * Leaves every field null.
     */
    public TalkDetailEntity() {
    }


}
