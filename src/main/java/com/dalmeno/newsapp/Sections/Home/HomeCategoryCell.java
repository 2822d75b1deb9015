/*
 * Binds a NewsCategoryModel's name into one row of the home category list, using the
 * home_category_item_layout row layout.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.NewsCategoryModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

/**
 * One news category: its name.
 */
public class HomeCategoryCell extends BaseViewHolder<NewsCategoryModel> {

    public HomeCategoryCell(ViewGroup parent) {
        super(parent, R.layout.home_category_item_layout);
    }

    @Override
    public void setData(NewsCategoryModel data) {
        super.setData(data);
        // The TextView is looked up again on every bind; nothing is cached in the holder.
        TextView name = (TextView) itemView.findViewById(R.id.home_category_item_name);
        name.setText(data.name);
    }
}
