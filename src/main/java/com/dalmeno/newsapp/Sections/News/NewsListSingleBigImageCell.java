/*
 * Binds one news item, a NewsModel wrapped in a TKViewModel, to a list row with one large image
 * sized from the screen width. setData fills in the title, intro, time, author and extra-info bar.
 * It also wires the taps: the topic label, the title and the author icon each start an activity,
 * and a long press on the title opens a one-item pop-up menu that copies the title to the
 * clipboard. ToDBC turns full-width characters in the title into their half-width forms, and the
 * two static size helpers derive the image's pixel size from the display width.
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
import android.widget.LinearLayout;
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

/**
 * setData runs on every bind, so a recycled holder resets all of its views and listeners for the
 * new item's model.
 */
public class NewsListSingleBigImageCell extends BaseViewHolder<TKViewModel> {

    /**
     * View type number the list adapter matches against to create this holder.
     */
    public static int cellID = 4354;

    public NewsListSingleImageCell.CloseListener listener;

    /**
     * Inflates cell_news_list_single_big_image as the row and stores the given close listener.
     */
    public NewsListSingleBigImageCell(ViewGroup parent,NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.cell_news_list_single_big_image);
        this.listener = listener;
    }

    public void setData(final TKViewModel data) {
        super.setData(data);
        final NewsModel model = (NewsModel)data.getData();
        final TextView title = (TextView) itemView.findViewById(R.id.NewsListBigSingleImage_Title);
        TextView content = (TextView) itemView.findViewById(R.id.NewsListBigSingleImage_Content);
        TextView status = (TextView) itemView.findViewById(R.id.NewsListBigSingleImage_status);
        ImageView image = (ImageView) itemView.findViewById(R.id.NewsListBigSingleImage_Image);
        // The cast requires the image's parent to be a LinearLayout; with any other parent
        // getLayoutParams returns another type and the cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();//取控件image当前的布局参数
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fixed size from the helpers below: on a screen 1080 pixels wide the image becomes 1080
        // by 626 pixels, and CENTER_CROP fills that box, cropping whatever overflows.
        layoutParams.height = getHeightSize(getContext());// 控件的高强制设成
        layoutParams.width = getWidthSize(getContext());// 控件的宽强制设成
        image.setLayoutParams(layoutParams);

        TextView user_name = (TextView) itemView.findViewById(R.id.NewsListBigSingleImage_username);
        CircleImageView user_icon = (CircleImageView)itemView.findViewById(R.id.NewsListBigSingleImage_user_icon);
        NewsExtraInfoView extraInfoView = (NewsExtraInfoView)itemView.findViewById(R.id.NewsListBigSingleImage_extra_view);

        TextView talk = (TextView) itemView.findViewById(R.id.NewsListBigSingleImage_talk);
        // An empty talk name hides the label with GONE so it takes no space; the click listener is
        // still attached, but a gone view receives no taps.
        if(!model.getTalk_name().equals("")) {
            talk.setVisibility(View.VISIBLE);
            talk.setText(model.getTalk_name());
        }
        else
            talk.setVisibility(View.GONE);
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id",model.getTalk_id());
                getContext().startActivity(intent);
            }
        });

        Glide.with(getContext())
                .load(model.getBigimage())
                .into(image);

        // GIF detection looks for ".gif" anywhere in the URL string. GIFs are decoded as
        // animations and cached in their source form, while other images use ALL, which caches
        // both the source and the resized result.
        if (model.getBigimage().contains(".gif"))
            Glide.with(getContext())
                    .load(model.getBigimage())
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(image);
        else
            Glide.with(getContext())
                    .load(model.getBigimage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);


        // The title is converted to half-width characters before display; the intro is parsed as
        // HTML and shown as styled text.
        title.setText(ToDBC(model.title));
        content.setText(Html.fromHtml(model.intro));

        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowCopyText(title,title.getText().toString());
                // Returning true consumes the long press, so the title's click handler does not
                // also fire.
                return true;
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type selects the screen: "1" opens the album with its image content, "0" the
                // article detail, "2" nothing, and any other value an ad page loaded from ad_url.
                String type = model.getType();
                String id = model.getId();
                Context mContext = getContext();
                if(type.equals("1")) {
                    Intent intent = new Intent(mContext, NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content",model.getImage_content());
                    intent.putExtra("news_id",id);
                    intent.putExtra("news_title",model.getTitle());
                    mContext.startActivity(intent);
                }else if (type.equals("0")) {
                    Intent intent = new Intent(mContext,NewsDetailActivity.class);
                    intent.putExtra("news_id",id);
                    mContext.startActivity(intent);
                }else if (type.equals("2")){
                } else {
                    Intent intent = new Intent(mContext,AdActivity.class);
                    intent.putExtra("ad_url",model.getAd_url());
                    intent.putExtra("title",model.getTitle());
                    mContext.startActivity(intent);
                }
            }
        });

        status.setText(model.getCreated_time());
        user_name.setText(model.getUser_name());

        // The extra-info bar gets the like, comment and collect state plus the id, title, share
        // URL, intro, big image and nocomm of this item.
        extraInfoView.setGood_status(model.getGood_status());
        extraInfoView.setGood_count(model.getGood_count());
        extraInfoView.setComment_count(model.getComment_count());
        extraInfoView.setCollect_status(model.getCollect_status());
        extraInfoView.setNews_id(model.getId());
        extraInfoView.setTitle(model.getTitle());
        extraInfoView.setShareUrl(model.getShare_url());
        extraInfoView.setContent(model.getIntro());
        extraInfoView.setImage(model.getBigimage());
        extraInfoView.setNocomm(model.getNocomm());

        // Loads the author's avatar from user_header into the round icon.
        NewsApi.getInstance(getContext()).setNetIcon(getContext(),model.getUser_header(),user_icon);
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile only when checkLoginStatus returns true and the item
                // has a non-empty user_id.
                if(NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    if(!model.getUser_id().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), PlayerDetailActivity.class);
                        intent.putExtra("user_id", model.getUser_id());

                        getContext().startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * Builds a white drop-down menu anchored to view and holding the single entry from
     * getIconMenuList; title is final so the click handler can copy it.
     */
    public void ShowCopyText(View view,final String title) {
        final DropPopMenu dropPopMenu = new DropPopMenu(getContext());
        // 设置三角指示器色值
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        // 设置背景资源
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        // 设置字色值
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                // Position 0 is the only entry, "复制" (copy): it puts title on the clipboard as
                // plain text and shows a confirmation toast.
                if (position == 0) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setText(title);
                    Toast.makeText(getContext(),"复制成功!",Toast.LENGTH_LONG).show();
                }
            }
        });

        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);

    }

    /**
     * Each call builds a fresh one-item list holding the copy icon, id 1 and its label.
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(new MenuItem(R.mipmap.copy, 1, "复制"));
        return menuItemList;
    }

    /**
     * 全角符号转换为半角符号.
     * */
    public static String ToDBC(String input) {

        // input must not be null, since toCharArray would throw NullPointerException. The loop
        // edits a char copy, so the caller's string stays unchanged.
        char[] c = input.toCharArray();

        for (int i = 0; i < c.length; i++) {

            // 12288 is the full-width space U+3000, mapped to the ASCII space 32.
            if (c[i] == 12288) {

                c[i] = (char) 32;

                continue;

            }if (c[i]>65280&& c[i]<65375){
                c[i] = (char) (c[i] - 65248);
            }

        }

        return new String(c);
    }

    /**
     * Returns 58% of the display width in pixels using integer arithmetic, so 1080 gives
     * 1080*58/100 = 626; only widthPixels affects the result.
     */
    public static int getHeightSize(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;      // 屏幕密度DPI（120 / 160 / 240）
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float density = context.getResources().getDisplayMetrics().density;              // 屏幕密度（0.75 / 1.0 / 1.5）
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;
        int w_screen = context.getResources().getDisplayMetrics().widthPixels;           // 屏幕宽（像素，如：480px）
        int h_screen = context.getResources().getDisplayMetrics().heightPixels;          // 屏幕高（像素，如：800p）
        return w_screen*58/100;
    }

    /**
     * Returns the full display widthPixels, so the image spans the screen width.
     */
    public static int getWidthSize(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;      // 屏幕密度DPI（120 / 160 / 240）
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float density = context.getResources().getDisplayMetrics().density;              // 屏幕密度（0.75 / 1.0 / 1.5）
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;
        int w_screen = context.getResources().getDisplayMetrics().widthPixels;           // 屏幕宽（像素，如：480px）
        int h_screen = context.getResources().getDisplayMetrics().heightPixels;          // 屏幕高（像素，如：800p）
        return w_screen;
    }
}
