/*
 * Binds a collected news item to a row with one thumbnail, a title and a date; the thumbnail comes
 * from the first image in the item's list.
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

public class MineCollectSingleImageCell extends BaseViewHolder<TKViewModel> {
    /**
     * Sits between 0x2202 and 0x2203, so each collect layout has its own view type.
     */
    public static int cellID = 0x2201;
    public MineCollectSingleImageCell(ViewGroup parent) {
        super(parent,R.layout.collect_single_image_item_layout);
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        ImageView  imageView = (ImageView) itemView.findViewById(R.id.collect_single_image_item_image);

        Glide.with(getContext())
                .load("https://p3.pstatp.com/list/72e800111fa5819eb719")
                .into(imageView);

        // The row's data must be a NewsModel, or this cast throws.
        NewsModel model = (NewsModel)data.getData();
        TextView title = (TextView) itemView.findViewById(R.id.collect_single_image_item_title);
        TextView time = (TextView) itemView.findViewById(R.id.collect_single_image_time);

        // Needs at least one entry in the image list, and this load targets the same view as the
        // load above.
        Glide.with(this.getContext())
                .load(model.getImageslist().get(0))
                .into(imageView);
        title.setText(model.title);
        time.setText(model.date);
    }
}
