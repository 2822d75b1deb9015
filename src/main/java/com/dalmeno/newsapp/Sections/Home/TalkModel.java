package com.dalmeno.newsapp.Sections.Home;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One topic of the topic lists (GetTalkList): its id, name and picture.
 */
public class TalkModel {
    public String id = "";
    /** the topic's name */
    public String titile = "";
    public String image = "";
    /** index in the list it was shown in; set by the lists, not parsed */
    public int location;

    public String getId() {
        return id;
    }

    public String getTitile() {
        return titile;
    }

    public String getImage() {
        return image;
    }

    public void ParseJSONObject(JSONObject mJSONObject) throws JSONException {
        id = mJSONObject.getString("id");
        titile = mJSONObject.getString("name");
        image = mJSONObject.getString("image");
    }
}
