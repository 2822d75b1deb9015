/*
 * Shows the home screen: a two-page ViewPager whose pages come from HomePageAdapter, two header
 * tabs that jump to page 0 or page 1 and mark the current one, a search button, and a loading
 * animation whose layout finishLoading hides. initView wires the views only once per fragment
 * instance. While get_dataInit() is false, initData and onResume build a pager from the cached
 * data. getSectionData instead fetches the channel list from DataHub, stores each channel in the
 * local database, rebuilds the pager and then runs CheckVersion, whose server reply may open an
 * update dialog. The current pager adapter is kept in mHomePageAdapter so list scroll positions
 * can be saved and restored with the fragment state.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.activity.SearchActivity;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.custom.CustomUpdateBtn;
import com.dalmeno.newsapp.dao.CacheNewsSectionEntity;
import com.dalmeno.newsapp.model.NewsCategoryModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKFragment;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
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

/**
 * Serves as the LoadingFinishListener that getCacheSectionData gives the pager adapter, so the
 * page-0 news list can hide the loading layout through finishLoading.
 */
public class HomeFragment extends TKFragment implements NewsListView.LoadingFinishListener {
    public Activity mContext;
    public RelativeLayout main_fragment_loading_layout;
    public ImageView xj_loading_image;
    private LinearLayout main_fragment_channel_layout;
    private View main_fragment_channel_view;
    private LinearLayout main_fragment_hot_layout;
    private TextView main_fragment_hot, main_fragment_channel;
    private View main_fragment_hot_view;
    private RelativeLayout main_fragment_no_service;
    private Button main_fragment_reconnect;
    private ViewPager HomeFragment_ViewPager;
    private ImageView main_fragment_search_edit;
    private RecyclerArrayAdapter adapter;
    private HomePageAdapter mHomePageAdapter;
    /**
     * Set by the first initView call. Any later call returns at once, so listeners and the
     * category adapter are not wired a second time.
     */
    private boolean initViewCalled = false;

    /**
     * Passes the layout resource id to TKFragment. initView later looks up every view through
     * getView(), so this layout must contain each id used there.
     */
    public HomeFragment() {
        super(R.layout.main_fragment_layout);
        Log.d("TKF", "HomeFragment const");
    }


    @Override
    public void onSaveState(@NotNull Bundle outState) {
        super.onSaveState(outState);
        // Adds list scroll state only once a pager adapter exists. Before initData or
        // getSectionData has built one, nothing beyond TKFragment's own state is saved.
        if (mHomePageAdapter != null)
            mHomePageAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreState(@NotNull Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Hands the bundle to the current pager adapter, which restores only the lists it has
        // already created.
        if (mHomePageAdapter != null)
            mHomePageAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The early return comes after super.initView, so TKFragment's own setup still runs on
        // every call.
        if (initViewCalled) {
            return;
        } else {
            initViewCalled = true;
        }
        mContext = this.getActivity();
        View view = getView();
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserInfo.getUserInfo().getId());
        MobclickAgent.onEvent(mContext, "news_home", map);
        HomeFragment_ViewPager = (ViewPager) view.findViewById(R.id.HomeFragment_ViewPager);
        main_fragment_search_edit = (ImageView) view.findViewById(R.id.main_fragment_search_edit);
        main_fragment_no_service = (RelativeLayout) view.findViewById(R.id.main_fragment_no_service);
        main_fragment_reconnect = (Button) view.findViewById(R.id.main_fragment_reconnect);
        main_fragment_channel_layout = (LinearLayout) view.findViewById(R.id.main_fragment_channel_layout);
        main_fragment_channel_view = view.findViewById(R.id.main_fragment_channel_view);
        main_fragment_hot_view = view.findViewById(R.id.main_fragment_hot_view);
        main_fragment_hot_layout = (LinearLayout) view.findViewById(R.id.main_fragment_hot_layout);
        main_fragment_hot = (TextView) view.findViewById(R.id.main_fragment_hot);
        main_fragment_channel = (TextView) view.findViewById(R.id.main_fragment_channel);
        main_fragment_loading_layout = (RelativeLayout) view.findViewById(R.id.main_fragment_loading_layout);
        xj_loading_image = (ImageView) view.findViewById(R.id.xj_loading_image);
        // The cast needs the image's background in the layout to be an AnimationDrawable. On a
        // fresh view the animation is idle, so this toggle starts it.
        AnimationDrawable anim = (AnimationDrawable) xj_loading_image.getBackground();
        //切换加载动画的运行状态
        if (anim.isRunning())
        {
            anim.stop();
        } else {
            anim.start();
        }

        // Sets fake bold on the paint of both tab labels, so the text is drawn thicker without
        // needing a bold typeface.
        main_fragment_hot.getPaint().setFakeBoldText(true);
        main_fragment_channel.getPaint().setFakeBoldText(true);
        main_fragment_reconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSectionData();
            }
        });
        // The category adapter is created only once per fragment. Its rows are HomeCategoryCell,
        // and getSectionData fills it with one NewsCategoryModel per channel.
        if (adapter == null) {
            adapter = new RecyclerArrayAdapter<NewsCategoryModel>(mContext) {

                @Override
                public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int ViewType) {
                    return new HomeCategoryCell(parent);
                }
            };
        }

        // Tab taps go to fixed pages: the channel header goes to page 1 and the hot header to page
        // 0. onPageSelected below then moves the underline.
        main_fragment_channel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment_ViewPager.setCurrentItem(1);
            }
        });


        main_fragment_hot_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment_ViewPager.setCurrentItem(0);
            }
        });

        // Opens SearchActivity through an explicit intent built from the host activity.
        main_fragment_search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The tapped row's index is used directly as the pager page. The row's category name is
        // then logged as the news_tab analytics event.
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                adapter.notifyDataSetChanged();
                HomeFragment_ViewPager.setCurrentItem(position);
                Map<String, String> map = new HashMap<>();
                map.put("news_tab", ((NewsCategoryModel) adapter.getAllData().get(position)).name);
                MobclickAgent.onEvent(mContext, "news_tab", map);
            }
        });
        HomeFragment_ViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 shows the hot underline and hides the channel one. Every other page,
                // which with two pages means page 1, does the reverse. INVISIBLE keeps each
                // underline's space, so the headers do not shift.
                if (i == 0) {
                    main_fragment_hot_view.setVisibility(View.VISIBLE);
                    main_fragment_channel_view.setVisibility(View.INVISIBLE);
                } else {
                    main_fragment_hot_view.setVisibility(View.INVISIBLE);
                    main_fragment_channel_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Builds the cached pager before TKFragment's own initData runs, and only while
        // get_dataInit() reports that data is not yet loaded.
        if (!get_dataInit())
            getCacheSectionData();
        super.initData(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the cached build on each resume until data is marked as loaded. Each call swaps
        // in a new pager adapter, so both page lists are created again.
        if (!get_dataInit())
            getCacheSectionData();

    }

    public void getSectionData() {
        // onSuccessObj and onFailed do nothing here. A failed request therefore leaves the screen
        // and the no-service layout as they were.
        DataHub.Instance().GetChannelsList(getActivity(), 1, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(final JSONArray array) {
                if (getActivity() == null) return; // the screen was left before the reply came
                // runOnUiThread makes the view, adapter and pager changes happen on the main
                // thread, whatever thread DataHub calls back on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            main_fragment_no_service.setVisibility(View.GONE);
                            List list = new ArrayList();
                            // Each element needs string fields "id" and "name". A missing field
                            // throws JSONException, which the empty catch absorbs. Sections read
                            // before it stay added and cached, and the pager rebuild and version
                            // check are skipped. For example, a three-item array gives three
                            // category rows and three database inserts.
                            for (int i = 0; i < array.length(); i++) {
                                NewsCategoryModel section = new NewsCategoryModel();
                                section.id = array.getJSONObject(i).getString("id");
                                section.name = array.getJSONObject(i).getString("name");
                                Map m = new HashMap();
                                m.put("id", array.getJSONObject(i).getString("id"));
                                list.add(m);
                                adapter.add(section);
                                CacheNewsSectionEntity entity = new CacheNewsSectionEntity();
                                entity.setNewsSectionId(section.id);
                                entity.setNewsSectionName(section.name);
                                //加入缓存
                                DBManager.getInstance(mContext).insertNewsSection(entity);
                            }
                            //添加viewpager的适配器设置
                            HomePageAdapter pagerAdapter = new HomePageAdapter();
                            // setContext comes before setViews because the placeholder views are
                            // made from that context. No loading-finish listener is set on this
                            // adapter.
                            pagerAdapter.setContext(mContext);
                            pagerAdapter.setViews();
                            // Replaces whatever pager adapter initData or onResume set, and shows
                            // page 0 again.
                            HomeFragment_ViewPager.setAdapter(pagerAdapter);
                            HomeFragment_ViewPager.setCurrentItem(0);
                            // Kept so onSaveState and onRestoreState reach the lists of the pager
                            // now shown.
                            mHomePageAdapter = pagerAdapter;
                            // The version check runs only after a channel list has been read
                            // without error.
                            CheckVersion(mContext);
                        } catch (JSONException e) {
                        }
                    }
                });
            }

            @Override
            public void onSuccessObj(JSONObject array) {

            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    public void getCacheSectionData() {
        HomePageAdapter pagerAdapter = new HomePageAdapter();
        pagerAdapter.setContext(mContext);
        pagerAdapter.setLoadingFinishListener(this);
        pagerAdapter.setViews();
        HomeFragment_ViewPager.setAdapter(pagerAdapter);
        HomeFragment_ViewPager.setCurrentItem(0);
        mHomePageAdapter = pagerAdapter;
    }

    /**
     * Sends the local version name to the server. A dialog is shown only when the local version
     * compares lower than the server's "number". A missing field in "data", or a version that
     * does not parse as numbers, ends the check quietly through the exception handler.
     */
    public void CheckVersion(Context context) {
        // If the version name cannot be read, getLocalVersion returns a fixed non-numeric text.
        // VersionComparison then throws NumberFormatException, a subclass of
        // IllegalArgumentException that the catch below takes, so no dialog shows.
        final String number = getLocalVersion();
        DataHub.Instance().CheckVersion(context, number, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray array) {
            }

            @Override
            public void onSuccessObj(JSONObject object) {
                try {
                    // The reply must hold a "data" object with string fields content, is_update,
                    // url and number.
                    JSONObject data = object.getJSONObject("data");
                    String content = data.getString("content");
                    String isUpdate = data.getString("is_update");
                    final String url = data.getString("url");
                    final String versionNumber = data.getString("number");
                    // Example: local "1.2.3" against server "1.3" gives -1 at the second segment,
                    // so the dialog opens. An equal or higher local version gives 0 or 1, and
                    // nothing shows.
                    int flag = HomeFragment.VersionComparison(number, versionNumber);
                    if (flag < 0) {
                        showUpdateWindow(content, isUpdate, url, versionNumber);
                    }
                } catch (JSONException | IllegalArgumentException e) {

                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    /**
     * @return 当前应用的版本
     */
    public String getLocalVersion() {
        String version = "";
        try {
            // Reads the versionName of the app's own package. mContext is set in initView; if it
            // is still null, the thrown exception is caught and the fallback text is returned.
            PackageInfo packageInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            version = "无法获取当前包版本号";
        }
        return version;
    }


    /**
     * 比较两个版本号，前面比后面的：大，返回正数；小，返回负数；等于，返回0
     *
     * @param version1 用于比较的版本号码1
     * @param version2 用于比较的版本号码2
     * @return int
     * @throws IllegalArgumentException 参数为空或者空字符串
     */
    public static int VersionComparison(String version1, String version2) {
        if (version1 == null || version1.length() == 0 || version2 == null || version2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        // Both indices walk their strings one segment at a time. getValue returns the segment's
        // number and the index of the '.' that ends it, so adding 1 steps past the dot.
        int index1 = 0;
        int index2 = 0;
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = getValue(version1, index1);
            int[] number2 = getValue(version2, index2);
            // Segments compare as numbers, not text: "1.10" against "1.9" meets 10 against 9 and
            // returns 1.
            if (number1[0] < number2[0]) {
                return -1;
            } else if (number1[0] > number2[0]) {
                return 1;
            } else {
                index1 = number1[1] + 1;
                index2 = number2[1] + 1;
            }
        }
        // All shared segments are equal here. If both strings are used up, the result is 0.
        // Otherwise the string with text left counts as larger, whatever that text is: "1.2"
        // against "1.2.0" returns -1.
        if (index1 >= version1.length() && index2 >= version2.length()) {
            return 0;
        }
        if (index1 < version1.length()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 得到指定位置的数字
     *
     * @param version    版本号
     * @param startIndex 当前位置
     * @return int [数字, 下一位置点.]
     */
    public static int[] getValue(String version, int startIndex) {
        // Reads characters from startIndex up to the next '.' or the end of the string. For
        // example, getValue("1.12.3", 2) returns {12, 4}. An empty, non-digit or out-of-int-range
        // segment, as in "1..2" or "1.2b", makes Integer.parseInt throw NumberFormatException.
        int[] value_length = new int[2];
        StringBuilder sb = new StringBuilder();
        int index = startIndex;
        while (index < version.length() && version.charAt(index) != '.') {
            sb.append(version.charAt(index));
            index++;
        }
        value_length[0] = Integer.parseInt(sb.toString());
        value_length[1] = index;
        return value_length;
    }

    public void showUpdateWindow(String content, final String isUpdate, final String url, final String versionNumber) {
        // The dialog is built and shown first, because the views below are looked up inside the
        // dialog's content.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .backgroundColor(Color.WHITE)
                .customView(R.layout.version_check_layout, false)
                .show();
        Button exitBtn = (Button) materialDialog.findViewById(R.id.version_exit_btn);
        TextView contentView = (TextView) materialDialog.findViewById(R.id.version_update_notice);
        TextView titleView = (TextView) materialDialog.findViewById(R.id.version_update_title);
        CustomUpdateBtn updateBtn = (CustomUpdateBtn) materialDialog.findViewById(R.id.version_download_btn);
        // An is_update of exactly "1" marks a required update: the exit button then ends the
        // process with System.exit(0), and the layout's title stays. Any other value lets the user
        // dismiss the dialog, and the title text is replaced.
        if (isUpdate.equals("1")) {
            exitBtn.setText("退出");
        } else {
            exitBtn.setText("暂不更新");
            //更换题目
            titleView.setText("当前有版本更新，快来体验最新版。");
        }

        // The server's content is parsed as HTML, so its markup shows as styled text and not as
        // raw tags.
        contentView.setText(Html.fromHtml(content));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUpdate.equals("1")) {
                    System.exit(0);
                } else {
                    materialDialog.dismiss();
                }
            }
        });

        // Passes the server's download url to CustomUpdateBtn through InitData, together with
        // fixed arguments.
        updateBtn.InitData("0", "youtiao", "", url);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("ff", "");
    }

    @Override
    public void finishLoading() {
        // Reached through the listener that getCacheSectionData passes to HomePageAdapter, which
        // hands it to the page-0 NewsListView.
        main_fragment_loading_layout.setVisibility(View.GONE);
    }


}
