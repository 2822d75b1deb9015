/*
 * Menu-row holder that inflates personal_image_type_layout and shows a MineSettingListModel's
 * title and detail text in two text views.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.MineSettingListModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineHBListCell extends BaseViewHolder<MineSettingListModel> {
    /**
     * The fragment's adapter picks this holder when an item's viewType equals this value. The
     * adapter checks the cell types in order and uses the first match, so this value must differ
     * from theirs.
     */
    public  static  int viewType  = 0x11111;

    @Override
    public void setData(MineSettingListModel data) {

        super.setData(data);

        ((TextView)itemView.findViewById(R.id.personal_image_hb_title)).setText(data.title);
        ((TextView)itemView.findViewById(R.id.personal_hb_notice)).setText(data.detail);
    }

    public MineHBListCell(ViewGroup parent) {
        super(parent, R.layout.personal_image_type_layout);


    }
}
