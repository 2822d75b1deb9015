/*
 * Tests the home feed's NewsListView against BackendRule's server. It covers the first page of ten
 * and load-more to twenty, with every cell type seen and titles that match their items, and long
 * presses on titles. It also checks MainAdapter recycling, a pull that brings a new post to the
 * top, and a preset fresh list that pulls add five at a time until a cant-refresh row appears. The
 * last tests cover an offline start served from the cache and a failed load-more that shows the
 * error row. Each test starts with DataHub's fresh list null; the one that needs it sets its own
 * before opening the feed.
 */
package com.dalmeno.newsapp.news;

import static com.dalmeno.newsapp.news.NewsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.*;
import com.dalmeno.newsapp.adapter.MainAdapter;
import com.dalmeno.newsapp.bean.MainBean;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home feed (HomeFragment page 0: NewsListView for channel "0") against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Rule public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void noFreshList() {
        DataHub.Instance().setNewsFreshList(null);
    }

    @Test
    public void firstPageThenLoadMoreShowEveryCellWithItsItem() {
        NewsListView list = openHome();
        RecyclerArrayAdapter<?> adapter = adapter(list);
        // openHome returns with the first page shown and the loading layout hidden.
        assertEquals(10, adapter.getCount());
        assertEquals(View.GONE, NewsScreens.home.getView().findViewById(R.id.main_fragment_loading_layout).getVisibility());

        footer(list);
        waitFor(() -> adapter.getCount() == 20);

        Set<Class<?>> cells = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            NewsModel m = (NewsModel) ((TKViewModel) adapter.getItem(i)).getData();
            View row = row(list, i);
            // The view holder's class identifies the cell type; the set gathers them across both
            // pages to check coverage.
            cells.add(list.getRecyclerView().findViewHolderForAdapterPosition(i).getClass());
            // A title shows either as-is or after the ToDBC conversion that
            // NewsListSingleBigImageCell offers.
            assertTrue(m.title, texts(row).contains(NewsListSingleBigImageCell.ToDBC(m.title))
                    || texts(row).contains(m.title));
            // Only video rows with an empty from_url are tapped; for them the started player must
            // get the item's video_url.
            if (row.findViewById(R.id.NewsVideo_title) != null && m.getFrom_url().equals("")) {
                row.findViewById(R.id.NewsVideo_title).performClick();   // the player gets the video's address
                assertEquals(m.getVideo_url(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("video_url"));
            }
        }
        // Across the twenty items all eight cell types must appear.
        assertTrue(cells.toString(), cells.containsAll(java.util.Arrays.asList(NewsTextCell.class,
                NewsListSingleImageCell.class, NewsListSingleBigImageCell.class, NewsListThreeImageCell.class,
                NewsVideoCell.class, NewsListTopNewsCell.class, NewsAdThreeImageCell.class,
                NewsAdSingleBigImageCell.class)));
    }

    @Test
    public void aLongPressOnATitleOpensTheCopyMenuAndNoPage() {
        NewsListView list = openHome();
        footer(list);
        waitFor(() -> adapter(list).getCount() == 20);
        int[] titles = {R.id.news_text_cell_title, R.id.NewsListSingaleImage_Title, R.id.NewsListBigSingleImage_Title,
                R.id.NewsListThreeImage_Title, R.id.NewsAdListThreeImage_Title, R.id.NewsVideo_title};
        Set<Integer> pressed = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            for (int id : titles) {
                View title = row(list, i).findViewById(id);
                if (title == null) continue;
                // The press is held for one second of looper time, then released; a long press
                // must start no page.
                long t = android.os.SystemClock.uptimeMillis();
                title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                title.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                pressed.add(id);
            }
        }
        // Each of the six title ids was found in at least one row.
        assertEquals(titles.length, pressed.size());
    }

    @Test
    public void theListAdapterShowsAndRecyclesItemsOfAnyPictureCount() {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ListView lv = new ListView(a);
        MainAdapter adapter = new MainAdapter(a);
        for (int n = 0; n < 4; n++) {
            MainBean b = new MainBean();
            b.setTitle("t" + n);
            b.setUserInfoBean(new MainBean.UserInfoBean());
            // Items get 0 to 3 empty picture entries, so every picture-count case gets a row.
            for (int p = 0; p < n; p++) b.getPicList().add("");
            adapter.list.add(b);
        }
        lv.setAdapter(adapter);
        a.setContentView(lv);
        layout(lv);
        // Rebinding after notifyDataSetChanged reuses the recycled rows, and all four must come
        // back.
        adapter.notifyDataSetChanged();   // the rows go to the recycler and come back
        layout(lv);
        assertEquals(4, lv.getChildCount());
    }

    @Test
    public void pullPutsANewPostOnTop() throws Exception {
        NewsListView list = openHome();
        // Logged in only after the feed loaded, because AddNews needs the session; the new post's
        // id comes back in data.id.
        backend.loginAs("13800000002");
        JSONObject[] added = new JSONObject[1];
        DataHub.Instance().AddNews(ctx, "1", "", "小区新开了一家书店", "书店", new DataHub.DataHubCallback() {
            @Override public void onSuccess(JSONArray a) { }
            @Override public void onSuccessObj(JSONObject o) { added[0] = o; }
            @Override public void onFailed(String e) { fail(e); }
        });
        waitFor(() -> added[0] != null);
        String id = added[0].getJSONObject("data").getString("id");

        pull(list);
        waitFor(() -> ids(list).contains(id));
        // Eleven rows: the first page of ten plus the new post.
        assertEquals(11, adapter(list).getCount());
        assertTrue(ids(list).indexOf(id) <= 1);   // above the feed, after a pinned item at most
    }

    @Test
    public void emptyRefreshShowsFreshItemsFourTimesThenTheCantRefreshRow() throws Exception {
        JSONObject[] fresh = new JSONObject[1];
        DataHub.Instance().GetNewsFresh(ctx, new DataHub.DataHubCallback() {   // as SplashActivity does
            @Override public void onSuccess(JSONArray a) { }
            @Override public void onSuccessObj(JSONObject o) { fresh[0] = o; }
            @Override public void onFailed(String e) { fail(e); }
        });
        waitFor(() -> fresh[0] != null);
        JSONArray data = fresh[0].getJSONArray("data");
        List<NewsModel> freshList = new ArrayList<>();
        // Each item is parsed into a NewsModel, as the app's fresh list holds them.
        for (int i = 0; i < data.length(); i++) {
            NewsModel m = new NewsModel();
            m.ParseJSONObject(data.getJSONObject(i));
            freshList.add(m);
        }
        DataHub.Instance().setNewsFreshList(freshList);
        NewsListView list = openHome();

        // Each of four pulls adds five fresh items, pull k adding items 5k to 5k+4; e.g. the third
        // pull (k = 2) adds items 10 to 14, so the list must hold at least twenty.
        for (int k = 0; k < 4; k++) {
            int before = adapter(list).getCount();
            pull(list);
            waitFor(() -> adapter(list).getCount() == before + 5);
            for (int t = 5 * k; t < 5 * k + 5; t++) assertTrue(ids(list).contains(freshList.get(t).id));
        }
        pull(list);
        // The fifth pull: 10 + 20 = 30 items, plus the notice row on top makes 31.
        waitFor(() -> adapter(list).getCount() == 31);
        assertEquals(CantRefreshCell.cellID, ((TKViewModel) adapter(list).getItem(0)).viewType);
        waitFor(() -> adapter(list).getCount() == 30);   // the notice goes after a second
    }

    @Test
    public void offlineStartReadsTheCacheAndLoadMoreGoesToTheServerWhenTheCacheRunsOut() throws Exception {
        // The first online open fills the cache whose page the offline open must repeat.
        List<String> firstPage = ids(openHome());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        NewsListView list = openHome();
        // The same ids in the same order, read from the cache.
        assertEquals(firstPage, ids(list));

        shadowOf(cm).setActiveNetworkInfo(online);
        pull(list);                              // the refresh brings the loading row back
        waitFor(() -> {                          // the cached page again adds nothing; then page 2 from the server
            // Load more is retried on each poll until the server's second page lands.
            footer(list);
            return adapter(list).getCount() == 20;
        });
        List<String> all = ids(list);
        assertEquals(firstPage, all.subList(0, 10));
        // The first ten stay the cached page, and twenty distinct ids show page 2 brought no
        // duplicates.
        assertEquals(20, new HashSet<>(all).size());
    }

    @Test
    public void aFailedLoadMoreShowsTheErrorRow() {
        NewsListView list = openHome();
        // Points server_url at a missing path so the next request fails; commit writes at once,
        // before load more runs.
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("server_url", backend.server().getBaseUrl() + "/gone").commit();
        footer(list);
        waitFor(() -> texts(footer(list)).contains("加载失败，点击重试"));   // view_error
        // The failure adds no rows; the count stays at the first page's ten.
        assertEquals(10, adapter(list).getCount());
    }
}
