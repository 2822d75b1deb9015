package com.dalmeno.newsapp.bean;

/**
 * 启动页广告. SplashActivity declares a field of this type and reads nothing from it.
 */
public class SplashAdBean {
}
