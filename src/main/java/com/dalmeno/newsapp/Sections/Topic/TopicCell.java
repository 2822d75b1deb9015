/*
 * Binds one talk entry into a grid cell. The holder sizes itself as a square a third of the screen
 * width, loads the entry's image with Glide (animated when the URL names a GIF) and shows its
 * title. TopicListView's adapter creates it for items whose viewType equals cellID.
 */
package com.dalmeno.newsapp.Sections.Topic;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class TopicCell extends BaseViewHolder<TKViewModel> {

    /**
     * View type that TopicListView tags its items with and matches in OnCreateViewHolder to choose
     * this holder; any other value gets no TopicCell.
     */
    public static int cellID = 38657;

    public TopicCell(ViewGroup viewGroup) {
        super(viewGroup, R.layout.topic_item_cell_layout);
    }

    @Override
    public void setData(TKViewModel item) {
        super.setData(item);

        // The item must wrap a TalkModel; any other payload fails this cast.
        TalkModel talkModel = (TalkModel) item.getData();

        ImageView image_view = (ImageView) itemView.findViewById(R.id.topic_cell_item_image);
        TextView textView = (TextView) itemView.findViewById(R.id.topic_cell_item_name);

        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // A view with no params yet gets a wrap-content set here, so the sizing below has
        // something to write into.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // square cell, three per row
        int realWidth = (width - Dp2Px(getContext(), 8)) / 3;
        // The 8dp subtracted matches the 4dp left and right padding TopicFragment puts on the
        // list. Example: 1080px wide at density 3 gives 8dp = 24px, and (1080 - 24) / 3 = 352px
        // per side.
        layoutParams.width = realWidth;
        layoutParams.height = realWidth;
        itemView.setLayoutParams(layoutParams);


        // This is a substring test, so any URL containing .gif anywhere takes the animated branch.
        if(talkModel.image.contains(".gif")){
            Glide.with(getContext()).load(talkModel.image).asGif().into(image_view);
        }else {
            Glide.with(getContext()).load(talkModel.image).into(image_view);
        }

        textView.setText(talkModel.titile);
    }


    /**
     * Converts dp to pixels, rounding by adding 0.5 before the int cast; 4dp at density 2.75 is 11
     * + 0.5 = 11.5, which becomes 11.
     */
    public int Dp2Px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density
                + 0.5f);
    }

}
