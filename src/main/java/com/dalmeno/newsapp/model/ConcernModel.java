/*
 * Holds one user of a follow or fan list as four public strings and fills them from a server JSON
 * object through ParseJSONObject.
 */
package com.dalmeno.newsapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user in a follow or fan list.
 */
public class ConcernModel {

	public String user_id;
	public String user_name;
	public String user_header;
	public String user_intro;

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

	public String getUser_intro() {
		return user_intro;
	}

	public void setUser_intro(String user_intro) {
		this.user_intro = user_intro;
	}

	/**
	 * Sets the fields one key at a time, so a missing key ends parsing there: earlier keys stay
	 * set and later ones keep their old values, and the JSONException is swallowed without a
	 * trace.
	 */
	public void ParseJSONObject(JSONObject mJSONObject){
        try {
            setUser_id(mJSONObject.getString("user_id"));
            setUser_name(mJSONObject.getString("user_name"));
            setUser_header(mJSONObject.getString("user_header"));
            setUser_intro(mJSONObject.getString("user_intro"));
       } catch (JSONException e) {
      }
    }
}
