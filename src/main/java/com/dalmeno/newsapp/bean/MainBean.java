/*
 * Plain holder for a home list item: title, time, picture URLs and author, with getters returning
 * the stored references. picList starts as an empty list, so getPicList gives a list, not null,
 * unless setPicList(null) is called.
 */
package com.dalmeno.newsapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表项: title (may hold HTML), time, pictures and the author, as MainAdapter shows them.
 */
public class MainBean {

    private String title;
    private String time;
    /**
     * Starts empty rather than null.
     */
    private List<String> picList = new ArrayList<String>();
    /**
     * Null until setUserInfoBean is called.
     */
    private UserInfoBean userInfoBean;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getPicList() {
        return picList;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    /** 作者 */
    public static class UserInfoBean {

        private String header;
        private String nickName;

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
