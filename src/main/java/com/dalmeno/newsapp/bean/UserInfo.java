/*
 * Process-wide holder for the signed-in user's profile and token, created lazily by getUserInfo
 * and shared by every caller. Fields are plain strings that stay null until set, and
 * SettingActivity's logout sets them back to null. Nothing here writes them to storage, so they
 * last only as long as the process.
 */
package com.dalmeno.newsapp.bean;

/**
 * 当前登录用户: the signed-in user, held in memory for the whole process.
 */
public class UserInfo {

    /**
     * Made on the first getUserInfo call and never replaced afterwards.
     */
    private static UserInfo userInfo;

    private String id;
    private String phone;
    private String nickname;
    /**
     * Image URL of the avatar; MineCommentKotlinCell passes it to NewsApi.setNetIcon.
     */
    private String header;
    private String sex;
    private String intro;
    private String invite_code;
    private String areaId;
    private String areaName;
    private String email;
    private String retype;
    /**
     * Kept apart from DataHub's token; SettingActivity clears both on logout.
     */
    private String token;

    /**
     * synchronized so concurrent first calls create only one instance; the setters themselves are
     * not synchronized.
     */
    public static synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRetype() {
        return retype;
    }

    public void setRetype(String retype) {
        this.retype = retype;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
