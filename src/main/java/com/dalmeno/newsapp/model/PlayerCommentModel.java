/*
 * Holds one of a user's comments together with the news item it was made on, filled from a server
 * JSON object by ParseJSONObject, with created_time stored in time. The author's name and avatar
 * are optional in the JSON.
 */
package com.dalmeno.newsapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment in a user's comment list, with the news item it was made on.
 */
public class PlayerCommentModel {

	public String id;
	public String user_id;
	/**
	 * Stays null when the item carries no author; MineCommentCell then shows the logged-in user.
	 */
	public String user_name;
	/**
	 * Stays null alongside user_name when user_name is absent from the JSON.
	 */
	public String user_header;
	public String time;
	public String content;
	public String news_id;
	public String news_title;
	public String news_image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_header() {
		return user_header;
	}

	public void setUser_header(String user_header) {
		this.user_header = user_header;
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

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getNews_image() {
		return news_image;
	}

	public void setNews_image(String news_image) {
		this.news_image = news_image;
	}

	/**
	 * Required keys are read and set one at a time, so a missing one stops parsing part-way with
	 * the earlier fields already set and the JSONException swallowed.
	 */
	public void ParseJSONObject(JSONObject mJSONObject){
        try {
            setId(mJSONObject.getString("id"));
            setUser_id(mJSONObject.getString("user_id"));
            setContent(mJSONObject.getString("content"));
            setTime(mJSONObject.getString("created_time"));
            setNews_id(mJSONObject.getString("news_id"));
            setNews_title(mJSONObject.getString("news_title"));
            setNews_image(mJSONObject.getString("news_image"));
            // The author pair is read only when user_name is present; user_header is then expected
            // too, and if it is absent, user_name has already been set when the exception ends
            // parsing.
            if (mJSONObject.has("user_name")) {
                setUser_name(mJSONObject.getString("user_name"));
                setUser_header(mJSONObject.getString("user_header"));
            }
       } catch (JSONException e) {
      }
    }
}
