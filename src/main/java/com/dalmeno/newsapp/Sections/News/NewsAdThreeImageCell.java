/*
 * Binds a news or ad list row with a title, a user name, two or three images, an optional topic
 * label, a top badge and a close button. Tapping the title opens a screen chosen by the model's
 * type string. Long-pressing it opens a one-item pop-up menu that copies the title. The close
 * button sends a report on the item's user through DataHub when the login check passes, and on an
 * object result it tells the listener supplied to the constructor.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAdThreeImageCell extends BaseViewHolder<TKViewModel> {

    public static  int cellID = 4499;

    /**
     * Receives close() after a successful report. It must be non-null by then, because
     * onSuccessObj calls it directly.
     */
    public NewsListSingleImageCell.CloseListener mListener;

    public NewsAdThreeImageCell(ViewGroup parent,NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.cell_news_ad_list_three_image);
        mListener = listener;
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);

        final NewsModel model = (NewsModel) data.getData();


        //获得控件
        TextView title = (TextView) itemView.findViewById(R.id.NewsAdListThreeImage_Title);
        TextView username = (TextView) itemView.findViewById(R.id.NewsAdListThreeImage_username);
        ImageView image1 = (ImageView) itemView.findViewById(R.id.NewsAdListThreeImage_Image1);
        ImageView image2 = (ImageView) itemView.findViewById(R.id.NewsAdListThreeImage_Image2);
        ImageView image3 = (ImageView) itemView.findViewById(R.id.NewsAdListThreeImage_Image3);
        ImageView close = (ImageView) itemView.findViewById(R.id.NewsAdListThreeImage_close);
        TextView talk = (TextView) itemView.findViewById(R.id.NewsAdListThreeImage_talk);
        TextView top = (TextView) itemView.findViewById(R.id.NewsAdListThreeImage_top);

        RequestManager requestManager = Glide.with(getContext());

        //设置填充数据
        requestManager.load(model.getImageslist().get(0)).into(image1);
        requestManager.load(model.getImageslist().get(1)).into(image2);
        if(model.getImageslist().size()>2){
            requestManager.load(model.getImageslist().get(2)).into(image3);
        }

        title.setText(model.title);
        // Long-press shows the copy menu anchored on the title. Returning true consumes the event,
        // so the title's click listener does not also fire.
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowCopyText(title,title.getText().toString());
                return true;
            }
        });

        // The close button is hidden when selfPublish is "1" and shown for any other value.
        // getSelfPublish() must not be null or equals throws.
        if(model.getSelfPublish().equals("1")){
            close.setVisibility(View.GONE);
        }else{
            close.setVisibility(View.VISIBLE);
        }

        // The topic label appears only for a non-empty topic name. Its click listener is attached
        // either way, but it can only be tapped while visible.
        if(!model.getTalk_name().equals("")){
            talk.setVisibility(View.VISIBLE);
            talk.setText(model.getTalk_name());
        }else{
            talk.setVisibility(View.GONE);
        }

        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id",model.getTalk_id());
                getContext().startActivity(intent);
            }
        });

        // The top badge shows for any talk_top value other than "0". Its click handler below does
        // nothing.
        if(!model.getTalk_top().equals("0")){
            top.setVisibility(View.VISIBLE);
        }else{
            top.setVisibility(View.GONE);
        }
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //绑定点击事件
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String news_type = model.getType();
                String news_id   = model.getId();
                Context context = getContext();
                // Routing by type: "1" opens the album viewer with the image content, id and
                // title. "0" opens the article detail by id. "2" does nothing. Any other value
                // opens AdActivity with the ad URL and title.
                if(news_type.equals("1")){//相册新闻
                    Intent intent = new Intent(context,NewsDetailAlbumActivity.class);
                    intent.putExtra("image_content",model.getImage_content());
                    intent.putExtra("news_id",news_id);
                    intent.putExtra("news_title",model.getTitle());
                    context.startActivity(intent);
                }else if(news_type.equals("0")){
                    Intent intent = new Intent(context,NewsDetailActivity.class);
                    intent.putExtra("news_id",news_id);
                    context.startActivity(intent);
                }else if(news_type.equals("2")){

                }else{
                    //广告
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("ad_url",model.getAd_url());
                    intent.putExtra("title",model.getTitle());
                    context.startActivity(intent);
                }

            }
        });


        username.setText(model.getUser_name());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is sent only when checkLoginStatus returns true; otherwise this click
                // does nothing here.
                if(NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                    DataHub.Instance().ReoprtUser(getContext(), model.getUser_id(), new DataHub.DataHubCallback() {
                        @Override
                        public void onSuccess(JSONArray obj) {

                        }

                        @Override
                        public void onSuccessObj(JSONObject obj) {
                            // Only the object-result callback notifies the listener. An array
                            // result or a failure does nothing.
                            mListener.close();
                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    });
                }
            }
        });

    }



    //显示复制文本
    public void ShowCopyText(View view, final String title) {
        // Builds a white pop-up menu from getIconMenuList and shows it under the given view.
        // Choosing position 0 puts the captured title on the clipboard and shows a long toast.
        DropPopMenu dropPopMenu = new DropPopMenu(getContext());
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, MenuItem menuItem) {
                // Position 0 is the only entry the list holds. The MenuItem's own id of 1 is not
                // consulted.
                if (i == 0) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(title);
                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_LONG).show();
                }
            }
        });
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    /**
     * 带图标的MenuList
     */
    private List<MenuItem> getIconMenuList() {
        // A new list is built on each call, holding one copy entry with id 1 and its icon.
        List<MenuItem> menuItemList = new ArrayList<MenuItem>();
        menuItemList.add(new MenuItem(R.mipmap.copy, 1, "复制"));
        return menuItemList;
    }
}
