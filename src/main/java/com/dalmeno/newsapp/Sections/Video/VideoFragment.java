/*
 * Hosts the video section: a two-page ViewPager under a tab strip whose underline views follow the
 * selected page, a loading overlay, and a no-service panel with a reconnect button. The base
 * fragment drives setup: initView binds the views once, and initData and onResume install a
 * VideoPageAdapter through getCacheSectionData whenever get_dataInit() is false. The reconnect
 * button calls getSectionData instead, which fetches the channel list, writes each channel to the
 * local database and installs a fresh adapter. The adapter's state is saved and restored through
 * the fragment's state hooks, and a static instance is shared through getInstance.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.dao.CacheVideoSectionEntity;
import com.dalmeno.newsapp.model.NewsCategoryModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKFragment;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends TKFragment implements NewsListView.LoadingFinishListener {

    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private ViewPager VideoFragment_ViewPager;
    private RelativeLayout VideoFragment_no_service;
    private Button VideoFragment_reconnect;
    public Activity mContext;
    private View video_fragment_channel_view, video_fragment_hot_view;
    private LinearLayout video_fragment_channel_layout, video_fragment_hot_layout;
    public static VideoFragment instance;
    private RelativeLayout video_fragment_loading_layout;
    private ImageView video_xj_loading_image;
    private VideoPageAdapter mVideoPageAdapter;
    /**
     * Set on the first initView call so later calls do only the base class work and never bind
     * views or listeners twice.
     */
    private boolean initViewCalled = false;

    public VideoFragment() {
        super(R.layout.video_fragment_layout);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one shared instance.
     */
    public synchronized static VideoFragment getInstance() {
        if (null == instance) {
            instance = new VideoFragment();
        }
        return instance;
    }

    @Override
    public void onSaveState(@NotNull Bundle outState) {
        super.onSaveState(outState);
        // Before any adapter is installed there is nothing to save or restore, so both state hooks
        // skip it.
        if (mVideoPageAdapter != null) {
            mVideoPageAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreState(@NotNull Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (mVideoPageAdapter != null) {
            mVideoPageAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While get_dataInit() is false, every resume builds and installs a new adapter in place
        // of the previous one.
        if (!get_dataInit()) {
            getCacheSectionData();
        }
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (initViewCalled) {
            return;
        }
        initViewCalled = true;
        // mContext and the views are first assigned here, so getCacheSectionData and
        // getSectionData need this method to have run first.
        mContext = getActivity();
        View view = getView();
        HashMap<String, String> mapValue = new HashMap<String, String>();
        // Logs a "video_home" analytics event with an empty attribute map, once per fragment
        // because of the guard above.
        MobclickAgent.onEvent(mContext, "video_home", mapValue);
        VideoFragment_ViewPager = view.findViewById(R.id.VideoFragment_ViewPager);
        VideoFragment_no_service = view.findViewById(R.id.VideoFragment_no_service);
        VideoFragment_reconnect = view.findViewById(R.id.VideoFragment_reconnect);
        video_fragment_channel_view = view.findViewById(R.id.video_fragment_channel_view);
        video_fragment_hot_view = view.findViewById(R.id.video_fragment_hot_view);
        video_fragment_channel_layout = view.findViewById(R.id.video_fragment_channel_layout);
        video_fragment_hot_layout = view.findViewById(R.id.video_fragment_hot_layout);
        video_fragment_loading_layout = view.findViewById(R.id.video_fragment_loading_layout);
        video_xj_loading_image = view.findViewById(R.id.video_xj_loading_image);
        VideoFragment_reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSectionData();
            }
        });
        VideoFragment_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 underlines the hot tab and every other page underlines the channel tab;
                // INVISIBLE keeps each underline's space, so the tabs do not shift.
                if (i == 0) {
                    video_fragment_channel_view.setVisibility(View.INVISIBLE);
                    video_fragment_hot_view.setVisibility(View.VISIBLE);
                } else {
                    video_fragment_channel_view.setVisibility(View.VISIBLE);
                    video_fragment_hot_view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        video_fragment_channel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel tab opens page 1 and the hot tab opens page 0, matching the
                // underline rule in onPageSelected.
                VideoFragment_ViewPager.setCurrentItem(1);
            }
        });
        video_fragment_hot_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoFragment_ViewPager.setCurrentItem(0);
            }
        });
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        if (!get_dataInit()) {
            getCacheSectionData();
        }
        super.initData(savedInstanceState);
    }

    public void getSectionData() {

        // Asks for page 1 with up to 10 channels. Success hides the no-service panel first;
        // onFailed is empty, so on failure the panel stays as it was.
        DataHub.Instance().GetVideoChannelsList(getActivity(), 1, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray value) {
                try {
                    VideoFragment_no_service.setVisibility(View.GONE);
                    List<Map<String, String>> channelList = new ArrayList<Map<String, String>>();
                    // Each channel is written to the local cache as soon as it is parsed; a
                    // JSONException part-way keeps the rows already inserted and leaves the old
                    // adapter in place.
                    for (int i = 0; i < value.length(); i++) {
                        NewsCategoryModel newsCategoryModel = new NewsCategoryModel();
                        newsCategoryModel.id = value.getJSONObject(i).getString("id");
                        newsCategoryModel.name = value.getJSONObject(i).getString("name");

                        Map<String, String> map = new HashMap<>();
                        map.put("id", value.getJSONObject(i).getString("id"));
                        channelList.add(map);
                        CacheVideoSectionEntity entity = new CacheVideoSectionEntity();
                        entity.setNewsSectionId(newsCategoryModel.id);
                        entity.setNewsSectionName(newsCategoryModel.name);
                        DBManager.getInstance(mContext).insertVideoSection(entity);
                    }
                    // No loading-finish listener is set on this adapter, unlike the one built in
                    // getCacheSectionData, so this adapter cannot reach finishLoading.
                    VideoPageAdapter videoPageAdapter = new VideoPageAdapter();
                    videoPageAdapter.setContext(mContext);
                    videoPageAdapter.setViews();
                    VideoFragment_ViewPager.setAdapter(videoPageAdapter);
                    VideoFragment_ViewPager.setCurrentItem(0);
                    mVideoPageAdapter = videoPageAdapter;

                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccessObj(JSONObject object) {

            }

            @Override
            public void onFailed(String result) {
            }
        });

    }

    public void getCacheSectionData() {
        VideoPageAdapter videoPageAdapter = new VideoPageAdapter();
        videoPageAdapter.setContext(mContext);
        // Registering this fragment lets the adapter hide the loading overlay through
        // finishLoading.
        videoPageAdapter.setLoadingFinishListener(this);
        videoPageAdapter.setViews();
        VideoFragment_ViewPager.setAdapter(videoPageAdapter);
        VideoFragment_ViewPager.setCurrentItem(0);
        mVideoPageAdapter = videoPageAdapter;

    }

    @Override
    public void finishLoading() {
        // GONE also removes the overlay from layout; nothing in this class shows it again.
        video_fragment_loading_layout.setVisibility(View.GONE);
    }
}
