/*
 * Row holder for a history item: it unwraps the NewsModel stored inside a TKViewModel, shows that
 * model's title, and loads its first image into the row's image view with Glide.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineHistoryCell extends BaseViewHolder<TKViewModel> {

    public static int cellID = 0x03302;

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);

        ImageView itemImage = itemView.findViewById(R.id.history_item_image);
        TextView titleText = itemView.findViewById(R.id.history_item_title);

        // The wrapped data must be a NewsModel, or the cast throws.
        NewsModel newsModel = (NewsModel) data.getData();

        titleText.setText(newsModel.title);

        // The image list must hold at least one entry, since get(0) is read directly.
        Glide.with(getContext()).load(newsModel.getImageslist().get(0)).into(itemImage);

    }

    public MineHistoryCell(ViewGroup parent) {
        super(parent, R.layout.history_item_layout);
    }
}
