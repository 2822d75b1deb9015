/*
 * Holds one news item as string fields and fills them from a JSON object. ParseJSONObject reads
 * every key with getString into local variables first, then copies them into the fields through
 * the setters. A missing key therefore throws JSONException before any of those setters run, and
 * the object stays mostly unfilled. There are two exceptions: location_type is set early for type
 * "3", and image URLs are appended straight to imageslist while reading. selfPublish is derived by
 * comparing the item's user_id with the id from the UserInfo singleton, and canClose is reset to
 * "0" on each parse that completes.
 */
package com.dalmeno.newsapp.model;

import com.dalmeno.newsapp.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsModel {

	public String title;
	public String date;
	/**
	 * Filled from the JSON key abstract, not from a key named intro.
	 */
	public String intro;
	public String user_id;
	public String tag;
	public String image_count;
	/**
	 * Starts empty and is only appended to by ParseJSONObject, never cleared there, so parsing
	 * twice into the same instance accumulates the images of both objects.
	 */
	public List<String> imageslist = new ArrayList<String>();
	public String user_name;
	public String created_time;
	public String comment_count;
	public String type;
	public String id;
	public String bigimage;
	/**
	 * Holds the raw JSON text of the image_content array; the array is not split into entries.
	 */
	public String image_content;
	public String video_url;
	public String video_duration;
	/**
	 * Filled from the JSON key user_avatar, not from a key of this name.
	 */
	public String user_header;
	public String read_count;
	public String ad_url;
	public String good_status;
	public String good_count;
	public String collect_status;
	public String share_url;
	public String domain;
	public String from_url;
	public String talk_id;
	public String talk_name;
	public String talk_top;
	public String nocomm;
	/**
	 * Set by ParseJSONObject to "1" only when the item's user_id equals the current user's id,
	 * otherwise to "0".
	 */
	public String selfPublish;
	public String canClose;
	public String random_status;
	/**
	 * Holds the complete source JSON object as text, as produced by toString at parse time.
	 */
	public String newsContent;
	/**
	 * Defaults to "0"; ParseJSONObject never writes it, so only setCant_refresh changes it.
	 */
	public String cant_refresh = "0";
	/**
	 * Stays empty unless ParseJSONObject sees type "3", so items of every other type keep the
	 * empty string.
	 */
	public String location_type = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getImage_count() {
		return image_count;
	}

	public void setImage_count(String image_count) {
		this.image_count = image_count;
	}

	public List<String> getImageslist() {
		return imageslist;
	}

	public void setImageslist(List<String> imageslist) {
		this.imageslist = imageslist;
	}
	
	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getBigimage() {
		return bigimage;
	}

	public void setBigimage(String bigimage) {
		this.bigimage = bigimage;
	}

	public String getImage_content() {
		return image_content;
	}

	public void setImage_content(String image_content) {
		this.image_content = image_content;
	}
	
	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_duration() {
		return video_duration;
	}

	public void setVideo_duration(String video_duration) {
		this.video_duration = video_duration;
	}
	
	public String getUser_header() {
		return user_header;
	}

	public void setUser_header(String user_header) {
		this.user_header = user_header;
	}

	public String getRead_count() {
		return read_count;
	}

	public void setRead_count(String read_count) {
		this.read_count = read_count;
	}
	
	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}
	
	public String getGood_status() {
		return good_status;
	}

	public void setGood_status(String good_status) {
		this.good_status = good_status;
	}
	
	public String getGood_count() {
		return good_count;
	}

	public void setGood_count(String good_count) {
		this.good_count = good_count;
	}
	
	public String getCollect_status() {
		return collect_status;
	}

	public void setCollect_status(String collect_status) {
		this.collect_status = collect_status;
	}
	
	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getFrom_url() {
		return from_url;
	}

	public void setFrom_url(String from_url) {
		this.from_url = from_url;
	}
	
	public String getTalk_id() {
		return talk_id;
	}

	public void setTalk_id(String talk_id) {
		this.talk_id = talk_id;
	}
	
	public String getTalk_name() {
		return talk_name;
	}

	public void setTalk_name(String talk_name) {
		this.talk_name = talk_name;
	}
	
	public String getTalk_top() {
		return talk_top;
	}

	public void setTalk_top(String talk_top) {
		this.talk_top = talk_top;
	}
	
	public String getNocomm() {
		return nocomm;
	}

	public void setNocomm(String nocomm) {
		this.nocomm = nocomm;
	}
	
	public String getSelfPublish() {
		return selfPublish;
	}

	public void setSelfPublish(String mselfPublish) {
		this.selfPublish = mselfPublish;
	}
	
	public String getCanClose() {
		return canClose;
	}

	public void setCanClose(String mcanClose) {
		this.canClose = mcanClose;
	}
	
	public String getRandom_status() {
		return random_status;
	}

	public void setRandom_status(String random_status) {
		this.random_status = random_status;
	}
	
	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
	
	public String getCant_refresh() {
		return cant_refresh;
	}

	public void setCant_refresh(String cant_refresh) {
		this.cant_refresh = cant_refresh;
	}
	
	public String getLocation_type() {
		return location_type;
	}

	public void setLocation_type(String location_type) {
		this.location_type = location_type;
	}

	
	/**
	 * Requires every key read below to be present, because JSONObject.getString throws for a
	 * missing key, and the catch at the end swallows that exception without logging it.
	 */
	public void ParseJSONObject(JSONObject mJSONObject){
        // These locals keep every value until all reads have succeeded, so the setter block below
        // runs only for a complete object.
        String news,id,user_id,title,abstract1,tag,type,bigimage,user_name,comment_count,
        created_time,image_content,video_url,video_duration,user_avatar,read_count,ad_url,
        good_count,good_status,collect_status,share_url,domain,from_url,talk_id,talk_name,
        talk_top,nocomm;
        try {
            // Captured before any key is read, so newsContent mirrors the full incoming object,
            // including keys this class ignores.
            news = mJSONObject.toString();
            id = mJSONObject.getString("id");
            user_id = mJSONObject.getString("user_id");
            title = mJSONObject.getString("title");
            abstract1 = mJSONObject.getString("abstract");
            tag = mJSONObject.getString("tag");
            type = mJSONObject.getString("type");
            // Only type "3" items must carry location_type; if such an item lacks it, the
            // JSONException aborts the whole parse at this point.
            if(type.equals("3")){
            	setLocation_type(mJSONObject.getString("location_type"));
            }
            bigimage = mJSONObject.getString("bigimage");
            // Each array entry goes directly into the field list as it is read, so the URLs stay
            // even if a later key is missing. For example, images ["a","b"] followed by no
            // user_name leaves imageslist holding a and b while the other fields stay unset.
            JSONArray images = mJSONObject.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                String image = images.getString(i);
                imageslist.add(image);
            }
            user_name = mJSONObject.getString("user_name");
            comment_count = mJSONObject.getString("comment_count");
            created_time = mJSONObject.getString("created_time");
            // Stored as the array's JSON text rather than as parsed entries.
            image_content = mJSONObject.getJSONArray("image_content").toString();
            video_url = mJSONObject.getString("video_url");
            video_duration = mJSONObject.getString("video_duration");
            user_avatar = mJSONObject.getString("user_avatar");
            read_count = mJSONObject.getString("read_count");
            ad_url = mJSONObject.getString("ad_url");
            good_count = mJSONObject.getString("good_count");
            good_status = mJSONObject.getString("good_status");
            collect_status = mJSONObject.getString("collect_status");
            share_url = mJSONObject.getString("share_url");
            domain = mJSONObject.getString("domain");
            from_url = mJSONObject.getString("from_url");
            talk_id = mJSONObject.getString("talk_id");
            talk_name = mJSONObject.getString("talk_name");
            talk_top = mJSONObject.getString("talk_top");
            nocomm = mJSONObject.getString("nocomm");

            // Defaults to "0" first, so when getId returns null the comparison is skipped and "0"
            // stands. Example: a logged-in id "42" with item user_id "42" gives "1", and item
            // user_id "7" gives "0".
            setSelfPublish("0");
            if(UserInfo.getUserInfo().getId() != null){
	            	if(user_id.equals(UserInfo.getUserInfo().getId())){
	            		setSelfPublish("1");
	            	}else{
	            		setSelfPublish("0");
	            	}
            }
			setNewsContent(news);
            setId(id);
            setUser_id(user_id);
            setTitle(title);
            setIntro(abstract1);
            setTag(tag);
            setType(type);
            setBigimage(bigimage);
            // Passes the field's own list back to itself, so the reference is unchanged and
            // callers see the URLs appended above.
            setImageslist(imageslist);
            setUser_name(user_name);
            setComment_count(comment_count);
            setCreated_time(created_time);
            setImage_content(image_content);
            setVideo_url(video_url);
            setVideo_duration(video_duration);
            setUser_header(user_avatar);
            setRead_count(read_count);
            setAd_url(ad_url);
            setGood_count(good_count);
            setGood_status(good_status);
            setCollect_status(collect_status);
            setShare_url(share_url);
            setDomain(domain);
            setFrom_url(from_url);
            setTalk_id(talk_id);
            setTalk_name(talk_name);
            setTalk_top(talk_top);
            setNocomm(nocomm);
            // Forced to "0" on every parse that gets this far, whatever its previous value.
            setCanClose("0");
       } catch (JSONException e) {
      }
    }

}
