/*
 * A list row holder that puts a MineSettingListModel's title into personal_normal_layout; unlike
 * MineNoticeListCell it leaves the detail field unused.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.MineSettingListModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineSettingListCell extends BaseViewHolder<MineSettingListModel> {
    /**
     * Holds a different value from MineNoticeListCell.viewType, though both holders bind
     * MineSettingListModel.
     */
    public static int viewType = 0x3333;
    public MineSettingListCell(ViewGroup parent) {
        super(parent, R.layout.personal_normal_layout);
    }

    @Override
    public void setData(MineSettingListModel data) {
        super.setData(data);
        TextView title = itemView.findViewById(R.id.personal_normal_text);
        title.setText(data.title);

    }


}
