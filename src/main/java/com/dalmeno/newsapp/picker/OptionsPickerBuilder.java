/*
 * Collects picker settings through chained setters that each return the builder; build() then
 * passes the builder itself to OptionsPickerView, which reads these package-private fields while
 * it creates its views.
 */
package com.dalmeno.newsapp.picker;

import android.content.Context;
import android.graphics.Color;

/**
 * Collects the picker's settings, then build() makes the OptionsPickerView.
 */
public class OptionsPickerBuilder {
	final Context context;
	final OnOptionsSelectListener optionsSelectListener;
	/**
	 * Defaults used when no setter is called: an empty title, light-gray dividers, black centre
	 * text and 18 sp text.
	 */
	String titleText = "";
	int dividerColor = Color.LTGRAY;
	int textColorCenter = Color.BLACK;
	int contentTextSize = 18;

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
		this.context = context;
		this.optionsSelectListener = listener;
	}

	public OptionsPickerBuilder setTitleText(String titleText) {
		this.titleText = titleText;
		return this;
	}

	public OptionsPickerBuilder setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		return this;
	}

	public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
		this.textColorCenter = textColorCenter;
		return this;
	}

	public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
		this.contentTextSize = contentTextSize;
		return this;
	}

	public OptionsPickerView build() {
		return new OptionsPickerView(this);
	}
}
