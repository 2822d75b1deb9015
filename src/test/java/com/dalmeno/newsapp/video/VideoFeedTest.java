/*
 * Exercises the Video tab inside MainActivity, and one channel's video feed in
 * ChannelDetailActivity, against BackendRule's server. It covers the first page, pull-to-refresh,
 * load-more from the footer, the offline cache, the timed notice row, the channel grid and
 * reconnect. Pages are found by scanning the ViewPager's children by class. Rows are read through
 * a RecyclerArrayAdapter of TKViewModel whose data is a NewsModel, and lists are laid out at
 * 1080x1920 so that row views exist to click and read. openVideoTab, layOut, page, adapterOf and
 * idAt are static because VideoDetailTest and VideoFromDetailTest also call some of them.
 */
package com.dalmeno.newsapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Video.VideoChannelListView;
import com.dalmeno.newsapp.Sections.Video.VideoListView;
import com.dalmeno.newsapp.activity.ChannelDetailActivity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** J26: the video tab's feed and channel pages, and one channel's feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    @Rule public BackendRule backend = new BackendRule();

    /** MainActivity, switched to its Video tab. */
    static Activity openVideoTab() {
        // The permission is granted on the shadow application before MainActivity is built, so it
        // is already in place during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);   // allowed at the splash
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.MainActivity_Tab_Video).performClick();
        // Running the pending fragment transactions and then idling the main looper means the
        // video fragment's views exist before callers look them up.
        a.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Lays a list out at a phone's size, so that its first rows are bound. */
    static void layOut(View v) {
        // EXACTLY specs force 1080 by 1920 pixels whatever the layout params say. A RecyclerView
        // that has never been measured and laid out has no child rows, so getChildAt(0) would
        // return null.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Looks only at the pager's direct children, which are the pages it has attached, and returns
     * the first one of the requested class. A page the pager has not attached cannot be found, and
     * the lookup fails with an AssertionError.
     */
    static <T extends View> T page(Activity a, Class<T> type) {
        ViewPager pager = a.findViewById(R.id.VideoFragment_ViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return type.cast(pager.getChildAt(i));
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static RecyclerArrayAdapter<TKViewModel> adapterOf(com.jude.easyrecyclerview.EasyRecyclerView list) {
        // An unchecked cast: the element type is not checked at runtime, so a wrong type only
        // shows up when an item's data is used.
        return (RecyclerArrayAdapter<TKViewModel>) list.getAdapter();
    }

    static String idAt(RecyclerArrayAdapter<TKViewModel> adapter, int i) {
        // Each item's data is cast to NewsModel, so an item whose data is not a NewsModel throws
        // ClassCastException here.
        return ((NewsModel) adapter.getItem(i).getData()).getId();
    }

    /** The filler videos, fetched as SplashActivity fetches them at start. */
    private List<NewsModel> loadFreshVideos() {
        // The list is filled inside the callback and then handed to DataHub. The feed therefore
        // draws its fillers from the same object the test later compares against.
        final List<NewsModel> fresh = new ArrayList<>();
        DataHub.Instance().GetVideosFresh(RuntimeEnvironment.getApplication(), new DataHub.DataHubCallback() {
            @Override public void onSuccessObj(JSONObject o) {
                try {
                    JSONArray data = o.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        NewsModel m = new NewsModel();
                        m.ParseJSONObject(data.getJSONObject(i));
                        fresh.add(m);
                    }
                } catch (Exception e) {
                    // A malformed response is rethrown unchecked instead of being dropped
                    // silently.
                    throw new RuntimeException(e);
                }
                // Set only after every element has parsed, so a non-null getVideosFreshList means
                // the list is complete.
                DataHub.Instance().setVideosFreshList(fresh);
            }
            // Only the object form of the response is used. A failed fetch does nothing here, so
            // it shows up as the wait below never being met.
            @Override public void onSuccess(JSONArray a) { }
            @Override public void onFailed(String s) { }
        });
        BackendRule.waitFor(() -> DataHub.Instance().getVideosFreshList() != null);
        return fresh;
    }

    @Test
    public void feedLoadsRefreshesFromTheFreshListLoadsMoreAndReadsTheCacheOffline() {
        List<NewsModel> fresh = loadFreshVideos();
        Activity a = openVideoTab();
        VideoListView list = page(a, VideoListView.class);
        RecyclerArrayAdapter<TKViewModel> adapter = adapterOf(list);
        // Ten rows make up the first page, and the loading layout must be hidden once that page is
        // shown.
        BackendRule.waitFor(() -> adapter.getCount() == 10);
        assertEquals(View.GONE, a.findViewById(R.id.video_fragment_loading_layout).getVisibility());
        layOut(list);
        // After layOut, child 0 is the first bound row, and its title must match the adapter's
        // first item.
        TextView firstTitle = list.getRecyclerView().getChildAt(0).findViewById(R.id.video_list_cell_title);
        assertEquals(((NewsModel) adapter.getItem(0).getData()).getTitle(), firstTitle.getText().toString());

        // nothing newer on the server: the refresh shows the first five filler videos on top
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getChildAt(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // 10 + 5 = 15: five filler videos are placed on top, and they must be the first five of
        // fresh, in order.
        BackendRule.waitFor(() -> adapter.getCount() == 15);
        for (int i = 0; i < 5; i++) assertEquals(fresh.get(i).getId(), idAt(adapter, i));

        // the footer asks for the next page: the 3 videos left besides the 20 fillers
        list.getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        // The scroll targets the last position, and getItemCount, unlike getCount, also counts
        // header and footer views. Bringing the footer into view asks for the next page: 15 + 3 =
        // 18 rows.
        BackendRule.waitFor(() -> adapter.getCount() == 18);

        // offline, a new tab shows the first page from the cache
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. Clearing the server's news means any rows that
        // appear can only come from the local cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        backend.server().news.clear();
        // A second MainActivity opens a new Video tab, whose ten rows must come from the cache the
        // first tab wrote.
        RecyclerArrayAdapter<TKViewModel> cached = adapterOf(page(openVideoTab(), VideoListView.class));
        BackendRule.waitFor(() -> cached.getCount() == 10);
    }

    @Test
    public void theNoticeRowGoesAloneWhenAPageComesInItsSecond() {
        VideoListView list = page(openVideoTab(), VideoListView.class);
        RecyclerArrayAdapter<TKViewModel> adapter = adapterOf(list);
        BackendRule.waitFor(() -> adapter.getCount() == 10);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getChildAt(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // This test loads no fresh list, so the refresh adds a single notice row: 10 + 1 = 11.
        BackendRule.waitFor(() -> adapter.getCount() == 11);   // nothing newer, no filler list: the notice
        list.getRecyclerView().scrollToPosition(adapter.getItemCount() - 1);
        // The next page must be in before the notice row goes, so that the removal happens after
        // the load-more.
        BackendRule.waitFor(() -> adapter.getCount() > 11);    // the next page, within the notice's second
        int shown = adapter.getCount();
        // Moving the main looper's clock forward two seconds lets the notice's delayed removal
        // run. Exactly one row goes, so the count drops by one from whatever total the load-more
        // produced.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(shown - 1, adapter.getCount());
    }

    @Test
    public void channelPageOpensAChannelsFeedAndReconnectAsksAgain() {
        Activity a = openVideoTab();
        VideoChannelListView channels = page(a, VideoChannelListView.class);
        RecyclerArrayAdapter<TKViewModel> adapter = adapterOf(channels);
        BackendRule.waitFor(() -> adapter.getCount() == 3); // the first channel ("推荐") is not listed
        // The channel layout is clicked, then the grid is laid out so that its cells exist before
        // the first one is clicked.
        a.findViewById(R.id.video_fragment_channel_layout).performClick();
        layOut(channels);
        ViewGroup grid = (ViewGroup) channels.getRecyclerView();
        grid.getChildAt(0).performClick();

        Intent intent = shadowOf(a).getNextStartedActivity();
        // The first listed cell must be channel 101, and flag "2" is passed along to
        // ChannelDetailActivity.
        assertEquals("101", intent.getStringExtra("channel_id"));
        assertEquals("2", intent.getStringExtra("flag"));
        // The intent captured from the tab is replayed into a new ChannelDetailActivity, because
        // Robolectric records started activities without creating them.
        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
        VideoListView feed = detail.findViewById(R.id.channel_detail_videos_listview);
        BackendRule.waitFor(() -> adapterOf(feed).getCount() == 10);
        for (int i = 0; i < 10; i++) {
            // Every row on the first page, not just the first, must belong to channel 101 on the
            // server.
            assertEquals("101", backend.server().findNews(idAt(adapterOf(feed), i)).channelId);
        }
        feed.getRecyclerView().scrollToPosition(10); // the footer loads the channel's eleventh video
        // 10 + 1 = 11 after the footer's load.
        BackendRule.waitFor(() -> adapterOf(feed).getCount() == 11);

        ViewPager pager = a.findViewById(R.id.VideoFragment_ViewPager);
        // The pager's adapter is kept by reference. Reconnect must install a new adapter object,
        // which is checked by identity, not by equality.
        Object before = pager.getAdapter();
        a.findViewById(R.id.VideoFragment_reconnect).performClick();
        BackendRule.waitFor(() -> pager.getAdapter() != before);
        assertNotSame(before, pager.getAdapter());
    }
}
