/*
 * Holds one comment as string fields and fills them from a JSON object. ParseJSONObject reads
 * sixteen keys with getString into locals and then applies them through the setters, so a missing
 * key throws a JSONException that is swallowed and no field changes. Several JSON keys land under
 * other names: comment_count becomes child, bad_count becomes cai_count, user_avatar becomes
 * userheader, created_time becomes time, and good_status becomes goodstatus. setChild also parses
 * child into the int childCount, and that parse can throw outside the JSONException catch.
 */
package com.dalmeno.newsapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新精评论实体类
 * 
 */
public class NewsXJCommentModel {
	
	public String comments;
	public String comment_id;
	/**
	 * Not written by ParseJSONObject; the JSON user_name value goes to user_name instead.
	 */
	public String usernickname;
	public String userheader;
	public String goodstatus;
	public String time;
	public String content;
	public String id;
	public String pid;
	/**
	 * Defaults to "0" until a parse overwrites it with the JSON puser_id value.
	 */
	public String puser_id = "0";
	public String news_id;
	public String user_name;
	public String good_count;
	/**
	 * Not written by ParseJSONObject; the JSON comment_count key goes to child instead.
	 */
	public String comment_count;
	public String user_id;
	public String level;
	public String child;
	/**
	 * Defaults to the empty string and is not written by ParseJSONObject.
	 */
	public String puser_name = "";
	public String cai_count;
	/**
	 * Kept in step with child only through setChild; assigning the public child field directly
	 * leaves this count stale.
	 */
	public int childCount;
	
	
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	
	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
		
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
		// Integer.parseInt throws NumberFormatException for null or for non-integer text such as
		// "3.0" or "", so child must hold a plain integer. For example, "12" gives childCount 12.
		childCount = Integer.parseInt(child);
	}
	
	public String getPuser_name() {
		return puser_name;
	}

	public void setPuser_name(String puser_name) {
		this.puser_name = puser_name;
	}
	
	public String getCai_count() {
		return cai_count;
	}

	public void setCai_count(String cai_count) {
		this.cai_count = cai_count;
	}
	

	
	public void ParseJSONObject(JSONObject mJSONObject){
        String id,comment_id,pid,puser_id,user_id,news_id,content,good_count,user_name,
        user_avatar,created_time,good_status,level,child,cai_count,comments;
        try {
            id = mJSONObject.getString("id");
            comment_id = mJSONObject.getString("comment_id");
            pid = mJSONObject.getString("pid");
            puser_id = mJSONObject.getString("puser_id");
            user_id = mJSONObject.getString("user_id");
            news_id = mJSONObject.getString("news_id");
            content = mJSONObject.getString("content");
            good_count = mJSONObject.getString("good_count");
            user_name = mJSONObject.getString("user_name");
            user_avatar = mJSONObject.getString("user_avatar");
            created_time = mJSONObject.getString("created_time");
            good_status = mJSONObject.getString("good_status");
            level = mJSONObject.getString("level");
            child = mJSONObject.getString("comment_count");
            cai_count = mJSONObject.getString("bad_count");
            comments = mJSONObject.getString("comments");
            
            setId(id);
            setComment_id(comment_id);
            setPid(pid);
            setPuser_id(puser_id);
            setUser_id(user_id);
            setNews_id(news_id);
            setContent(content);
            setGood_count(good_count);
            setUser_name(user_name);
            setUserheader(user_avatar);
            setTime(created_time);
            setGoodstatus(good_status);
            // If setChild throws, the exception escapes ParseJSONObject after the setters above
            // have run, leaving cai_count, comments and level unset.
            setChild(child);
            setCai_count(cai_count);
            setComments(comments);
            setLevel(level);
       } catch (JSONException e) {
      }
    }

	

}
