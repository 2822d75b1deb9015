/*
 * Drives another user's profile page under Robolectric against the server held by BackendRule: the
 * fans count and the fans list it opens, following and unfollowing, the posts and popular-posts
 * tabs, and the hidden follow button on one's own page. Each test opens the page through openPage
 * with a "user_id" extra. It then polls the views with BackendRule.waitFor until the asynchronous
 * load has filled them, and checks the server's data after each click. setUp calls
 * MineScreens.freshCache before each test, ahead of any page being built.
 */
package com.dalmeno.newsapp.mine;

import static com.dalmeno.newsapp.mine.MineScreens.adapter;
import static com.dalmeno.newsapp.mine.MineScreens.find;
import static com.dalmeno.newsapp.mine.MineScreens.row;
import static com.dalmeno.newsapp.mine.MineScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.FansListView;
import com.dalmeno.newsapp.Sections.Mine.PlayerFansActivity;
import com.dalmeno.newsapp.Sections.Mine.PlayerHotListView;
import com.dalmeno.newsapp.Sections.Mine.PublishListView;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.dao.UserEntity;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J39 and J40: another user's page, its fans, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest {

    /**
     * Supplies the server with its user and follow data, and loginAs; tests read server state
     * through backend.server() after a click.
     */
    @Rule public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MineScreens.freshCache();
    }

    /** As a cell's avatar opens it. */
    private PlayerDetailActivity openPage(String userId) {
        // The key "user_id" is the one the fans button later passes on to PlayerFansActivity, as
        // the first test checks.
        Intent intent = new Intent(ctx, PlayerDetailActivity.class).putExtra("user_id", userId);
        // setup() runs create, start and resume; layOut then measures and lays out the decor view
        // so lookups and clicks act on sized views.
        PlayerDetailActivity page = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
        MineScreens.layOut(page.getWindow().getDecorView());
        return page;
    }

    /**
     * Casts without checking, so the id must name a TextView or subclass such as Button, or a
     * ClassCastException follows.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutThePageCountsTheFansWhoseListOpensFromIt() {
        View page = openPage("1").findViewById(android.R.id.content);
        // No loginAs call, so the page loads without a session; the label is polled because the
        // counts arrive asynchronously, and user "1" has two fans here.
        BackendRule.waitFor(() -> text(page, R.id.player_fans_btn).equals("粉丝 2"));

        page.findViewById(R.id.player_fans_btn).performClick();
        // The same intent the click started is used to build PlayerFansActivity, so the list gets
        // exactly the extras the page sent.
        Intent intent = started();
        assertEquals("1", intent.getStringExtra("user_id"));
        FansListView fans = Robolectric.buildActivity(PlayerFansActivity.class, intent).setup().get()
                .findViewById(R.id.player_fans_listview);
        BackendRule.waitFor(() -> adapter(fans).getCount() == 2);
        // Two rows, matching the count on the button; the first row's nickname also fixes the
        // order.
        assertEquals("科技小站", text(row(fans, 0), R.id.concern_item_user_nickname));
    }

    @Test
    public void followThenUnfollowAndThePagesOfPostsAndPopularPosts() {
        backend.loginAs("13800000004");
        View page = openPage("1").findViewById(android.R.id.content);
        // Waiting for the name means the user and the follow state have loaded before the button
        // is read.
        BackendRule.waitFor(() -> text(page, R.id.player_detail_name).equals("新闻编辑部"));
        Button follow = page.findViewById(R.id.player_concern_btn);
        assertEquals("订阅", follow.getText().toString());

        follow.performClick();
        // The label flips only after the server answers, so the follows set of user "4", the
        // logged-in account, is read after the wait; the second click on the same button removes
        // "1" again.
        BackendRule.waitFor(() -> follow.getText().toString().equals("取消订阅"));
        assertTrue(backend.server().users.get("4").follows.contains("1"));
        follow.performClick();
        BackendRule.waitFor(() -> follow.getText().toString().equals("订阅"));
        assertFalse(backend.server().users.get("4").follows.contains("1"));

        PublishListView posts = find(page, PublishListView.class);
        // The posts tab shows a first page of ten.
        BackendRule.waitFor(() -> adapter(posts).getCount() == 10);
        page.findViewById(R.id.player_hot_layout).performClick();
        // Tapping the popular tab brings in another list, which needs a fresh layout pass before
        // find can reach it.
        MineScreens.layOut(page);
        PlayerHotListView popular = find(page, PlayerHotListView.class);
        BackendRule.waitFor(() -> adapter(popular).getCount() == 10);
    }

    @Test
    public void onMyOwnPageThereIsNoFollowButton() {
        backend.loginAs("13800000004");
        // Stores a local user with id "4", the same id as the page opened below, and the assertion
        // expects the follow button GONE on that page.
        UserEntity me = new UserEntity();
        me.setUserId("4");
        DBManager.getInstance(ctx).insertUser(me);
        View page = openPage("4").findViewById(android.R.id.content);
        assertEquals(View.GONE, page.findViewById(R.id.player_concern_btn).getVisibility());
    }
}
