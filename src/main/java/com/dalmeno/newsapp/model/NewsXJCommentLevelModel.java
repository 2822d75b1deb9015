package com.dalmeno.newsapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply under a first-level comment. It reads the keys the reply row shows, puser_name among
 * them: it is "" for a reply to the first-level comment and names the user answered otherwise.
 */
public class NewsXJCommentLevelModel extends NewsXJCommentModel {

	@Override
	public void ParseJSONObject(JSONObject mJSONObject) {
		try {
			String id = mJSONObject.getString("id");
			String user_id = mJSONObject.getString("user_id");
			String user_name = mJSONObject.getString("user_name");
			String user_avatar = mJSONObject.getString("user_avatar");
			String created_time = mJSONObject.getString("created_time");
			String content = mJSONObject.getString("content");
			String good_count = mJSONObject.getString("good_count");
			String good_status = mJSONObject.getString("good_status");
			String puser_name = mJSONObject.getString("puser_name");

			setId(id);
			setUser_id(user_id);
			setUser_name(user_name);
			setUserheader(user_avatar);
			setTime(created_time);
			setContent(content);
			setGood_count(good_count);
			setGoodstatus(good_status);
			setPuser_name(puser_name);
		} catch (JSONException e) {
		}
	}
}
