/*
 * Binds a news item whose data is a NewsModel to a list row with one picture, a title, an intro,
 * the author, a talk tag and an extra-info bar. setData looks up every view from itemView on each
 * call and sets both the shown and hidden state of optional parts, so a reused holder keeps
 * nothing from its previous item. Taps are routed by model fields: the talk tag, the title (by
 * type) and the author icon each start their own activity. A long press on the title opens a copy
 * menu through ShowCopyText, and ToDBC normalizes the title before it is shown.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

public class NewsListSingleImageCell extends BaseViewHolder<TKViewModel>{
    public static  int cellID=0x1101;
    public  CloseListener mListener;
    public PopupWindow CopyWindow=null;
    public NewsListSingleImageCell(ViewGroup parent, CloseListener listener) {
        super(parent, R.layout.cell_news_list_single_image);
        this.mListener=listener;
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        // The wrapped data must be a NewsModel; any other type throws ClassCastException here.
        final NewsModel model=(NewsModel) data.getData();
        ImageView image=(ImageView)itemView.findViewById(R.id.NewsListSingaleImage_Image);
        final TextView title=(TextView)itemView.findViewById(R.id.NewsListSingaleImage_Title);
        TextView content=(TextView)itemView.findViewById(R.id.NewsListSingaleImage_Content);
        TextView status=(TextView)itemView.findViewById(R.id.NewsListSingaleImage_status);
        TextView username=(TextView)itemView.findViewById(R.id.NewsListSingaleImage_username);
        TextView talk = (TextView) itemView.findViewById(R.id.NewsListSingaleImage_talk);
        CircleImageView user_icon=(CircleImageView)itemView.findViewById(R.id.NewsListSingaleImage_user_icon);
        NewsExtraInfoView extra_view=(NewsExtraInfoView)itemView.findViewById(R.id.NewsListSingaleImage_extra_view);

        // This load and the ones below read index 0 without checking the list, so the image list
        // needs at least one entry or IndexOutOfBoundsException is thrown.
        Glide.with(getContext()).load(model.getImageslist().get(0)).into(image);
        // The GIF test looks for ".gif" anywhere in the URL, so the URL text decides the decoder,
        // not the file content. Animated images keep their source on disk (SOURCE); other images
        // cache both the source and the transformed result (ALL).
        if(model.getImageslist().get(0).contains(".gif")){
            Glide.with(getContext()).load(model.getImageslist().get(0)).asGif().diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(image);
        }
        else{
            Glide.with(getContext()).load(model.getImageslist().get(0)).diskCacheStrategy( DiskCacheStrategy.ALL ).into(image);
        }

        // The talk name must be non-null. Visibility is set in both branches because holders are
        // reused, so a row without a talk must hide a tag left from an earlier item.
        if (!model.getTalk_name().equals("")) {
            talk.setVisibility(View.VISIBLE);
            talk.setText(model.getTalk_name());
        } else {
            talk.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so it sends the talk id of the item currently
        // shown.
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id", model.getTalk_id());
                getContext().startActivity(intent);
            }
        });
        // The title passes through ToDBC first, so full-width letters and spaces show in ASCII
        // form, and the long-press copy below copies this converted text rather than model.title.
        // The intro is rendered as HTML markup.
        title.setText(ToDBC(model.title));
        content.setText(Html.fromHtml(model.intro));
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the title's click handler does not
                // also run.
                ShowCopyText(title,title.getText().toString());
                return true;
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing by type string: "1" opens the album screen with the image content and
                // title, "0" opens the article by id, "2" starts nothing, and any other value
                // opens AdActivity with the ad URL and title. type must be non-null here, or
                // equals throws.
                String type=model.getType();
                String  id=model.getId();
                Context context=getContext();
                if(type.equals("1")){
                    Intent intent =new Intent(context, NewsDetailAlbumActivity.class) ;
                    intent.putExtra("image_content",model.getImage_content());
                    intent.putExtra("news_id",id);
                    intent.putExtra("news_title",model.getTitle());
                    context.startActivity(intent);

                }
                else if(type.equals("0")){
                    Intent intent =new Intent(context,NewsDetailActivity.class);
                    intent.putExtra("news_id",id);
                    context.startActivity(intent);


                }else if(type.equals("2")){

                }else{
                    Intent intent =new Intent(context, AdActivity.class);
                    intent.putExtra("ad_url",model.getAd_url());
                    intent.putExtra("title",model.getTitle());
                    context.startActivity(intent);

                }
            }
        });

        status.setText(model.getCreated_time());
        username.setText(model.getUser_name());
        extra_view.setGood_status(model.getGood_status());
        extra_view.setGood_count(model.getGood_count());
        extra_view.setComment_count(model.getComment_count());
        extra_view.setCollect_status(model.getCollect_status());
        extra_view.setNews_id(model.getId());
        extra_view.setTitle(model.getTitle());
        extra_view.setContent(model.getIntro());
        extra_view.setShareUrl(model.getShare_url());
        extra_view.setNocomm(model.getNocomm());
        // The first picture is also handed to the extra-info bar, only when the list is non-empty.
        if(model.getImageslist().size()!=0)
            extra_view.setImage(model.getImageslist().get(0));
        NewsApi.getInstance(getContext()).setNetIcon(getContext(),model.getUser_header(),user_icon);

        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author page opens only when NewsApi reports a logged-in user and user_id is
                // non-empty; otherwise this handler starts nothing itself.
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
    /**
     * Shows a drop-down menu anchored at view with the single entry from getIconMenuList. Choosing
     * position 0, that entry, writes the given text to the clipboard through
     * android.text.ClipboardManager and confirms with a long toast.
     */
    public  void ShowCopyText(View view, final String  title){
        DropPopMenu dropPopMenu =new DropPopMenu(getContext());
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem popMenuItem) {
                if(position==0){
                    ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(title);
                    Toast.makeText(getContext(),"复制成功!", Toast.LENGTH_LONG).show();
                }
            }
        });
        dropPopMenu.setMenuList( getIconMenuList() );
        dropPopMenu.show(view);
    }
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(R.mipmap.copy, 1,"复制"));
        return list;
    }
    /**
     * Maps full-width forms to ASCII. The ideographic space U+3000 (12288) becomes a plain space,
     * and each char in U+FF01..U+FF5E (65281..65374) shifts down by 65248 onto ASCII 33..126. For
     * example, full-width 'Ａ' is 65313, and 65313 - 65248 = 65, which is 'A'. Both bounds are
     * exclusive, so 65280 and 65375 pass through unchanged, as do all other chars, and a null
     * input throws.
     */
    public static String ToDBC(String input) {

        char[] c = input.toCharArray();

        for (int i = 0; i< c.length; i++) {

            if (c[i] == 12288) {

                c[i] = (char) 32;
                continue;

            }if (c[i]> 65280&& c[i]< 65375)

                c[i] = (char) (c[i] - 65248);

        }
        return new String(c);

    }
    //关闭copy弹窗监听
    public interface  CloseListener{
        void close();
    }
}
