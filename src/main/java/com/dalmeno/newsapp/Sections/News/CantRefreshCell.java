/*
 * Recycler view holder that inflates a fixed layout and binds no data of its own, so the row shows
 * only what that layout contains.
 */
package com.dalmeno.newsapp.Sections.News;

import android.view.ViewGroup;

import com.dalmeno.newsapp.R;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class CantRefreshCell extends BaseViewHolder<TKViewModel> {

    public static int cellID = 4104;
    public CantRefreshCell(ViewGroup parent) {
        super(parent, R.layout.list_cant_fresh_layout);

    }

    @Override
    public void setData(TKViewModel data){
        super.setData(data);
    }
}
