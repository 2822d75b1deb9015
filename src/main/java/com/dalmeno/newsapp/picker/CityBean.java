package com.dalmeno.newsapp.picker;

/**
 * One city of a GetCity province, read by Gson from its "areaName".
 */
public class CityBean {
	private String areaName;

	public String getAreaName() {
		return areaName;
	}
}
