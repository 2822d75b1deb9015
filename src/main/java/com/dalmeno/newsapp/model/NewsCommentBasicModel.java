/*
 * Holds one comment row as public strings, filled from a server JSON object by ParseJSONObject,
 * and extends TKViewModel so it can be passed wherever that type is taken. The JSON keys don't all
 * match the field names: user_avatar goes to userheader, created_time to time and good_status to
 * goodstatus. Every value stays a String, counts and flags included, so callers parse numbers
 * themselves.
 */
package com.dalmeno.newsapp.model;

import com.dalmeno.ui_component.TKViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reduced form of NewsCommentModel with no separator flags, level or child counts. It reads
 * comment_count instead of child_count.
 */
public class NewsCommentBasicModel extends TKViewModel {
    /**
     * Filled from the "id" key; comment_id is a separate key read alongside it.
     */
    public String id; // 评论 Id
    public String comment_id;
    public String user_id;
    public String pid;
    public String puser_id;
    public String news_id;
    public String content;
    /**
     * Kept as the server's string, for example "12", and never converted to a number here.
     */
    public String good_count;
    public String user_name;
    public String time;
    /**
     * Filled from good_status exactly as sent; this class gives its values no meaning.
     */
    public String goodstatus;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String usernickname;

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUserheader() {
        return userheader;
    }

    public void setUserheader(String userheader) {
        this.userheader = userheader;
    }

    public String getGoodstatus() {
        return goodstatus;
    }

    public void setGoodstatus(String goodstatus) {
        this.goodstatus = goodstatus;
    }

    /**
     * Holds the value of the user_avatar key.
     */
    public String userheader;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPuser_id() {
        return puser_id;
    }

    public void setPuser_id(String puser_id) {
        this.puser_id = puser_id;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getGood_count() {
        return good_count;
    }

    public void setGood_count(String good_count) {
        this.good_count = good_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Filled from the comment_count key, which must be present for any field to be set.
     */
    public String comment_count;

    /**
     * All 13 keys are read before any setter runs, so a missing key leaves every field as it was.
     * The JSONException is printed and not rethrown. usernickname is never filled here.
     */
    public void ParseJSONObject( JSONObject jo ){
        try {
            String id = jo.getString("id");
            String comment_id = jo.getString("comment_id");
            String pid = jo.getString("pid");
            String puser_id = jo.getString("puser_id");
            String user_id = jo.getString("user_id");
            String news_id = jo.getString("news_id");
            String content = jo.getString("content");
            String good_count = jo.getString("good_count");

            String user_name = jo.getString("user_name");
            String user_avatar = jo.getString("user_avatar");
            String created_time = jo.getString("created_time");
            String good_status = jo.getString("good_status");
            String comment_count = jo.getString("comment_count");

            // Setters run only after the last read succeeds; moving a setter between the reads
            // would let a failed parse leave the model half updated.
            this.setId( id );
            this.setComment_id( comment_id );

            this.setPid( pid );
            this.setPuser_id( puser_id );
            this.setUser_id( user_id );
            this.setNews_id( news_id );
            this.setContent( content );
            this.setGood_count( good_count );

            this.setUser_name( user_name );
            this.setUserheader( user_avatar );
            this.setTime( created_time );
            this.setGoodstatus( good_status );
            this.setComment_count( comment_count );
        } catch ( JSONException e ) {
            // A caller can't tell a failed parse from a successful one except by finding the
            // fields unchanged.
            e.printStackTrace();
        }
    }


}
