package com.dalmeno.newsapp.picker;

/**
 * Empty class with no fields or behaviour.
 */
public class CityBean {

}
