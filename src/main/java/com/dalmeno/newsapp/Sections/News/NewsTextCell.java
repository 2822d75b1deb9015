/*
 * Binds one text-only news item from a NewsModel into a list row and wires up its taps. setData
 * looks up the row's views and fills the title (passed through ToDBC), the HTML intro, the author,
 * the time, the topic tag, the avatar and the extra-info bar. It then sets click handlers that
 * start an activity chosen from the model's type string. A long press on the title calls
 * ShowCopyText, which opens a one-entry pop menu that copies the title to the clipboard. Every
 * handler captures the model from the current bind, so each rebind replaces them all.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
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

import java.util.ArrayList;
import java.util.List;

public class NewsTextCell extends BaseViewHolder<TKViewModel> {


    public NewsListSingleImageCell.CloseListener listener;
    public static int cellID = 0x1104;

    public NewsTextCell(ViewGroup parent, NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.news_text_cell_layout);
        this.listener = listener;
    }

    @Override
    public void setData(TKViewModel viewModel) {
        super.setData(viewModel);
        // The cast assumes the view model's data is a NewsModel; any other payload throws
        // ClassCastException here.
        final NewsModel model = (NewsModel) viewModel.getData();
        final TextView title = itemView.findViewById(R.id.news_text_cell_title);
        final TextView Content = itemView.findViewById(R.id.news_text_cell_Content);
        final TextView username = itemView.findViewById(R.id.news_text_cell_username);
        final TextView time = itemView.findViewById(R.id.news_text_cell_time);
        final CircleImageView user_icon = itemView.findViewById(R.id.news_text_cell_user_icon);
        final NewsExtraInfoView extra_view = itemView.findViewById(R.id.news_text_cell_extra_view);
        final TextView talk = itemView.findViewById(R.id.news_text_cell_talk);


        title.setText(ToDBC(model.title));
        // Html.fromHtml turns the intro's markup into styled text instead of showing raw tags.
        Content.setText(Html.fromHtml(model.intro));

        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the displayed text, which is already converted by ToDBC, so the copied
                // text matches what the user sees.
                ShowCopyText(title, title.getText().toString());
                return true;
            }
        });
        // getTalk_name must not be null, or equals throws. An empty name hides the tag with GONE,
        // so it takes no space and receives no clicks.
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
            public void onClick(View view) {
                String Type = model.getType();
                String News_id = model.getId();
                Context context = getContext();
                // Type must not be null. "1" opens the album screen with image_content, id and
                // title, and "0" opens the article screen with only the id. Any value other than
                // "0", "1" or "2" falls through to the ad branch, which opens AdActivity with
                // ad_url and title.
                if (Type.equals("1")) {
                    // 组图
                    Intent intent = new Intent(context, NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content", model.getImage_content());
                    intent.putExtra("news_id", News_id);
                    intent.putExtra("news_title", model.getTitle());
                    context.startActivity(intent);
                } else if (Type.equals("0")) {
                    // 新闻
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("news_id", News_id);
                    context.startActivity(intent);
                } else if (Type.equals("2")) {
                    // 视频
                } else {
                    // 广告
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("ad_url", model.getAd_url());
                    intent.putExtra("title", model.getTitle());
                    context.startActivity(intent);
                }
            }
        });

        username.setText(model.getUser_name());
        time.setText(model.getCreated_time());
        extra_view.setGood_status(model.getGood_status());
        extra_view.setGood_count(model.getGood_count());
        extra_view.setComment_count(model.getComment_count());
        extra_view.setCollect_status(model.getCollect_status());
        extra_view.setNews_id(model.getId());
        extra_view.setTitle(model.getTitle());
        extra_view.setShareUrl(model.getShare_url());
        extra_view.setNocomm(model.getNocomm());
        // get(0) on an empty list would throw, so the extra view is given a share image only when
        // the item has at least one image.
        if (model.getImageslist().size() != 0) {
            extra_view.setImage(model.getImageslist().get(0));
        }


        // 设置头像
        NewsApi.getInstance(getContext()).setNetIcon(getContext(), model.getUser_header(), user_icon);
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's profile opens only when checkLoginStatus returns true and the model
                // carries a non-empty user_id. Otherwise the tap does nothing here.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    if (!model.getUser_id().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), PlayerDetailActivity.class);
                        intent.putExtra("user_id", model.getUser_id());
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    public void ShowCopyText(View view, String title) {
        DropPopMenu dropPopMenu = new DropPopMenu(getContext());
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem menuItem) {

                // The menu from getIconMenuList holds a single entry, so position 0 is the copy
                // item.
                if (position == 0) {
                    ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(title); //赋值
                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_LONG).show();
                }

            }
        });
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(R.mipmap.copy, 1, "复制"));
        return list;
    }

    /**
     * Maps full-width characters to ASCII. The ideographic space 12288 becomes a plain space (32),
     * and every char from 65281 to 65374 is shifted down by 65248 into 33 to 126. For example,
     * full-width 'Ａ' (65313) becomes 65, 'A'. All other chars are kept, and a null input throws in
     * toCharArray.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
}
