/*
 * Row holder for the list's header: it inflates talk_header_view and binds nothing beyond the base
 * class, since header rows carry null data.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.view.ViewGroup;

import com.dalmeno.newsapp.R;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class TalkHeaderView extends BaseViewHolder<TKViewModel> {
    public static int cellID = 4366;

    public TalkHeaderView(ViewGroup parent) {
        super(parent, R.layout.talk_header_view);
    }

    @Override
    public void setData(final TKViewModel data) {
        super.setData(data);
    }
}
