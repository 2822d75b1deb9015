/*
 * Binds a square channel tile for a two-column grid. setData sizes the item view to half the
 * screen width less 8dp, then loads the channel picture and name from the wrapped
 * NewsCategoryModel. NewsChannelListView creates this holder when an item's viewType equals
 * cellID.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.model.NewsCategoryModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class NewsChannelCell extends BaseViewHolder<TKViewModel> {

    public static int cellID = 38913;
    public NewsChannelCell(ViewGroup parent) {
        super(parent, R.layout.news_channel_item_layout);
    }

    @Override
    public void setData(TKViewModel data){

        super.setData(data);

        final  NewsCategoryModel model = (NewsCategoryModel) data.getData();

        //获取绑定的控件
        ImageView news_cahnnel_item_image  = (ImageView) itemView.findViewById(R.id.news_cahnnel_item_image);
        TextView  news_cahnnel_item_name   = (TextView)  itemView.findViewById(R.id.news_cahnnel_item_name);
        RelativeLayout news_channel_item_layout = (RelativeLayout) itemView.findViewById(R.id.news_channel_item_layout);

        //设置频道视图的大小
        int Image_Width = (getContext().getResources().getDisplayMetrics().widthPixels - Dp2Px(getContext(),8)) / 2;
        int Image_Height= Image_Width;
        // 取itemView当前的布局参数
        ViewGroup.LayoutParams linearParams =  itemView.getLayoutParams();
        // The item view may not have layout params yet, so fallback params are created before
        // width and height are overwritten.
        if(linearParams == null){
            linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        linearParams.height = Image_Height;
        linearParams.width  = Image_Width;
        // 使设置好的布局参数应用到itemView
        itemView.setLayoutParams(linearParams);



        // A picUrl containing ".gif" is loaded as an animated GIF; any other URL uses Glide's
        // default load.
        if(model.picUrl.contains(".gif")){
            //设置图片
            Glide.with(getContext()).load(model.picUrl).asGif().into(news_cahnnel_item_image);
        }else{
            //设置图片
            Glide.with(getContext()).load(model.picUrl).into(news_cahnnel_item_image);
        }


        //设置名字
        news_cahnnel_item_name.setText(model.name);

    }

    public int Dp2Px(Context context,float dp){
        // Rounds to the nearest pixel. For example, 4dp at density 2.625 gives 10.5 + 0.5 = 11px.
        float density =  context.getResources().getDisplayMetrics().density;
        return (int)(density*dp + 0.5f);
    }
}
