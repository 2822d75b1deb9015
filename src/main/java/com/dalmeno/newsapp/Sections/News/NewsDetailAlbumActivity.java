/*
 * Shows a news photo album as swipeable pages. onCreate parses the image_content extra into a list
 * of image and caption maps, and InitView hands that list to an ImageAdapter on the ViewPager.
 * getNewsInfo then fetches article metadata for the comment area. The adapter builds one
 * NewsAlbumCell per page the first time that page is shown and keeps it for reuse. The title comes
 * from the news_title extra, not from the fetch.
 */
package com.dalmeno.newsapp.Sections.News;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentAreaView;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailAlbumActivity extends AppCompatActivity {
    public Context mContext;
    public Activity mActivity;
    public String news_id = "";
    public String image_content = "";
    public String news_title = "";
    public String nocomm = "";
    public ViewPager news_detail_album_viewpager;
    public CommentAreaView news_detail_album_commentAreaView;
    public TextView news_detail_album_title;
    public ImageView news_detail_album_back;
    /**
     * One map per album image, with keys "image" and "intro"; the adapter receives this same list
     * object.
     */
    public List<Map<String, String>> imageList = new ArrayList<>();
    /**
     * Detached inflation of the layout, passed only to the comment area.
     */
    public View mainView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_album);
        mainView = LayoutInflater.from(this).inflate(R.layout.activity_news_detail_album, null);
        news_detail_album_back = findViewById(R.id.news_detail_album_back);
        news_detail_album_title = findViewById(R.id.news_detail_album_title);
        mContext = this;
        mActivity = this;
        news_id = getIntent().getStringExtra("news_id");
        news_title = getIntent().getStringExtra("news_title");
        news_detail_album_title.setText(news_title);
        news_detail_album_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        image_content = getIntent().getStringExtra("image_content");
        try {
            // Each element must carry image and abstract. The first element lacking either stops
            // parsing, keeping the images read before it. Example: three valid items give three
            // pages.
            JSONArray array = new JSONArray(image_content);
            JSONObject item;
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> new_image = new HashMap<>();
                item = array.getJSONObject(i);
                new_image.put("image",item.getString("image"));
                new_image.put("intro",item.getString("abstract"));
                imageList.add(new_image);
            }
        } catch (JSONException e) {
        }

        /**
         * 初始化
         */
        this.InitView();
        // The fetch comes after InitView because its callback writes to the comment area view that
        // InitView looks up.
        getNewsInfo();
    }
    /**
     * setList must come before setViews, since setViews sizes the placeholder list from the
     * current list.
     */
    private void InitView(){
        news_detail_album_commentAreaView = findViewById(R.id.news_detail_album_commentAreaView);
        news_detail_album_viewpager = findViewById(R.id.news_detail_album_viewpager);
        ImageAdapter adapter = new ImageAdapter();
        adapter._context = mContext;
        adapter.setList(imageList);
        news_detail_album_viewpager.setAdapter(adapter);
        adapter.setViews();
        news_detail_album_viewpager.setCurrentItem(0);
    }

    /**
     * On success this fills the comment area; a missing key skips the remaining setters, and a
     * failed request does nothing.
     */
    public void getNewsInfo() {
        DataHub.Instance().GetNewsInfo(mContext, news_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                JSONObject data;
                try {
                    data = jsonObject.getJSONObject("data");
                    String commentCount = data.getString("comment_count");
                    String collect_status = data.getString("collect_status");
                    String shareUrl = data.getString("share_url");
                    String title = data.getString("title");
                    String content = data.getString("abstract");
                    String nocomm = data.getString("nocomm");
                    news_detail_album_commentAreaView.setNews_id(news_id);
                    news_detail_album_commentAreaView.setCommentCount(commentCount);
                    news_detail_album_commentAreaView.setIs_collect(collect_status);
                    news_detail_album_commentAreaView.setShareUrl(shareUrl);
                    news_detail_album_commentAreaView.setContent(content);
                    news_detail_album_commentAreaView.setTitle(title);
                    news_detail_album_commentAreaView.setMainView(mainView);
                    // The first album image serves as the comment area's image, or empty when the
                    // album has none.
                    news_detail_album_commentAreaView.setImage(imageList.isEmpty() ? "" : imageList.get(0).get("image"));
                    news_detail_album_commentAreaView.setNocomm(nocomm);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailed(String aFailedMsg) {

            }
        });
    }
    /**
     * Keeps one view per page in _views. Each starts as a plain placeholder and is replaced by a
     * NewsAlbumCell the first time its page is instantiated.
     */
    class ImageAdapter extends PagerAdapter {

        private ArrayList<View> _views = new ArrayList<View>();
        private ViewGroup _container;
        public Context _context;

        /**
         * Adds one placeholder per list entry, so _views.get(position) is valid for every page.
         */
        public void setViews() {
            for (int i = 0; i < list.size(); i++) {
                _views.add(new View(_context));
            }
            notifyDataSetChanged();
        }

        private List<Map<String, String>> list;

        public ImageAdapter() {
            list = new ArrayList<Map<String, String>>();
        }

        public void setList(List<Map<String, String>> lst) {
            list = lst;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the cell stays in _views so a later visit reattaches it
            // without rebuilding.
            container.removeView(_views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            _container = container;
            View view = _views.get(position);
            // A cached cell is re-added as is. Otherwise a new cell is built, given its map, index
            // and the total count, and stored in place of the placeholder.
            if (view instanceof NewsAlbumCell) {
                container.addView(view);
                return view;
            } else {
                NewsAlbumCell cell = new NewsAlbumCell(_context);
                container.addView(cell);
                cell.setLayoutParams(new ViewPager.LayoutParams());
                cell.setData(list.get(position), position, list.size());
                _views.set(position, cell);
                return cell;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so an identity
            // comparison is enough.
            return view == object;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below, this marks the span of this screen for the analytics
        // agent.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
