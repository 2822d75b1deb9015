/*
 * View model for one settings-list row: a title, a detail text and its color.
 */
package com.dalmeno.newsapp.model;

import com.dalmeno.ui_component.TKViewModel;

public class MineSettingListModel extends TKViewModel {
    public MineSettingListModel() {

    }

    public int detailColor;
    public String title;
    public String detail;
}
