/*
 * Binds a NewsModel to a text-only row showing a title, author name, time, talk tag and a top
 * label, all drawn with a bundled font and fake bold. Title taps are routed by type like the image
 * rows, except that a null type does nothing and type "2" opens a video screen after recording an
 * analytics event. The talk tag and author icon open their detail screens under the same rules as
 * the image cells.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoFromDetailActivity;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NewsListTopNewsCell extends BaseViewHolder<TKViewModel> {
    public NewsListTopNewsCell(ViewGroup parent) {
        super(parent, R.layout.cell_news_list_top);
    }
    /**
     * Row type id, written in decimal, unlike the hex ids of the image cells.
     */
    public static  int cellID=4721;
    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        final NewsModel model=(NewsModel)data.getData();
        // The font file is read from the app's assets on every bind; if the asset is missing,
        // createFromAsset throws.
        Typeface mtypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/msyh.ttf");
        TextView title=(TextView)itemView.findViewById(R.id.news_top_cell_title);
        TextView username=(TextView)itemView.findViewById(R.id.news_top_cell_username);
        TextView time=(TextView)itemView.findViewById(R.id.news_top_cell_time);
        CircleImageView icon=(CircleImageView)itemView.findViewById(R.id.news_top_cell_user_icon);
        TextView talk = (TextView)itemView.findViewById(R.id.news_top_cell_talk);
        TextView top=(TextView)itemView.findViewById(R.id.news_top_cell_top);
        // The title is shown as given, without the ToDBC conversion the image rows apply, and this
        // row has no long-press copy menu.
        title.setText(model.title);
        // setFakeBoldText makes the paint draw a simulated bold, whatever faces the bundled font
        // provides.
        title.getPaint().setFakeBoldText(true);
        title.setTypeface(mtypeface);
        time.setTypeface(mtypeface);
        time.getPaint().setFakeBoldText(true);
        username.setTypeface(mtypeface);
        username.getPaint().setFakeBoldText(true);
        talk.setTypeface(mtypeface);
        talk.getPaint().setFakeBoldText(true);
        top.getPaint().setFakeBoldText(true);
        top.setTypeface(mtypeface);
        // The talk name must be non-null. Both branches run on each bind, so a reused holder hides
        // a stale tag.
        if (!model.getTalk_name().equals("")) {
            talk.setVisibility(View.VISIBLE);
            talk.setText(model.getTalk_name());
        } else {
            talk.setVisibility(View.GONE);
        }
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id", model.getTalk_id());
                getContext().startActivity(intent);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = model.getType();
                String id = model.getId();
                Context context = getContext();
                // A null type is ignored, so tapping the title then starts nothing.
                if (type != null) {
                    if (type.equals("1")) {
                        Intent intent = new Intent(context, NewsDetailAlbumActivity.class);
                        intent.putExtra("image_content", model.getImage_content());
                        intent.putExtra("news_id", id);
                        intent.putExtra("news_title", model.getTitle());
                        context.startActivity(intent);
                    } else if (type.equals("0")) {
                        Intent intent = new Intent(context, NewsDetailActivity.class);
                        intent.putExtra("news_id", id);
                        context.startActivity(intent);
                    } else if (type.equals("2")) {
                        // An analytics event "video" keyed by news_id is recorded before
                        // navigating. from_url must not be null. An empty from_url opens
                        // VideoDetailActivity, which also gets the video's address and image, and
                        // any other value opens VideoFromDetailActivity.
                        HashMap<String,String> map =new HashMap<>();
                        map.put("news_id",id);
                        MobclickAgent.onEvent(getContext(),"video",map);
                        if (model.getFrom_url().equals("")) {
                            Intent intent = new Intent();
                            intent.putExtra("news_id", id);
                            intent.putExtra("video_url", model.getVideo_url());
                            intent.putExtra("video_image", model.getBigimage());
                            intent.setClass(getContext(), VideoDetailActivity.class);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("news_id", id);
                             intent.setClass(getContext(), VideoFromDetailActivity.class);
                            getContext().startActivity(intent);
                        }
                    }
                    else {
                        // Any type other than "0", "1" and "2" is treated as an ad: the ad URL is
                        // logged under tag "AD_url" and passed with the title to AdActivity.
                        Intent intent = new Intent(context, AdActivity.class);
                        intent.putExtra("ad_url", model.getAd_url());
                        Log.d("AD_url",model.getAd_url());
                        intent.putExtra("title", model.getTitle());
                        context.startActivity(intent);
                    }
                }
            }
        });
        username.setText(model.getUser_name());
        time.setText(model.getCreated_time());
        // The avatar is loaded from the user_header URL through NewsApi.setNetIcon.
        NewsApi.getInstance(getContext()).setNetIcon(getContext(),model.getUser_header(),icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author page opens only when NewsApi reports a logged-in user and user_id is
                // non-empty; user_id must be non-null here.
                if(NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                    if(!model.getUser_id().equals("")){
                        Intent intent=new Intent() ;
                        intent.setClass(getContext(), PlayerDetailActivity.class);
                        intent.putExtra("user_id",model.getUser_id());
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }
}
