/*
 * Keeps one shared instance, reached through Instance(), which holds the login token and settings
 * and wraps each server method in a one-line call. Every call goes through request, which puts the
 * stored token first in an ordered field map, adds that call's name/value pairs and any files, and
 * posts them under the method name to ICInternetEngine. The list flag each call passes decides
 * which success callback runs. Calls made before setToken send an empty token.
 */
package com.dalmeno.newsapp.util;

import android.content.Context;

import com.dalmeno.newsapp.model.NewsModel;

import org.json.JSONObject;
import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据中心: every request the screens make to the server, and the state they keep here
 * (the token, the video settings, the fresh news and video lists, the ad list).
 * List calls hand the reply's data array to onSuccess; the others hand the whole reply to
 * onSuccessObj. A failure gives onFailed the server's reason. Callbacks run on the main thread.
 */
public class DataHub {

    /**
     * Which success method runs depends on the list flag the calling method passes to request, not
     * on the shape of the reply.
     */
    public interface DataHubCallback {
        void onSuccess(JSONArray data);
        void onSuccessObj(JSONObject reply);
        void onFailed(String msg);
    }

    /**
     * Created lazily by Instance(), which is synchronized so that two threads asking at the same
     * time still share one object.
     */
    private static DataHub instance;

    /**
     * Never null: it starts as "" and setToken turns null into "", so request always has a string
     * to put under "token".
     */
    private String token = "";
    /** 0 off, 1 Wi-Fi only, 2 always */
    public String auto_play = "0";
    /** 0 warns before playing on mobile data */
    private String play_notice = "0";
    /**
     * DataHub only stores what setNewsFreshList gives it; GetNewsFresh passes its reply to the
     * callback and does not fill this, so it stays null until something sets it.
     */
    private List<NewsModel> newsFreshList;
    private List<NewsModel> videosFreshList;
    /**
     * Starts empty; setAdList replaces the reference with the caller's list, so later changes the
     * caller makes to that list show here.
     */
    private ArrayList<String> adList = new ArrayList<String>();

    public static synchronized DataHub Instance() {
        if (instance == null) {
            instance = new DataHub();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getAuto_play() {
        return auto_play;
    }

    /**
     * Stores any string as given; the values documented on the field are not checked.
     */
    public void setAuto_play(String auto_play) {
        this.auto_play = auto_play;
    }

    public String getPlay_notice() {
        return play_notice;
    }

    public void setPlay_notice(String play_notice) {
        this.play_notice = play_notice;
    }

    public List<NewsModel> getNewsFreshList() {
        return newsFreshList;
    }

    public void setNewsFreshList(List<NewsModel> newsFreshList) {
        this.newsFreshList = newsFreshList;
    }

    public List<NewsModel> getVideosFreshList() {
        return videosFreshList;
    }

    public void setVideosFreshList(List<NewsModel> videosFreshList) {
        this.videosFreshList = videosFreshList;
    }

    public void setAdList(ArrayList<String> adList) {
        this.adList = adList;
    }

    // ---- start-up

    public void Starting(Context ctx, DataHubCallback cb) {
        // Like every call that passes false, this sends the whole reply to onSuccessObj without
        // extracting a data array.
        request(ctx, "Starting", false, null, cb);
    }

    public void CheckVersion(Context ctx, String version, DataHubCallback cb) {
        // version is the only field sent besides the token.
        request(ctx, "CheckVersion", false, null, cb, "version", version);
    }

    public void GetNewsFresh(Context ctx, DataHubCallback cb) {
        // Passes false, so despite the name the whole reply object goes to onSuccessObj, not a
        // data array.
        request(ctx, "GetNewsFresh", false, null, cb);
    }

    public void GetVideosFresh(Context ctx, DataHubCallback cb) {
        request(ctx, "GetVideosFresh", false, null, cb);
    }

    public void GetNewsAdList(Context ctx, DataHubCallback cb) {
        request(ctx, "GetNewsAdList", false, null, cb);
    }

    // ---- channels and feeds

    public void GetChannelsList(Context ctx, int page, int size, DataHubCallback cb) {
        // Passes true: onSuccess gets the reply's data array, or an empty one when the reply has
        // none. page and size are sent as decimal strings, so page 2 becomes "2".
        request(ctx, "GetChannelsList", true, null, cb, "page", "" + page, "size", "" + size);
    }

    public void GetVideoChannelsList(Context ctx, int page, int size, DataHubCallback cb) {
        request(ctx, "GetVideoChannelsList", true, null, cb, "page", "" + page, "size", "" + size);
    }

    public void GetNewsList(Context ctx, String channel_id, int page, int size, String refresh, String time, String used_id, DataHubCallback cb) {
        // The whole reply goes to onSuccessObj; refresh, time and used_id go out as given, and a
        // null one is put into the map as null.
        request(ctx, "GetNewsList", false, null, cb, "channel_id", channel_id, "page", "" + page, "size", "" + size,
                "refresh", refresh, "time", time, "used_id", used_id);
    }

    public void GetVideoList(Context ctx, String channel_id, int page, int size, String refresh, String time, String used_id, DataHubCallback cb) {
        request(ctx, "GetVideoList", false, null, cb, "channel_id", channel_id, "page", "" + page, "size", "" + size,
                "refresh", refresh, "time", time, "used_id", used_id);
    }

    public void GetNewsInfo(Context ctx, String news_id, DataHubCallback cb) {
        request(ctx, "GetNewsInfo", false, null, cb, "news_id", news_id);
    }

    public void Search(Context ctx, String keyword, int page, String talk_id, String refresh, String time, DataHubCallback cb) {
        request(ctx, "Search", false, null, cb, "keyword", keyword, "page", "" + page, "talk_id", talk_id,
                "refresh", refresh, "time", time);
    }

    public void GetSearchKey(Context ctx, DataHubCallback cb) {
        // Passes true and sends no field but the token.
        request(ctx, "GetSearchKey", true, null, cb);
    }

    // ---- comments

    public void GetNewsCommentList(Context ctx, int page, String news_id, int size, DataHubCallback cb) {
        request(ctx, "GetNewsCommentList", false, null, cb, "page", "" + page, "news_id", news_id, "size", "" + size);
    }

    public void GetXJCommentList(Context ctx, int page, String news_id, int size, DataHubCallback cb) {
        // The comment-list calls pass false, so each list arrives inside the whole reply for the
        // caller to unpack.
        request(ctx, "GetXJCommentList", false, null, cb, "page", "" + page, "news_id", news_id, "size", "" + size);
    }

    public void GetXJLevelCommentList(Context ctx, int page, String comment_id, int size, DataHubCallback cb) {
        request(ctx, "GetXJLevelCommentList", false, null, cb, "page", "" + page, "comment_id", comment_id, "size", "" + size);
    }

    public void GetNewsLevelCommentList(Context ctx, int page, String comment_id, String level, int size, DataHubCallback cb) {
        // level is sent unchanged next to the parent comment_id.
        request(ctx, "GetNewsLevelCommentList", false, null, cb, "page", "" + page, "comment_id", comment_id,
                "level", level, "size", "" + size);
    }

    /** pid "0" comments the news; otherwise it replies to comment pid. */
    public void AddComment(Context ctx, String news_id, String pid, String content, DataHubCallback cb) {
        request(ctx, "AddComment", false, null, cb, "news_id", news_id, "pid", pid, "content", content);
    }

    public void GoodComment(Context ctx, String comment_id, String type, DataHubCallback cb) {
        // type is sent unchanged; DataHub gives it no meaning.
        request(ctx, "GoodComment", false, null, cb, "comment_id", comment_id, "type", type);
    }

    // ---- actions on news and users

    public void NewsGood(Context ctx, String news_id, DataHubCallback cb) {
        request(ctx, "NewsGood", false, null, cb, "news_id", news_id);
    }

    public void CollectNews(Context ctx, String news_id, DataHubCallback cb) {
        request(ctx, "CollectNews", false, null, cb, "news_id", news_id);
    }

    public void Reoprt(Context ctx, String news_id, String reason, DataHubCallback cb) {
        request(ctx, "Reoprt", false, null, cb, "news_id", news_id, "reason", reason);
    }

    public void ReoprtUser(Context ctx, String user_id, DataHubCallback cb) {
        request(ctx, "ReoprtUser", false, null, cb, "user_id", user_id);
    }

    public void ConcernUser(Context ctx, String user_id, DataHubCallback cb) {
        request(ctx, "ConcernUser", false, null, cb, "user_id", user_id);
    }

    // ---- topics and publishing

    public void GetTalkList(Context ctx, String type, int page, DataHubCallback cb) {
        request(ctx, "GetTalkList", true, null, cb, "type", type, "page", "" + page);
    }

    public void GetTalkInfo(Context ctx, String talk_id, DataHubCallback cb) {
        request(ctx, "GetTalkInfo", false, null, cb, "talk_id", talk_id);
    }

    public void GetAddNewsChannelList(Context ctx, DataHubCallback cb) {
        request(ctx, "GetAddNewsChannelList", true, null, cb);
    }

    public void AddNews(Context ctx, String channel_id, String talk_id, String content, String intro, DataHubCallback cb) {
        // The text-only form sends null as the files map, while the picture form always sends a
        // map.
        request(ctx, "AddNews", false, null, cb, "channel_id", channel_id, "talk_id", talk_id, "content", content, "intro", intro);
    }

    /** A picture post: AddNews with the pictures (local image files), sent as the parts picture1, picture2, ... */
    public void AddNews(Context ctx, String channel_id, String talk_id, String content, String intro, List<String> picPaths, DataHubCallback cb) {
        // LinkedHashMap keeps the order, so two paths give picture1 then picture2. picPaths must
        // not be null; an empty list gives an empty map, not null.
        Map<String, File> pictures = new LinkedHashMap<String, File>();
        for (int i = 0; i < picPaths.size(); i++) {
            pictures.put("picture" + (i + 1), new File(picPaths.get(i)));
        }
        // Sends the same fields as the text-only overload; only the files argument differs.
        request(ctx, "AddNews", false, pictures, cb, "channel_id", channel_id, "talk_id", talk_id, "content", content, "intro", intro);
    }

    public void SaveLink(Context ctx, String url, String title, DataHubCallback cb) {
        request(ctx, "SaveLink", false, null, cb, "url", url, "title", title);
    }

    public void GetLinkTitle(Context ctx, String url, DataHubCallback cb) {
        request(ctx, "GetLinkTitle", false, null, cb, "url", url);
    }

    // ---- accounts

    public void Login(Context ctx, String phone, String password, DataHubCallback cb) {
        // Sent with whatever token is stored, which is "" if setToken was never called; the whole
        // reply goes to onSuccessObj for the caller to read.
        request(ctx, "Login", false, null, cb, "phone", phone, "password", password);
    }

    public void LoginByCode(Context ctx, String phone, String code, DataHubCallback cb) {
        request(ctx, "LoginByCode", false, null, cb, "phone", phone, "code", code);
    }

    public void LoginGetMsg(Context ctx, String phone, DataHubCallback cb) {
        request(ctx, "LoginGetMsg", false, null, cb, "phone", phone);
    }

    public void Register(Context ctx, String phone, String code, String password, String invite_code, String nickname, String email, DataHubCallback cb) {
        // invite_code, nickname and email go out as given, even when null or empty.
        request(ctx, "Register", false, null, cb, "phone", phone, "code", code, "password", password,
                "invite_code", invite_code, "nickname", nickname, "email", email);
    }

    public void RegisterGetMsg(Context ctx, String phone, DataHubCallback cb) {
        request(ctx, "RegisterGetMsg", false, null, cb, "phone", phone);
    }

    public void RegisterMail(Context ctx, String email, String password, DataHubCallback cb) {
        request(ctx, "RegisterMail", false, null, cb, "email", email, "password", password);
    }

    public void ForgetPwdGetMsg(Context ctx, String phone, DataHubCallback cb) {
        request(ctx, "ForgetPwdGetMsg", false, null, cb, "phone", phone);
    }

    public void ResetPwd(Context ctx, String phone, String code, String password, DataHubCallback cb) {
        request(ctx, "ResetPwd", false, null, cb, "phone", phone, "code", code, "password", password);
    }

    /** user_id "" is the user the token belongs to. */
    public void GetUserInfo(Context ctx, String user_id, DataHubCallback cb) {
        request(ctx, "GetUserInfo", false, null, cb, "user_id", user_id);
    }

    public void GetPersonalInfo(Context ctx, String token, DataHubCallback cb) {
        // The token argument is added as a pair after the stored token, and putting the same key
        // again replaces the value while keeping its first position, so this token is the one
        // sent.
        request(ctx, "GetPersonalInfo", false, null, cb, "token", token);
    }

    /** picPath is a local image file, sent as the avatar, or "" to keep the avatar. */
    public void ModifyUserInfo(Context ctx, String picPath, String phone, String email, String nickname, String sex, String areaId, String intro, DataHubCallback cb) {
        Map<String, File> avatar = new LinkedHashMap<String, File>();
        // A null path is treated like "": the map stays empty but is still passed to request.
        if (picPath != null && !picPath.equals("")) avatar.put("avatar", new File(picPath));
        request(ctx, "ModifyUserInfo", false, avatar, cb, "phone", phone, "email", email, "nickname", nickname,
                "sex", sex, "areaId", areaId, "intro", intro);
    }

    public void GetCity(Context ctx, DataHubCallback cb) {
        // Passes true, so the callback gets only the reply's data array.
        request(ctx, "GetCity", true, null, cb);
    }

    public void GetFcount(Context ctx, String user_id, DataHubCallback cb) {
        request(ctx, "GetFcount", false, null, cb, "user_id", user_id);
    }

    // ---- a user's lists (user_id "" is the user the token belongs to)

    public void GetCollectList(Context ctx, String user_id, int page, int size, DataHubCallback cb) {
        // All six per-user list calls pass true and send user_id, page and size, so each delivers
        // a data array to onSuccess.
        request(ctx, "GetCollectList", true, null, cb, "user_id", user_id, "page", "" + page, "size", "" + size);
    }

    public void GetUserPublishList(Context ctx, String user_id, int page, int size, DataHubCallback cb) {
        request(ctx, "GetUserPublishList", true, null, cb, "user_id", user_id, "page", "" + page, "size", "" + size);
    }

    public void GetUserHotList(Context ctx, String user_id, int page, int size, DataHubCallback cb) {
        request(ctx, "GetUserHotList", true, null, cb, "user_id", user_id, "page", "" + page, "size", "" + size);
    }

    public void GetUserCommentList(Context ctx, String user_id, int page, int size, DataHubCallback cb) {
        request(ctx, "GetUserCommentList", true, null, cb, "user_id", user_id, "page", "" + page, "size", "" + size);
    }

    public void GetUserConcernList(Context ctx, String user_id, int page, int size, DataHubCallback cb) {
        request(ctx, "GetUserConcernList", true, null, cb, "user_id", user_id, "page", "" + page, "size", "" + size);
    }

    public void GetUserConcernedList(Context ctx, String user_id, int page, int size, DataHubCallback cb) {
        request(ctx, "GetUserConcernedList", true, null, cb, "user_id", user_id, "page", "" + page, "size", "" + size);
    }

    /**
     * Sends the name/value pairs (and the token, unless a pair carries one) to the method.
     * list: hand the reply's data array to onSuccess; otherwise the whole reply to onSuccessObj.
     */
    private void request(Context ctx, String method, final boolean list, Map<String, File> files, final DataHubCallback cb, String... pairs) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", token);
        // Reads pairs as name, value, name, value; the i + 1 < length test drops an unmatched last
        // name, so five strings send two fields. A repeated name keeps its first position but
        // takes the last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        // files may be null, empty or filled, and is passed to post unchanged along with the
        // method name.
        ICInternetEngine.getIntance(ctx).post(ctx, method, fields, files, new ICInternetEngine.EngineCallback() {
            @Override
            public void onResult(JSONObject obj) {
                if (list) {
                    // optJSONArray gives null when data is absent or not an array; that case
                    // becomes an empty array, so onSuccess never receives null.
                    JSONArray data = obj.optJSONArray("data");
                    cb.onSuccess(data == null ? new JSONArray() : data);
                } else {
                    // Non-list calls get the reply object as it came, and the caller reads its own
                    // keys from it.
                    cb.onSuccessObj(obj);
                }
            }

            @Override
            public void onError(String msg) {
                // The engine's message is passed on unchanged.
                cb.onFailed(msg);
            }
        });
    }
}
