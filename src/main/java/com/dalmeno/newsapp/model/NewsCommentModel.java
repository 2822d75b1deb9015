/*
 * Holds one news comment taken from JSON, together with flags for separator lines in the view.
 * ParseJSONObject reads every key first and then fills the fields through the setters, so setChild
 * keeps childCount in step with child. The separator flags, count2/count3 with their _end flags,
 * comment_count and usernickname are only changed through their own setters or fields; parsing
 * leaves them as they are.
 */
package com.dalmeno.newsapp.model;

import com.dalmeno.ui_component.TKViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentModel extends TKViewModel {
    public String id; // 评论 Id
    public String comment_id;
    public String user_id;
    public String pid;
    public String puser_id;
    public String news_id;
    public String content;
    public String good_count;
    public String user_name;
    /**
     * Holds the server's "created_time" string unchanged.
     */
    public String time;
    public String goodstatus;
    /**
     * Filled from the JSON keys "bad_status" and "bad_count".
     */
    public String cai_status;
    public String cai_count;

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
     * Filled from the JSON key "user_avatar".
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
     * ParseJSONObject does not fill this.
     */
    public String comment_count;
    /**
     * Derived in setChild; stays 0 until setChild runs with a number.
     */
    public int childCount;

    // ##### 前面是数据 ############
    public boolean showLv1VSepTop = false;
    public boolean showLv1VSepBottom = false;
    public boolean showLv2HSep = false;
    public boolean showLv2VSepTop = false;
    public boolean showLv2VSepBottom = false;
    public boolean showLv3HSep = false; //分割线显示状态
    /**
     * Sets all six separator flags back to false, their starting values.
     */
    public void resetSepVisiblity() {
        this.showLv1VSepTop = false;
        this.showLv1VSepBottom = false;
        this.showLv2HSep = false;
        this.showLv2VSepTop = false;
        this.showLv2VSepBottom = false;
        this.showLv3HSep = false;
    }



    /**
     * Kept as the raw string from the JSON "level" key.
     */
    public String level;
    public String child;    // 子评论数量
    /**
     * Neither count is read from JSON; callers set them directly.
     */
    public String count2;
    public String count3;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
        // A null, empty or non-numeric value counts as no children.
        try {
            this.childCount = Integer.parseInt( child );
        } catch ( NumberFormatException e ) {
            this.childCount = 0;
        }
    }

    public String getCount2() {
        return count2;
    }

    public void setCount2( String count2 ) {
        this.count2 = count2;
    }

    public String getCount3() {
        return count3;
    }

    public void setCount3( String count3 ) {
        this.count3 = count3;
    }

    /**
     * 回复
     */
    public String puser_name;

    public String getPuser_name() {
        return puser_name;
    }

    public void setPuser_name(String puser_name) {
        this.puser_name = puser_name;
    }

    /**
     * Default to false; parsing does not set them.
     */
    public boolean count2_end;
    public boolean count3_end;

    public boolean isCount2_end() {
        return count2_end;
    }

    public void setCount2_end(boolean count2_end) {
        this.count2_end = count2_end;
    }

    public boolean isCount3_end() {
        return count3_end;
    }

    public void setCount3_end(boolean count3_end) {
        this.count3_end = count3_end;
    }

    public String getCai_count() {
        return cai_count;
    }

    public void setCai_count(String cai_count) {
        this.cai_count = cai_count;
    }

    public String getCai_status() {
        return cai_status;
    }

    public void setCai_status(String cai_status) {
        this.cai_status = cai_status;
    }

    /**
     * Reads 17 keys with getString, which throws JSONException when a key is missing and turns
     * numeric values into strings. All reads happen before any setter runs, so a missing key
     * leaves this object unchanged.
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
            String level = jo.getString("level");
            String child_count = jo.getString("child_count");

            String puser_name = jo.getString("puser_name");
            String bad_count = jo.getString("bad_count");
            String bad_status = jo.getString("bad_status");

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
            // Goes through setChild so that childCount is parsed as well; for example, "3" gives 3
            // and "" gives 0.
            this.setChild( child_count );

            this.setPuser_name( puser_name );
            this.setCai_count( bad_count );
            this.setCai_status( bad_status );

            this.setLevel( level );
        } catch ( JSONException e ) {}
    }


}
