/*
 * Binds a NewsModel to a list row with up to three pictures in a horizontal strip, plus a title,
 * an intro, the author, a talk tag and an extra-info bar. Before loading pictures, setData sizes
 * the strip from the screen width in pixels, using getPingMuSize for the width and dip2px for the
 * 10dp side margins, so the strip height is a third of its width. The first two image URLs are
 * required, and the third is shown only when present. Talk, title and author taps and the title's
 * long-press copy menu behave as in NewsListSingleImageCell, and ToDBC and ShowCopyText here do
 * the same work as that class's methods.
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
import com.bumptech.glide.RequestManager;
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

public class NewsListThreeImageCell extends BaseViewHolder<TKViewModel> {
    public  LinearLayout NewsListThreeImage_Images;
    /**
     * The type is NewsListSingleImageCell's nested CloseListener interface; the constructor stores
     * the one passed in.
     */
    public NewsListSingleImageCell.CloseListener listener;
    public static  int cellID=0x1103;
    public NewsListThreeImageCell(ViewGroup parent, NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.cell_news_list_three_image);
        this.listener=listener;
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        final NewsModel model=(NewsModel)data.getData();

        final TextView title=(TextView)itemView.findViewById(R.id.NewsListThreeImage_Title);
        TextView content=(TextView)itemView.findViewById(R.id.NewsListThreeImage_Content);
        TextView status=(TextView)itemView.findViewById(R.id.NewsListThreeImage_status);
        TextView username=(TextView)itemView.findViewById(R.id.NewsListThreeImage_username);
        CircleImageView user_icon=(CircleImageView)itemView.findViewById(R.id.NewsListThreeImage_user_icon);
        LinearLayout images=(LinearLayout)itemView.findViewById(R.id.NewsListThreeImage_Images);
        ImageView image1=(ImageView)itemView.findViewById(R.id.NewsListThreeImage_Image1);
        ImageView image2=(ImageView)itemView.findViewById(R.id.NewsListThreeImage_Image2);
        ImageView image3=(ImageView)itemView.findViewById(R.id.NewsListThreeImage_Image3);
        NewsExtraInfoView extra_view=(NewsExtraInfoView)itemView.findViewById(R.id.NewsListThreeImage_extra_view);
        TextView talk = (TextView) itemView.findViewById(R.id.NewsListThreeImage_talk);

        // The width is the full display width in pixels, not the parent's width, so the sizing
        // assumes the row spans the screen. Example on a 1080 px wide screen at density 3.0:
        // dip2px(10) = 30, the strip width is 1080 - 60 = 1020 px, and the height is 1020 / 3 =
        // 340 px.
        float screenWidth=getPingMuSize(getContext());
        float imagesHeight=(screenWidth-dip2px(getContext(),10) *2)/3;

        // The cast requires the strip's parent to be a LinearLayout, because layout params come
        // from the parent; otherwise it throws ClassCastException. The params are written back
        // through setLayoutParams so that the new size triggers a layout pass.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)images.getLayoutParams();
        params.height= (int)imagesHeight;
        params.width=(int)screenWidth-dip2px(getContext(),10) *2;
        images.setLayoutParams(params);

        // The talk name must be non-null. Both visibility branches run on every bind, so a reused
        // holder does not keep an old tag.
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
        // One RequestManager for this context serves all three loads. URLs containing ".gif"
        // decode as animated GIFs with the source cached on disk, and the others use Glide's
        // default caching. Indexes 0 and 1 are read without a size check, so the image list must
        // hold at least two entries or IndexOutOfBoundsException is thrown.
        RequestManager requestManager=Glide.with(getContext());
        if(model.getImageslist().get(0).contains(".gif"))
        requestManager.load( model.getImageslist().get(0)).asGif().diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(image1);
        else
        requestManager.load( model.getImageslist().get(0)).into(image1);
        if(model.getImageslist().get(1).contains(".gif"))
        requestManager.load( model.getImageslist().get(1)).asGif().diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(image2);
        else
        requestManager.load( model.getImageslist().get(1)).into(image2);
        // With only two images, the third slot becomes INVISIBLE rather than GONE, so it still
        // takes up its place in the strip. It is set back to VISIBLE when a later bind has a third
        // image, because holders are reused.
        if(model.getImageslist().size()>2){
            image3.setVisibility(View.VISIBLE);
        if(model.getImageslist().get(2).contains(".gif"))
            requestManager.load( model.getImageslist().get(2)).asGif().diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(image3);
        else
            requestManager.load( model.getImageslist().get(2)).into(image3);
        }else{
            image3.setVisibility(View.INVISIBLE);
            }
        // ToDBC converts full-width characters before display, and the long-press copy uses this
        // converted text.
        title.setText(ToDBC(model.title));
        content.setText( Html.fromHtml(model.intro));
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as consumed, so the title's click handler
                // does not run too.
                ShowCopyText(title,title.getText().toString());
                return true;
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as the single-image row: "1" opens the album, "0" the article, "2"
                // starts nothing, and any other value opens AdActivity. type must be non-null.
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

                }
                else{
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
        extra_view.setShareUrl(model.getShare_url());
        extra_view.setContent(model.getIntro());
        extra_view.setNocomm(model.getNocomm());
        // The first picture goes to the extra-info bar only when the list is non-empty.
        if(model.getImageslist().size()!=0)
        extra_view.setImage(model.getImageslist().get(0));
        NewsApi.getInstance(getContext()).setNetIcon(getContext(),model.getUser_header(),user_icon);
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author page opens only for a logged-in user with a non-empty user_id.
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
     * A one-entry drop-down anchored at view; choosing position 0 copies title to the clipboard
     * and shows a long toast.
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
     * Full-width to ASCII: 12288 (U+3000) becomes a space, and chars 65281..65374 (U+FF01..U+FF5E)
     * move down by 65248 to 33..126. For example, full-width '１' is 65297 and becomes 49, which is
     * '1'. Everything else passes through, and a null input throws.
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
    /**
     * The result is DisplayMetrics.widthPixels as a float, the current display width in pixels.
     */
    public static float getPingMuSize (Context context){
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float density = context.getResources().getDisplayMetrics().density;

        float xdpi =  context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;          //屏幕宽度
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenWidth;
    }

    /**
     * Converts dp to pixels using the display density. Adding 0.5 before the int cast rounds
     * positive values to the nearest pixel; for example, 10 dp at density 2.625 gives 26.25 + 0.5
     * = 26.75, which truncates to 26.
     */
    public static int dip2px(Context context, float dpValue)
    {

        final float scale=context.getResources().getDisplayMetrics().density;

        return (int)(dpValue * scale + 0.5f);

    }

}
