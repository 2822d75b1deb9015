/*
 * Binds one video news item from a NewsModel into a list row and wires up its taps. setData loads
 * the cover with Glide, shows the duration, the topic tag, the title (passed through ToDBC), the
 * intro, the author and the extra-info bar. It installs the same type-based navigation on both the
 * title and the cover frame. For video items, that navigation logs an analytics event and picks
 * one of two video screens depending on from_url, a field written during each bind and read when a
 * tap happens. A long press on the title opens a one-entry pop menu that copies the title.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoFromDetailActivity;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.custom.NewsExtraInfoView;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsVideoCell extends BaseViewHolder<TKViewModel> {

    public NewsListSingleImageCell.CloseListener mListener;
    public static int cellID = 0x6793;
    /**
     * Holds the from_url of the item bound most recently. The click handlers read it at tap time
     * to choose the video screen.
     */
    public String from_url = "";

    public NewsVideoCell(ViewGroup parent, NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.news_video_layout);
        this.mListener = listener;
    }

    @Override
    public void setData(TKViewModel viewModel) {
        super.setData(viewModel);
        // The cast assumes the view model's data is a NewsModel; any other payload throws
        // ClassCastException.
        final NewsModel model = (NewsModel) viewModel.getData();
        final ImageView image = itemView.findViewById(R.id.NewsVideo_image);
        final TextView title = itemView.findViewById(R.id.NewsVideo_title);
        final TextView content = itemView.findViewById(R.id.NewsVideo_Content);
        final TextView status = itemView.findViewById(R.id.NewsVideo_status);
        final TextView user_name = itemView.findViewById(R.id.NewsVideo_username);
        final TextView talk = itemView.findViewById(R.id.NewsVideo_talk);
        final TextView time = itemView.findViewById(R.id.NewsVideo_time);
        final CircleImageView user_icon = itemView.findViewById(R.id.NewsVideo_user_icon);
        final NewsExtraInfoView extra_view = itemView.findViewById(R.id.NewsVideo_extra_view);
        final FrameLayout image_frame = itemView.findViewById(R.id.NewsVideo_frame);

        // The time view shows the video duration, while the status view further down shows the
        // creation time.
        time.setText(model.getVideo_duration());
        // Picks GIF decoding by a ".gif" substring anywhere in the URL. For example, a URL ending
        // in "cover.gif" is loaded as an animation, while one ending in ".jpg" goes to the static
        // branch. getBigimage must not be null.
        if (model.getBigimage().contains(".gif")){

            // With asGif, Glide decodes the frames as an animation. DiskCacheStrategy.SOURCE
            // caches only the downloaded original, so the animated data stays intact on disk.
            Glide.with(getContext())
                    .load(model.getBigimage())
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image);
        }else {
            // DiskCacheStrategy.ALL caches both the original and the resized result for static
            // images.
            Glide.with(getContext()).load(model.getBigimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }


        // An empty topic name hides the tag with GONE, so it takes no space and gets no clicks. A
        // null name would throw on equals.
        if (!model.getTalk_name().equals("")){
            talk.setVisibility(View.VISIBLE);
            talk.setText(model.getTalk_name());
        }else {
            talk.setVisibility(View.GONE);
        }

        from_url = model.getFrom_url();

        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id", model.getTalk_id());
                getContext().startActivity(intent);

            }
        });

        title.setText(ToDBC(model.title));
        content.setText(Html.fromHtml(model.intro));
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowCopyText(title,title.getText().toString());
                return true;
            }
        });
        // Type must not be null. "1" opens the album screen, "0" the article screen and "2" a
        // video screen, and any other value is treated as an ad. This branch logic is repeated in
        // the cover frame listener below, so a change to one must be copied to the other.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Type = model.getType();
                String News_id = model.getId();
                Context context = getContext();
                if (Type.equals("1")){
                    // 组图
                    Intent intent = new Intent(context,NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content",model.getImage_content());
                    intent.putExtra("news_id",News_id);
                    intent.putExtra("news_title",model.getTitle());
                    context.startActivity(intent);
                }else if (Type.equals("0")){
                    // 新闻
                    Intent intent = new Intent(context,NewsDetailActivity.class);
                    intent.putExtra("news_id",News_id);
                    context.startActivity(intent);
                }else if (Type.equals("2")){
                    // 视频
                    HashMap<String,String> map = new HashMap<>();
                    map.put("news_id",model.getId());
                    MobclickAgent.onEvent(getContext(),"video",map );
                    // An empty from_url opens VideoDetailActivity with the video URL and cover
                    // image in the intent. Otherwise VideoFromDetailActivity gets only the news
                    // id.
                    if (from_url.equals(""))
                    {
                        Intent intent = new Intent();
                        intent.putExtra("news_id", model.getId());
                        intent.putExtra("video_url", model.getVideo_url());
                        intent.putExtra("video_image", model.getBigimage());
                        intent.setClass(getContext(), VideoDetailActivity.class);
                        getContext().startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("news_id", model.getId());
                        intent.setClass(getContext(), VideoFromDetailActivity.class);
                        getContext().startActivity(intent);
                    }
                }else {
                    // 广告
                    Intent intent = new Intent(context,AdActivity.class);
                    intent.putExtra("ad_url",model.getAd_url());
                    intent.putExtra("title",model.getTitle());
                    context.startActivity(intent);
                }

            }
        });
        // Tapping the cover frame follows the same dispatch as tapping the title, including the
        // analytics event, so both parts of the row lead to the same screen.
        image_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String Type = model.getType();
                String News_id = model.getId();
                Context context = getContext();
                if (Type.equals("1")){
                    // 组图
                    Intent intent = new Intent(context,NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content",model.getImage_content());
                    intent.putExtra("news_id",News_id);
                    intent.putExtra("news_title",model.getTitle());
                    context.startActivity(intent);
                }else if (Type.equals("0")){
                    // 新闻
                    Intent intent = new Intent(context,NewsDetailActivity.class);
                    intent.putExtra("news_id",News_id);
                    context.startActivity(intent);
                }else if (Type.equals("2")){
                    // 视频
                    HashMap<String,String> map = new HashMap<>();
                    map.put("news_id",model.getId());
                    MobclickAgent.onEvent(getContext(),"video",map );


                    // The same from_url rule as the title handler: empty means play the video URL
                    // directly, non-empty means open the from-url detail screen with just the id.
                    if (from_url.equals(""))
                    {
                        Intent intent = new Intent();
                        intent.putExtra("news_id", model.getId());
                        intent.putExtra("video_url", model.getVideo_url());
                        intent.putExtra("video_image", model.getBigimage());
                        intent.setClass(getContext(), VideoDetailActivity.class);
                        getContext().startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("news_id", model.getId());
                        intent.setClass(getContext(), VideoFromDetailActivity.class);
                        getContext().startActivity(intent);
                    }

                }else {
                    // 广告
                    Intent intent = new Intent(context,AdActivity.class);
                    intent.putExtra("ad_url",model.getAd_url());
                    intent.putExtra("title",model.getTitle());
                    context.startActivity(intent);
                }
            }
        });

        // The status view carries the creation time, because the time view already holds the
        // duration.
        status.setText(model.getCreated_time());
        user_name.setText(model.getUser_name());

        extra_view.setGood_status(model.getGood_status());
        extra_view.setGood_count(model.getGood_count());
        extra_view.setComment_count(model.getComment_count());
        extra_view.setCollect_status(model.getCollect_status());
        extra_view.setNews_id(model.getId());
        extra_view.setTitle(model.getTitle());
        // The extra view's content is set to the title, so any content it uses, for example when
        // sharing, is the headline.
        extra_view.setContent(model.getTitle());
        extra_view.setShareUrl(model.getShare_url());
        extra_view.setNocomm(model.getNocomm());
        // The share image is always the cover URL here, unlike the text cell, which uses the first
        // entry of the image list.
        extra_view.setImage(model.getBigimage());


        // 设置头像
        NewsApi.getInstance(getContext()).setNetIcon(getContext(), model.getUser_header(), user_icon);
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the author's profile needs checkLoginStatus to return true and a
                // non-empty user_id.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                    if (!model.getUser_id().equals("")){
                        Intent intent = new Intent();
                        intent.setClass(getContext(),PlayerDetailActivity.class);
                        intent.putExtra("user_id",model.getUser_id());
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    public void ShowCopyText(View view, String title){
        DropPopMenu dropPopMenu = new DropPopMenu(getContext());
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position , long id, MenuItem menuItem) {

                // The only menu entry sits at position 0, so that index means copy.
                if (position == 0){
                    ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(title);//赋值
                    Toast.makeText(getContext(),"复制成功!",Toast.LENGTH_LONG).show();
                }

            }
        });
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(R.mipmap.copy, 1,"复制"));
        return list;
    }

    /**
     * Converts full-width characters to ASCII in the same way as NewsTextCell.ToDBC. The space
     * 12288 becomes 32, and chars from 65281 to 65374 drop by 65248. For example, full-width '１'
     * (65297) becomes 49, '1'. A null input throws.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280&& c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

}
