/*
 * Drives VideoDetailActivity under Robolectric against BackendRule's server, checking the detail
 * header, the comment list, the player's state, the overflow menu, the notice shown on mobile data
 * and the case of an item with no video address. Each test first sets the active network with
 * network(), then builds the activity from an intent. Where the video exists, intentFor shapes
 * that intent from the server's record. tapStart presses the player's start view and idles the
 * main looper, so that posted work has run before the player state is read. findList is static
 * because VideoFromDetailTest reuses it to reach the list inside a popup menu.
 */
package com.dalmeno.newsapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Video.VideoCommentListView;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoPlayerStandard;
import com.dalmeno.newsapp.activity.ReportActivity;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.newsapp.util.DataHub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JZVideoPlayer;

/** J27: playing a native video in VideoDetailActivity, and the rules that decide when it starts. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    /**
     * Each test gets a server reached through backend.server(). The news ids used below, such as
     * "5001", "5002" and "5034", and their fields are read from it rather than written here.
     */
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void settings() {
        // DataHub.Instance() is shared across tests, so the values are reset before every test. A
        // test that wants another value, such as the mobile-data test with auto_play "1",
        // overrides it afterwards and before building the activity.
        DataHub.Instance().setAuto_play("0");
        DataHub.Instance().setPlay_notice("0");
    }

    /**
     * Makes the given ConnectivityManager type the connected active network on the application's
     * manager. It is called before the activity is built, so whatever the activity reads at setup
     * or on a tap sees that network.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The extras VideoListCell gives for a native video. */
    private Intent intentFor(String id) {
        // The video and image extras are the server's base URL joined with the item's relative
        // paths. The first test later compares the player's data source against exactly this
        // string.
        NewsServer.News n = backend.server().findNews(id);
        return new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("news_id", id)
                .putExtra("video_url", backend.server().getBaseUrl() + n.videoUrl)
                .putExtra("video_image", backend.server().getBaseUrl() + n.bigimage);
    }

    /**
     * Clicks JZVideoPlayer's start view, then idles the main looper so that anything the click
     * posted, such as a dialog, a toast or a state change, has happened before the caller asserts.
     */
    private static void tapStart(VideoPlayerStandard player) {
        player.findViewById(cn.jzvd.R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAVideoWithItsHeaderCommentsAndMenu() {
        // Wi-Fi here, so the mobile-data notice does not stand between the tap and the PREPARING
        // state checked below.
        network(ConnectivityManager.TYPE_WIFI);
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intentFor("5001")).setup().get();
        NewsServer.News n = backend.server().findNews("5001");
        TextView title = a.findViewById(R.id.video_detail_title);
        // The header is filled from the server after setup, so the test waits for the title before
        // checking the other header fields against the same record.
        BackendRule.waitFor(() -> title.getText().toString().equals(n.title));
        assertEquals(n.videoDuration, ((TextView) a.findViewById(R.id.video_detail_duration)).getText().toString());
        // readCount is numeric, and prefixing "" turns it into the string the TextView is expected
        // to show.
        assertEquals("" + n.readCount, ((TextView) a.findViewById(R.id.video_detail_num)).getText().toString());
        assertEquals(backend.server().users.get(n.userId).name, ((TextView) a.findViewById(R.id.video_detail_username)).getText().toString());
        VideoCommentListView comments = a.findViewById(R.id.video_detail_comment_listview);
        // At least one row in the comment list's adapter shows that the comments for this item
        // have arrived.
        BackendRule.waitFor(() -> VideoFeedTest.adapterOf(comments).getCount() > 0);

        // auto_play "0": set up with the item's address, waiting for a tap
        VideoPlayerStandard player = a.findViewById(R.id.video_detail_player);
        // JZUtils reads the URL at currentUrlMapIndex from the player's data sources. It must
        // equal the video_url extra built in intentFor.
        assertEquals(backend.server().getBaseUrl() + n.videoUrl, cn.jzvd.JZUtils.getCurrentFromDataSource(player.dataSourceObjects, player.currentUrlMapIndex));
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        tapStart(player);
        // PREPARING is the state the tests treat as playback having started. A tap that is blocked
        // or refused leaves the player in NORMAL instead.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);

        // the menu: refresh, report, comment (no browser item without from_url); report opens ReportActivity
        a.findViewById(R.id.video_detail_Menu).performClick();
        // The popup most recently shown by the application, which is the menu just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(menu.getContentView());
        // Three rows, in the order refresh, report, comment, so position 1 is report and position
        // 2 is comment.
        assertEquals(3, items.getAdapter().getCount());
        // With a null view, position and id are both passed as 1.
        items.performItemClick(null, 1, 1);
        // Robolectric records the started intent without creating ReportActivity, so only the
        // intent's target and news_id are checked.
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("5001", report.getStringExtra("news_id"));
        a.findViewById(R.id.video_detail_Menu).performClick();   // the comment screen gets the share link
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
        // Position 2 is the comment item, and its intent's shareUrl must be the base URL plus
        // "/article/" and the news id.
        assertEquals(backend.server().getBaseUrl() + "/article/5001", shadowOf(a).getNextStartedActivity().getStringExtra("shareUrl"));
    }

    /**
     * Returns v itself if it is a ListView; otherwise it searches only v's direct children. A list
     * nested deeper is not found, and a content view that is neither a ListView nor a ViewGroup
     * makes the cast throw ClassCastException.
     */
    static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ListView) return (ListView) g.getChildAt(i);
        }
        // Thrown as an AssertionError, so a menu whose list cannot be found shows up as a test
        // failure.
        throw new AssertionError("no list in the menu");
    }

    @Test
    public void onMobileDataTheNoticeComesBeforePlayingAndAutoPlayWaitsForWifi() {
        network(ConnectivityManager.TYPE_MOBILE);
        // Auto-play is on but the network is mobile, so the NORMAL check after setup shows that
        // auto-play did not start the video.
        DataHub.Instance().setAuto_play("1");
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intentFor("5002")).setup().get();
        VideoPlayerStandard player = a.findViewById(R.id.video_detail_player);
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);

        tapStart(player);
        // The dialog opened by the tap is identified as the mobile-data notice by its continue
        // button.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice.findViewById(R.id.nowifi_video_notice_continue));
        // The tap alone does not leave NORMAL while the notice is waiting for an answer.
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        notice.findViewById(R.id.nowifi_video_notice_continue).performClick();
        // Clicking continue reaches PREPARING without another tap or looper idle.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
    }

    @Test
    public void anItemWithoutAVideoAddressSaysSo() {
        network(ConnectivityManager.TYPE_WIFI);
        DataHub.Instance().setAuto_play("0");
        // Only news_id is passed, with no video_url or video_image extras, so the player is set up
        // with no address to play.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("news_id", "5034");
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        VideoPlayerStandard player = a.findViewById(R.id.video_detail_player);
        tapStart(player);
        // The toast text is compared exactly with the string literal, so changing that message
        // changes this assertion.
        assertEquals("当前播放地址无效！", ShadowToast.getTextOfLatestToast());
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        // No dialog is shown at all; the missing address is reported by the toast alone and the
        // player stays in NORMAL.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
