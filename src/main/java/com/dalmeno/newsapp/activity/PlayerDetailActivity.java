/*
 * Shows another user's profile, chosen by the "user_id" intent extra: avatar and name, a fan-count
 * button, a follow toggle, and a two-page pager with that user's published list and hot list.
 * onCreate logs an analytics event, then initView finds the views, installs the pager adapter and
 * starts two asynchronous DataHub requests, one for the fan count and one for the profile.
 * initData runs only when the profile arrives, so the follow button gets its label and click
 * listener only then. follow_status is state shared by three places: GetUserInfo sets it from the
 * server, the follow button's listener reads it, and ConcernRequest flips it. The tab headers and
 * the pager are kept in step both ways: onClick sets the underline and the page, and the
 * page-change listener sets the underline after swipes.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.PlayerFansActivity;
import com.dalmeno.newsapp.Sections.Mine.PlayerHotListView;
import com.dalmeno.newsapp.Sections.Mine.PublishListView;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that both tab header layouts route their clicks to the single
 * onClick switch below.
 */
public class PlayerDetailActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    private Context mContext;
    private ViewPager player_viewpager;
    private RelativeLayout player_publish_layout;
    private RelativeLayout player_hot_layout;
    private TextView player_publish_text;
    private TextView player_hot_text;
    private View player_publish_view;
    private View player_hot_view;
    private Button player_fans_btn;
    private Button player_concern_btn;
    private CircleImageView player_portrait_image;
    private ImageView player_detail_back;
    private TextView player_detail_name;

    /**
     * Set from the intent extra in onCreate and passed to every DataHub request, to both list
     * pages and to the fans screen.
     */
    private String user_id = "";
    private String name = "";
    private String header = "";
    private String sex = "";
    private String intro = "";

    /**
     * Stays "" until GetUserInfo succeeds, which the follow listener treats as not loaded yet; "0"
     * means not followed, and any other value is shown as followed.
     */
    private String follow_status = "";
    private String fansCount = "";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_detail_layout);
        mContext = this;
        mActivity = this;
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        user_id = getIntent().getStringExtra("user_id");

        HashMap<String, String> map = new HashMap();
        map.put("user_id", user_id);
        MobclickAgent.onEvent(mContext, "profile_user", map);

        initView();
    }

    // Hides the follow button when viewing one's own profile
    public void checkSelf() {
        // With no locally stored user there is nobody to compare against, so the button stays
        // visible; otherwise the first stored user's id is compared with the profile's id.
        if (DBManager.getInstance(mContext).queryUser().isEmpty()) return;
        String me_id = DBManager.getInstance(mContext).queryUser().get(0).getUserId();
        if (me_id.equals(user_id)) {
            player_concern_btn.setVisibility(View.GONE);
        }
    }

    private void initView() {
        player_detail_back  = (ImageView)findViewById(R.id.player_detail_back);
        player_detail_name = (TextView)findViewById(R.id.player_detail_name);
        player_portrait_image = (CircleImageView)findViewById(R.id.player_portrait_image);
        player_publish_layout = (RelativeLayout)findViewById(R.id.player_publish_layout);
        player_hot_layout = (RelativeLayout)findViewById(R.id.player_hot_layout);
        player_fans_btn = (Button)findViewById(R.id.player_fans_btn);
        player_publish_text = (TextView)findViewById(R.id.player_publish_text);
        player_hot_text = (TextView)findViewById(R.id.player_hot_text);
        player_publish_view = findViewById(R.id.player_publish_view);
        player_hot_view = findViewById(R.id.player_hot_view);
        player_viewpager = (ViewPager)findViewById(R.id.player_viewpager);
        player_concern_btn = (Button)findViewById(R.id.player_concern_btn);

        player_publish_layout.setOnClickListener(this);
        player_hot_layout.setOnClickListener(this);

        // _context must be assigned before setViews, because setViews builds its placeholder Views
        // with it.
        PlayerViewPagerAdapter pagerAdapter = new PlayerViewPagerAdapter();
        pagerAdapter._context = mContext;
        player_viewpager.setAdapter(pagerAdapter);

        // instantiateItem reads _views by position, so both placeholders have to be in the list
        // before the pager asks for its first page.
        pagerAdapter.setViews();
        player_viewpager.setCurrentItem(0);

        // The fan count and profile requests run asynchronously, so their callbacks can arrive in
        // either order. checkSelf can run straight away because it only reads the local database.
        GetFansCount();

        checkSelf();
        GetUserInfo();

        player_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        // Opens the fan list for the profile being viewed, not for the signed-in user.
        player_fans_btn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayerFansActivity.class);
                intent.putExtra("user_id", user_id);
                mContext.startActivity(intent);
            }
        });

        player_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 underlines the published tab and page 1 the hot tab, which matches the
                // positions used in onClick.
                if (position == 0){
                    player_publish_view.setVisibility(View.VISIBLE);
                    player_hot_view.setVisibility(View.INVISIBLE);
                }
                else if (position == 1){
                    player_publish_view.setVisibility(View.INVISIBLE);
                    player_hot_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Copies five fields from the response's "data" object into the fields and then calls
     * initData. A missing key throws JSONException before initData runs, which leaves the follow
     * button without a label or listener.
     */
    public void GetUserInfo() {
        DataHub.Instance().GetUserInfo(mContext, user_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jObj) {
                try {
                    JSONObject datJsonObject = jObj.getJSONObject("data");
                    name = datJsonObject.getString("name");
                    header = datJsonObject.getString("avatar");
                    sex = datJsonObject.getString("sex");
                    intro = datJsonObject.getString("intro");
                    follow_status = datJsonObject.getString("follow_status");
                    initData();
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccess(JSONArray jArray) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    private void initData() {
        // The avatar is loaded through NewsApi from the "avatar" URL string kept in header.
        NewsApi.getInstance(mContext).setNetIcon(mContext, header, player_portrait_image);
        player_detail_name.setText(name);
        // For example, "0" gives the label "订阅" (follow) and "1" gives "取消订阅" (unfollow).
        if (follow_status.equals("0")) {
            player_concern_btn.setText("订阅");
        }
        else {
            player_concern_btn.setText("取消订阅");
        }
        player_concern_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the status is still the empty default.
                if (!follow_status.equals("")) {
                    ConcernRequest();
                }
            }
        });
    }

    /**
     * On success the button reads "粉丝 " plus the server's fcount string, for example "粉丝 12". On
     * failure it keeps its layout text.
     */
    private void GetFansCount() {
        DataHub.Instance().GetFcount(mContext, user_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jObj) {
                try {
                    JSONObject datJsonObject = jObj.getJSONObject("data");
                    fansCount = datJsonObject.getString("fcount");
                    player_fans_btn.setText("粉丝 " + fansCount);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccess(JSONArray jArray) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }


    /**
     * The same endpoint serves both follow and unfollow. Any success object flips the local state
     * without reading the response: "0" becomes "1", and any other value becomes "0".
     */
    public void ConcernRequest(){
        DataHub.Instance().ConcernUser(mContext, user_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jObj) {
                if (follow_status.equals("0")) {
                    follow_status = "1";
                    player_concern_btn.setText("取消订阅");
                }
                else {
                    follow_status = "0";
                    player_concern_btn.setText("订阅");
                }
            }

            @Override
            public void onSuccess(JSONArray jArray) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both branches set the underline here as well as moving the pager, so the header looks
        // right even when the chosen page is already showing.
        switch (v.getId()) {
            case R.id.player_publish_layout:
                player_publish_view.setVisibility(View.VISIBLE);
                player_hot_view.setVisibility(View.INVISIBLE);
                player_viewpager.setCurrentItem(0);
                break;
            case R.id.player_hot_layout:
                player_publish_view.setVisibility(View.INVISIBLE);
                player_hot_view.setVisibility(View.VISIBLE);
                player_viewpager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Holds exactly two views in _views: slot 0 is the published list and slot 1 is the hot list.
     * Each slot starts as a plain placeholder and is replaced by its real list the first time the
     * pager needs that page.
     */
    class PlayerViewPagerAdapter extends PagerAdapter {
        public Context _context;
        private ArrayList<View> _views = new ArrayList<View>();

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {

            // The view is detached from the pager but kept in _views, so a later instantiateItem
            // re-adds the same list instead of building and loading a new one.
            container.removeView(_views.get(position));
        }

        private ViewGroup _container;
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            _container = container;
            View currentView = _views.get(position);

            // Position 0 yields a PublishListView and every other position a PlayerHotListView. A
            // placeholder fails the instanceof test, so on first use the list is built, given
            // user_id and a vertical LinearLayoutManager, loaded with initData and then stored
            // back into its slot.
            if (position == 0) {
                if (currentView instanceof PublishListView) {
                    container.addView(currentView);
                }
                else {
                    PublishListView listView = new PublishListView(_context);
                    container.addView(listView);
                    // The layout params are applied after addView, and the list is loaded only
                    // after its user id and layout manager are set.
                    listView.setLayoutParams(new ViewPager.LayoutParams());
                    listView.setUser_id(user_id);
                    listView.setLayoutManager(new LinearLayoutManager(_context));
                    listView.initData();
                    _views.set(0, listView);
                    currentView = listView;
                }
            }
            else {
                if (currentView instanceof PlayerHotListView) {
                    container.addView(currentView);
                }
                else {
                    PlayerHotListView listView = new PlayerHotListView(_context);
                    container.addView(listView);
                    listView.setLayoutParams(new ViewPager.LayoutParams());
                    listView.setUser_id(user_id);
                    listView.setLayoutManager(new LinearLayoutManager(_context));
                    listView.initData();
                    _views.set(1, listView);
                    currentView = listView;
                }
            }

            return currentView;
        }

        @Override
        public int getCount() {
            // Fixed at two, which matches the two tab headers and the two slots that setViews
            // fills.
            return 2;
        }

        // Fills both pages with placeholders; real lists are created lazily in instantiateItem
        public void setViews() {

            for (int i = 0; i < 2; i++) {
                View view = new View(_context);
                _views.add(view);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Reports the screen's resume and pause to the analytics agent for session tracking.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
