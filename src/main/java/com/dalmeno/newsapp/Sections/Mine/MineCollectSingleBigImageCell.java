/*
 * Binds a collected news item to a row with one large image, a title and a date; the image is the
 * first entry of the item's image list.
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

public class MineCollectSingleBigImageCell extends BaseViewHolder<TKViewModel> {
    /**
     * Differs from the other collect cells' IDs, 0x2201 and 0x2203, so an adapter can tell the
     * three layouts apart.
     */
    public static int cellID = 0x2202;
    public MineCollectSingleBigImageCell(ViewGroup parent) {
        super(parent, R.layout.collect_single_big_image_item_layout);
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.collect_single_big_image_item_image);
        TextView title =(TextView) itemView.findViewById(R.id.collect_single_big_image_item_title);
        TextView status = (TextView) itemView.findViewById(R.id.collecct_single_big_image_item_time);
        TextView time = (TextView) itemView.findViewById(R.id.collect_single_big_image_item_time);
        TextView commentCount = (TextView) itemView.findViewById(R.id.collect_single_big_image_item_comment_count);
        TextView del = (TextView) itemView.findViewById(R.id.collect_single_big_image_item_del);

        // The row's data must be a NewsModel, or this cast throws.
        NewsModel model = (NewsModel)data.getData();
        title.setText(model.title);
        // The date field fills the time view.
        time.setText(model.date);

        // Needs at least one image in the list; with an empty list, get(0) has nothing to return.
        Glide.with(this.getContext())
                .load(model.getImageslist().get(0))
                .into(imageView);
    }
}
