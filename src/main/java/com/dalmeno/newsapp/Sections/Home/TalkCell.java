/*
 * Binds a TKViewModel row holding a TalkModel into topic_cell_layout: Glide loads the model's
 * image into the cell's ImageView, and the model's title goes into the TextView.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class TalkCell extends BaseViewHolder<TKViewModel> {

    public TalkCell(ViewGroup parent) {
        super(parent, R.layout.topic_cell_layout);
    }

    public static int cellID = 4367;

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        // The view model's data must be a TalkModel, or this cast throws ClassCastException.
        TalkModel topMode = (TalkModel)data.getData();
        ImageView image_view = (ImageView)itemView.findViewById(R.id.topic_cell_image);
        TextView textView = (TextView)itemView.findViewById(R.id.topic_cell_text);
        // Only URLs ending in the lowercase ".gif" load through asGif. Any other ending, ".GIF"
        // included, takes the plain load call.
        if(topMode.getImage().endsWith(".gif")){
            Glide.with(getContext()).load(topMode.getImage()).asGif().into(image_view);
        }else{
            Glide.with(getContext()).load(topMode.getImage()).into(image_view);
        }
        textView.setText(topMode.getTitile());
    }
}
