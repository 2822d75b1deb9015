/*
 * A list row holder that shows a MineSettingListModel's title and detail text in
 * personal_notice_layout.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.MineSettingListModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineNoticeListCell extends BaseViewHolder<MineSettingListModel> {
    /**
     * Holds a different value from MineSettingListCell.viewType, which binds the same model type
     * to another layout.
     */
    public static int viewType = 0x22222;
    public MineNoticeListCell(ViewGroup parent) {
        super(parent, R.layout.personal_notice_layout);
    }

    @Override
    public void setData(MineSettingListModel data) {
        super.setData(data);
        // The views are looked up on every bind rather than cached in fields.
        TextView title = itemView.findViewById(R.id.personal_notice_title);
        TextView detail = itemView.findViewById(R.id.personal_notice_extra_text);
        title.setText(data.title);
            detail.setText(data.detail);
    }


}
