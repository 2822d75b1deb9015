package com.dalmeno.newsapp.picker;

import java.util.List;

/**
 * One province of the GetCity list, read by Gson: its name and its cities.
 */
public class JsonBean implements IPickerViewData {
	private String name;
	private List<CityBean> city;

	public List<CityBean> getCityList() {
		return city;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}
}
