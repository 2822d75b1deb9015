/*
 * Custom layout for one page of an image album. Both constructors inflate the item layout into
 * this RelativeLayout and keep its image and caption views in public fields. setData then fills
 * them from a map keyed by "intro" and "image".
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeno.newsapp.R;

import java.util.Map;

public class NewsAlbumCell extends RelativeLayout{

    public NewsAlbumCell(Context context) {
        super(context);
        initView(context);//实现控件的初始化
    }

    public NewsAlbumCell(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context);//实现控件的初始化
    }

    public ImageView news_album_image;
    public TextView  news_album_title;

    public void initView(Context context) {
        View.inflate(context, R.layout.news_album_item_layout, this);
        news_album_image  = (ImageView) findViewById(R.id.news_album_image);
        news_album_title  = (TextView)  findViewById(R.id.news_album_title);

    }


    /**
     * 设置图集的数据
     * @param map
     */
    public void setData(Map<String,String> map,int now,int count){

        //获取图集的数据
        final String image_intro = map.get("intro");
        final String image_url   = map.get("image");

        // The caption shows the 1-based position, the total, then the intro. For example, now 0
        // and count 5 give "1/5  " followed by the intro.
        news_album_title.setText((now+1)+"/"+count+"  "+image_intro);

        // URLs containing ".gif" load as animated GIFs with only the source cached on disk; all
        // other URLs cache both source and result. A missing "image" key gives null, and contains
        // then throws.
        if(image_url.contains(".gif")){
            Glide.with(getContext()).load(image_url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(news_album_image);
        }else{
            Glide.with(getContext()).load(image_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(news_album_image);
        }

    }

}
