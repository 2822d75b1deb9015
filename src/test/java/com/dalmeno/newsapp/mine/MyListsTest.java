/*
 * Checks the four lists the Mine section opens, collected, published and commented news and
 * followed users, against the in-process server and the DBManager cache. Each test logs in, seeds
 * server data where needed and starts the activity or the Mine tab. It then waits on the adapter
 * count, since pages load asynchronously, and reaches rows through MineScreens.row. Several tests
 * read the cache directly: lists are stored after loading, shown from it on the next open, emptied
 * on log-out, and paged on from the page after the cached ones.
 */
package com.dalmeno.newsapp.mine;

import static com.dalmeno.newsapp.mine.MineScreens.adapter;
import static com.dalmeno.newsapp.mine.MineScreens.find;
import static com.dalmeno.newsapp.mine.MineScreens.row;
import static com.dalmeno.newsapp.mine.MineScreens.started;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.MineCollectActivity;
import com.dalmeno.newsapp.Sections.Mine.MineCollectListView;
import com.dalmeno.newsapp.Sections.Mine.MineCommentActivity;
import com.dalmeno.newsapp.Sections.Mine.MineConcernActivity;
import com.dalmeno.newsapp.Sections.Mine.MineFragment;
import com.dalmeno.newsapp.Sections.Mine.MinePublishActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailAlbumActivity;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.activity.SettingActivity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.ui_component.TKViewModel;
import com.eltefen.util.ExtJavaKt;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J35 to J38: my collects, publications, comments and subscriptions, as the Mine tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Rule public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MineScreens.freshCache();
    }

    /**
     * Each data row's item is a TKViewModel wrapping a NewsModel; a different item type throws
     * ClassCastException.
     */
    private static String newsId(EasyRecyclerView list, int i) {
        return ((NewsModel) ((TKViewModel) adapter(list).getItem(i)).getData()).getId();
    }

    /**
     * Builds the screen from an explicit intent with no extras and takes it through setup to the
     * resumed state.
     */
    private <T extends android.app.Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(ctx, screen)).setup().get();
    }

    @Test
    public void theTabListsMyCollectsAndARowOpensTheArticleOrTheAlbum() {
        backend.loginAs("13800000003");
        backend.server().users.get("3").collects.add("1006"); // an album
        backend.server().users.get("3").collects.add("1001"); // an article, collected last
        MineCollectListView list = find(MineScreens.openMineTab().getView(), MineCollectListView.class);
        // Both collects must arrive before rows are clicked.
        BackendRule.waitFor(() -> adapter(list).getCount() == 2);

        // Row 0 is 1001, collected last, so the newest collect is first. An article opens the
        // detail screen and an album the album screen.
        row(list, 0).performClick();
        Intent article = started();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1001", article.getStringExtra("news_id"));
        row(list, 1).performClick();
        Intent album = started();
        assertEquals(NewsDetailAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1006", album.getStringExtra("news_id"));
    }

    @Test
    public void myCollectsAreReadFromTheCacheBeforeTheServer() {
        backend.loginAs("13800000003");
        NewsServer.User me = backend.server().users.get("3");
        me.collects.add("1001");
        MineFragment tab = MineScreens.openMineTab();
        // The row's action is invoked by name through reflection. It starts the collect screen
        // with the intent read next.
        ExtJavaKt.callMethod0(tab, "myFav"); // the "收藏" row's action
        Intent intent = started();
        MineCollectListView first = Robolectric.buildActivity(MineCollectActivity.class, intent).setup().get().my_collect_listview;
        BackendRule.waitFor(() -> adapter(first).getCount() == 1);
        // The first load also stored the single collect in the cache.
        assertEquals(1, DBManager.getInstance(ctx).queryMineCollect().size());

        // The server now holds a different collect. The second screen is checked at once, without
        // waiting, so its row can only come from the cache and is still 1001.
        me.collects.set(0, "1002");
        MineCollectListView again = Robolectric.buildActivity(MineCollectActivity.class, intent).setup().get().my_collect_listview;
        assertEquals(1, adapter(again).getCount());
        assertEquals("1001", newsId(again, 0));
    }

    @Test
    public void myPublicationsAreMyPostsAndAreCached() {
        backend.loginAs("13800000004");
        EasyRecyclerView list = open(MinePublishActivity.class).findViewById(R.id.my_publis_listview);
        // Ten rows is one full first page.
        BackendRule.waitFor(() -> adapter(list).getCount() == 10);
        for (int i = 0; i < 10; i++) {
            assertEquals("4", backend.server().findNews(newsId(list, i)).userId);
        }
        // The loaded page is cached in full.
        assertEquals(10, DBManager.getInstance(ctx).queryMinePublish().size());
    }

    @Test
    public void myCommentsShowMyNameAndARowOpensItsArticle() {
        backend.loginAs("13800000004");
        EasyRecyclerView list = open(MineCommentActivity.class).findViewById(R.id.my_comment_listview);
        BackendRule.waitFor(() -> adapter(list).getCount() == 10);
        NewsServer.Comment newest = null;
        // The last match in server order counts as the newest, which row 0 must show.
        for (NewsServer.Comment c : backend.server().comments) if (c.userId.equals("4")) newest = c;

        assertEquals("美食旅行家", ((TextView) row(list, 0).findViewById(R.id.my_comment_item_user_nickname)).getText().toString());
        assertEquals(newest.content, ((TextView) row(list, 0).findViewById(R.id.my_comment_item_content)).getText().toString());
        row(list, 0).findViewById(R.id.my_comment_item_news_layout).performClick();
        Intent article = started();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(newest.newsId, article.getStringExtra("news_id"));
    }

    @Test
    public void mySubscriptionsListWhomIFollowAndARowOpensTheirPage() {
        backend.loginAs("13800000003");
        EasyRecyclerView list = open(MineConcernActivity.class).findViewById(R.id.my_concern_listview);
        BackendRule.waitFor(() -> adapter(list).getCount() == 2);

        assertEquals("科技小站", ((TextView) row(list, 0).findViewById(R.id.concern_item_user_nickname)).getText().toString());
        // Row 1 is user 1, whose page gets that id as the user_id extra.
        assertEquals("新闻编辑部", ((TextView) row(list, 1).findViewById(R.id.concern_item_user_nickname)).getText().toString());
        row(list, 1).performClick();
        Intent page = started();
        assertEquals(PlayerDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("user_id"));
    }

    @Test
    public void aLogOutLeavesNoneOfMyListsToTheNextUser() {
        backend.loginAs("13800000004");
        backend.server().users.get("4").collects.add("1001");
        EasyRecyclerView publications = open(MinePublishActivity.class).findViewById(R.id.my_publis_listview);
        EasyRecyclerView comments = open(MineCommentActivity.class).findViewById(R.id.my_comment_listview);
        EasyRecyclerView follows = open(MineConcernActivity.class).findViewById(R.id.my_concern_listview);
        MineCollectListView collects = find(MineScreens.openMineTab().getView(), MineCollectListView.class);
        BackendRule.waitFor(() -> adapter(publications).getCount() == 10 && adapter(comments).getCount() == 10
                && adapter(follows).getCount() > 0 && adapter(collects).getCount() == 1);

        // Logs out from the settings screen, then another user logs in, so anything left behind
        // would show to them.
        open(SettingActivity.class).findViewById(R.id.setting_logout).performClick();
        backend.loginAs("13800000002");
        DBManager db = DBManager.getInstance(ctx);
        // The sum is zero only if all four caches are empty.
        assertEquals(0, db.queryMineCollect().size() + db.queryMinePublish().size()
                + db.queryMineComment().size() + db.queryMineFollow().size());
        // A freshly opened tab shows none of the previous user's collects.
        assertEquals(0, adapter(find(MineScreens.openMineTab().getView(), MineCollectListView.class)).getCount());
    }

    private static void toTheEnd(EasyRecyclerView list) {
        // Scrolls to the last adapter position, footer included, which makes the list ask for its
        // next page.
        list.getRecyclerView().scrollToPosition(adapter(list).getItemCount() - 1);
        MineScreens.layOut(list);
    }

    @Test
    public void myCommentsFromATwoPageCachePageOnFromThePageAfter() {
        backend.loginAs("13800000004");   // 28 comments
        EasyRecyclerView first = open(MineCommentActivity.class).findViewById(R.id.my_comment_listview);
        BackendRule.waitFor(() -> adapter(first).getCount() == 10);
        // scrolled only while page 2 is missing, so page 3 is not asked for before 20 are seen
        BackendRule.waitFor(() -> { if (adapter(first).getCount() == 10) toTheEnd(first); return adapter(first).getCount() == 20; });

        EasyRecyclerView again = open(MineCommentActivity.class).findViewById(R.id.my_comment_listview);
        // The reopened list starts from the two cached pages of ten. Scrolling on asks for page 3,
        // which holds the remaining eight, giving 28.
        BackendRule.waitFor(() -> { toTheEnd(again); return adapter(again).getCount() == 28; });
    }

    @Test
    public void aWithdrawnLikeLowersMyPublicationsCount() {
        backend.loginAs("13800000004");
        EasyRecyclerView list = open(MinePublishActivity.class).findViewById(R.id.my_publis_listview);
        BackendRule.waitFor(() -> adapter(list).getCount() == 10);
        NewsModel post = (NewsModel) ((TKViewModel) adapter(list).getItem(0)).getData();
        // good_count is held as a string, so it is parsed for the comparison.
        int goods = Integer.parseInt(post.good_count);
        com.dalmeno.newsapp.logic.NewsMetaChangedMessage unlike = new com.dalmeno.newsapp.logic.NewsMetaChangedMessage(post.id, 0, "", "", 0);
        // Marks the message as a rate change of minus one, a withdrawn like.
        unlike.setRateChanged();
        unlike.rateChangedCount = -1;
        org.greenrobot.eventbus.EventBus.getDefault().post(unlike);
        // Read straight after post, so the subscriber must change the list's own model during the
        // post call.
        assertEquals(goods - 1, Integer.parseInt(post.good_count));
    }

    @Test
    public void aFailedPageOfMyPublicationsShowsTheErrorFooterAndATapAsksForItAgain() {
        backend.loginAs("13800000004");
        EasyRecyclerView list = open(MinePublishActivity.class).findViewById(R.id.my_publis_listview);
        BackendRule.waitFor(() -> adapter(list).getCount() == 10);
        // Pointing the server URL at a missing path makes the next page request fail.
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server_url", backend.server().getBaseUrl() + "/gone").commit();
        // Scrolls until the failed page shows the retry text in the footer.
        BackendRule.waitFor(() -> { toTheEnd(list); return footerSays(list, "加载失败，点击重试"); });

        // The URL is restored before the tap, so the retry reaches the server.
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server_url", backend.server().getBaseUrl()).commit();
        // The footer is the last position; tapping it retries the failed page.
        list.getRecyclerView().findViewHolderForAdapterPosition(adapter(list).getItemCount() - 1).itemView.performClick();
        BackendRule.waitFor(() -> adapter(list).getCount() > 10);
        // Equal sizes mean every id is distinct, so the retry fetched page 2 rather than page 1
        // again.
        assertEquals(adapter(list).getCount(), new java.util.HashSet<>(java.util.stream.IntStream.range(0, adapter(list).getCount())
                .mapToObj(i -> newsId(list, i)).collect(java.util.stream.Collectors.toList())).size());   // page 2, not page 1 again
    }

    private static boolean footerSays(EasyRecyclerView list, String text) {
        // The footer holder's itemView is a FrameLayout whose first child is the footer view
        // currently shown.
        androidx.recyclerview.widget.RecyclerView.ViewHolder footer = list.getRecyclerView().findViewHolderForAdapterPosition(adapter(list).getItemCount() - 1);
        android.view.View shown = footer == null ? null : ((android.widget.FrameLayout) footer.itemView).getChildAt(0);
        // A missing holder or a child that is not a TextView reads as false, so callers keep
        // polling.
        return shown instanceof TextView && ((TextView) shown).getText().toString().equals(text);
    }
}
