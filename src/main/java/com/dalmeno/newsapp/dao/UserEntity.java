/*
 * Holds the profile of the logged-in user as a boxed Long id and ten String fields, with a getter
 * and setter for each, a constructor that takes all eleven in field order, and an empty
 * constructor. Nothing is checked or converted on the way in or out.
 */
package com.dalmeno.newsapp.dao;

/**
 *  登录用户
 */
public class UserEntity {

    /**
     * Boxed Long, so null is a possible value, and the empty constructor leaves it null.
     */
    Long id;
    String userId;
    String userNickName;
    String userHeader;
    String userSex;
    String userIntro;
    String userLocation;
    String userPhone;
    String userEmail;
    /**
     * Fans and userConcern are kept as text like the other fields; a caller that needs numbers
     * must parse them itself and handle null or non-numeric text.
     */
    String userFans;
    String userConcern;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return this.userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeader() {
        return this.userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getUserSex() {
        return this.userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserIntro() {
        return this.userIntro;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    public String getUserLocation() {
        return this.userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public String getUserPhone() {
        return this.userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserEmail() {
        return this.userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserFans() {
        return this.userFans;
    }

    public void setUserFans(String userFans) {
        this.userFans = userFans;
    }

    public String getUserConcern() {
        return this.userConcern;
    }

    public void setUserConcern(String userConcern) {
        this.userConcern = userConcern;
    }

    /**
     * Ten String parameters in a row are matched only by position, so swapping two of them still
     * compiles and silently stores the values in the wrong fields.
     */
    public UserEntity(Long id, String userId, String userNickName, String userHeader, String userSex, String userIntro, String userLocation, String userPhone, String userEmail, String userFans, String userConcern) {
        this.id = id;
        this.userId = userId;
        this.userNickName = userNickName;
        this.userHeader = userHeader;
        this.userSex = userSex;
        this.userIntro = userIntro;
        this.userLocation = userLocation;
        this.userPhone = userPhone;
        this.userEmail = userEmail;
        this.userFans = userFans;
        this.userConcern = userConcern;
    }

    /**
     * Every field stays null until a setter fills it.
     */
    public UserEntity() {
    }
}
