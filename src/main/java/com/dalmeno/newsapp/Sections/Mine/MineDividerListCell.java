/*
 * A holder with no data for a row drawn from the empty_gray_view_type layout; setData binds
 * nothing beyond the base class.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.view.ViewGroup;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.MineSettingListModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineDividerListCell extends BaseViewHolder<MineSettingListModel> {

    /**
     * Adapters match an item's view type against this value to build this cell; it is public and
     * not final, so it must stay distinct from other cells' type ids.
     */
    public static int viewType = 17476;

    public MineDividerListCell(ViewGroup parent) {
        super(parent, R.layout.empty_gray_view_type);

    }

    @Override
    public void setData(MineSettingListModel data) {
        super.setData(data);

    }
}
