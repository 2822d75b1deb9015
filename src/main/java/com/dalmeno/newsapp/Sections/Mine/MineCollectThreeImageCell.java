/*
 * Binds a collected news item to a row with three images, a title and a date, taken from the first
 * three entries of its image list.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineCollectThreeImageCell extends BaseViewHolder<TKViewModel> {
    /**
     * Differs from the single-image and big-image collect cells, 0x2201 and 0x2202, so the adapter
     * can pick this layout.
     */
    public static int cellID = 0x2203;

    public MineCollectThreeImageCell(ViewGroup parent) {
        super(parent, R.layout.collect_three_image_item_layout);
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        ImageView imageView1 = (ImageView) itemView.findViewById(R.id.collect_three_image_item_Image1);
        ImageView imageView2 = (ImageView) itemView.findViewById(R.id.collect_three_image_item_Image2);
        ImageView imageView3 = (ImageView) itemView.findViewById(R.id.collect_three_image_item_Image3);
        NewsModel model = (NewsModel) data.getData();
        TextView title = itemView.findViewById(R.id.collect_three_image_item_title);
        TextView status = itemView.findViewById(R.id.collect_three_image_item_status);

        // One request manager, tied to this cell's context, serves all three loads.
        RequestManager manager = Glide.with(this.getContext());
        // The list must hold at least three images, because the loads read entries 0, 1 and 2.
        manager.load(model.getImageslist().get(0))
                .into(imageView1);
        manager.load(model.getImageslist().get(1))
                .into(imageView2);
        manager.load(model.getImageslist().get(2))
                .into(imageView3);

        title.setText(model.title);
        // The status view shows the item's date.
        status.setText(model.date);
    }
}
