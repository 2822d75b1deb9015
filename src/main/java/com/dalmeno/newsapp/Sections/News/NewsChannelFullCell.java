/*
 * Binds the wide channel banner that spans every column of a staggered grid. setData sizes the
 * picture to full screen width by half that height, marks the item full-span, and loads the
 * channel picture and name. NewsChannelListView gives this view type to the first channel it
 * parses.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.NewsCategoryModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class NewsChannelFullCell extends BaseViewHolder<TKViewModel> {
    public static int cellID = 38918;
    public NewsChannelFullCell(ViewGroup parent) {
        super(parent, R.layout.news_channel_full_item_layout);
    }

    @Override
    public void setData(TKViewModel data){

        super.setData(data);

        final  NewsCategoryModel model = (NewsCategoryModel) data.getData();

        //获得绑定的控件
        ImageView news_cahnnel_full_item_image  = (ImageView) itemView.findViewById(R.id.news_cahnnel_full_item_image);
        TextView news_cahnnel_full_item_name   = (TextView)  itemView.findViewById(R.id.news_cahnnel_full_item_name);

        //设置频道视图的大小
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final int Image_Width = displayMetrics.widthPixels;
        // Keeps a 2:1 ratio, so a 1080px-wide screen gives a 540px-high image.
        final int Image_Height= (displayMetrics.widthPixels/2);

        // The cast requires the image's parent in the item layout to be a FrameLayout; any other
        // parent type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) news_cahnnel_full_item_image.getLayoutParams();
        params.height = Image_Height;
        params.width  = Image_Width;
        news_cahnnel_full_item_image.setLayoutParams(params);


        //设置滚动视图独占一行
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        // Full span requires the RecyclerView to use a StaggeredGridLayoutManager; with any other
        // layout manager the cast above throws ClassCastException.
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);

        if(model.picUrl.contains(".gif")){
            //设置图片
            Glide.with(getContext()).load(model.picUrl).asGif().into(news_cahnnel_full_item_image);
        }else{
            //设置图片
            Glide.with(getContext()).load(model.picUrl).into(news_cahnnel_full_item_image);
        }

        news_cahnnel_full_item_name.setText(model.name);


    }

    /**
     * Reads the pixel width of the default display through the window service, separately from the
     * display metrics used in setData.
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

}
