/*
 * Exercises the comment screen opened from an article's or a video page's comment area. open()
 * starts the article and waits for its comment bar title. It then clicks the comment layout,
 * builds the activity that the click asked to start, and waits for rows. Tests check the kind and
 * order of rows in the threaded list and opening replies five at a time and folding them. They
 * also cover paging with the footer after a thread opens, the back key on the share popup, a
 * hidden input for item 1013, and a long press on a video comment. ids() joins the ids of a range
 * of reply rows.
 */
package com.dalmeno.newsapp.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentAreaView;
import com.dalmeno.newsapp.Sections.News.CommentXjMoreCell;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.Sections.News.NewsCommentListView;
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsXJCommentLevelCell;
import com.dalmeno.newsapp.Sections.News.NewsXjCommentCell;
import com.dalmeno.newsapp.Sections.Video.VideoCommentListView;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.custom.CommentTitleView;
import com.dalmeno.newsapp.model.NewsXJCommentModel;
import com.dalmeno.newsapp.standin.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: an item's comments, as the article's comment count opens them. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    @Rule public BackendRule backend = new BackendRule();

    /** The article and the comment screen its comment count opens. */
    static final class Screens {
        /**
         * Kept together so that tests can reach the article's window and share button as well as
         * the comment screen and its list.
         */
        NewsDetailActivity article;
        NewsCommentActivity comments;
        NewsCommentListView list;
    }

    static Screens open(String newsId) {
        Screens s = new Screens();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("news_id", newsId);
        s.article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final CommentAreaView bar = s.article.findViewById(R.id.NewsDetailActivity_CommentArea);
        // The bar's title is set only after the article's data has arrived, so the comment layout
        // is clicked only then.
        BackendRule.waitFor(() -> bar.getTitle().length() > 0);
        s.article.findViewById(R.id.CommentArea_Meta_CommentLayout).performClick();
        // Robolectric records the intent rather than starting the activity, so the comment screen
        // is built here by hand from that intent.
        Intent started = shadowOf(s.article).getNextStartedActivity();
        s.comments = Robolectric.buildActivity(NewsCommentActivity.class, started).setup().get();
        final NewsCommentListView list = s.comments.findViewById(R.id.comment_detail_listview);
        BackendRule.waitFor(() -> Rows.count(list) > 0);
        s.list = list;
        return s;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThreadsWithFirstReplyAndOpensMoreRepliesFiveAtATime() {
        backend.loginAs("13800000002");
        Screens s = open("1002");
        final NewsCommentListView list = s.list;

        // newest first: 19 (3 replies), 18 (none), 10 (7 replies), 8 (1 reply)
        int[] types = {CommentTitleView.cellID, NewsXjCommentCell.cellID, NewsXJCommentLevelCell.cellID,
                CommentXjMoreCell.cellID, NewsXjCommentCell.cellID, NewsXjCommentCell.cellID,
                NewsXJCommentLevelCell.cellID, CommentXjMoreCell.cellID, NewsXjCommentCell.cellID,
                NewsXJCommentLevelCell.cellID};
        // Ten rows: the title, then for each comment its cell, its first reply as a level cell
        // and, where replies are left, a more row; 18 has no replies, so nothing follows it.
        assertEquals(types.length, Rows.count(list));
        for (int i = 0; i < types.length; i++) assertEquals("row " + i, types[i], Rows.type(list, i));
        assertEquals("综艺节目聚焦乡村生活", text(Rows.row(list, 0), R.id.comment_title_name));
        // Comment 10 has 7 replies and one is already shown, so its more row tells of 6.
        assertEquals("6条", text(Rows.row(list, 7), R.id.comment_xj_more_child_num));
        assertEquals(View.VISIBLE, s.comments.findViewById(R.id.comment_detail_comment_edittext).getVisibility());

        // the more row of comment 10: replies 12..16, then 17, then back to the first reply alone
        Rows.row(list, 7).performClick();
        BackendRule.waitFor(() -> Rows.count(list) == 15);
        assertEquals("12,13,14,15,16", ids(list, 7, 12));
        assertTrue(text(Rows.row(list, 7), R.id.comment_xj_item_content).startsWith("回复  "));
        assertEquals("更多", text(Rows.row(list, 12), R.id.comment_xj_more_child_num));
        // The second click adds the last reply, 17, at row 12 and turns the row after it into a
        // fold row: 15 + 1 = 16.
        Rows.row(list, 12).performClick();
        BackendRule.waitFor(() -> Rows.count(list) == 16);
        assertEquals("17", ids(list, 12, 13));
        assertEquals("收起", text(Rows.row(list, 13), R.id.comment_xj_more_zk));
        // The fold click takes effect with no wait, and the list is back to the ten rows it began
        // with.
        Rows.row(list, 13).performClick();
        assertEquals(types.length, Rows.count(list));
        assertEquals(CommentXjMoreCell.cellID, Rows.type(list, 7));
        assertEquals("6条", text(Rows.row(list, 7), R.id.comment_xj_more_child_num));
    }

    @Test
    public void pagingGoesOnAfterAThreadOpens() {
        backend.loginAs("13800000002");
        // eleven newer first-level comments on 1002: two pages of them
        for (int i = 0; i < 11; i++) {
            NewsServer.Comment c = new NewsServer.Comment();
            c.id = "90" + i; c.newsId = "1002"; c.userId = "1"; c.content = "第" + i + "条";
            c.time = System.currentTimeMillis() + i;
            backend.server().comments.add(c);
        }
        final NewsCommentListView list = open("1002").list;
        assertEquals(11, Rows.count(list));
        // the footer asks for page 2: 900, then 19, 18, 10 and 8 as before
        Rows.row(list, 11);
        BackendRule.waitFor(() -> Rows.count(list) == 21);
        assertEquals("900", ids(list, 11, 12));

        // opening comment 10's replies leaves the pages alone: no page comes twice
        Rows.row(list, 18).performClick();
        // Opening the thread adds 5 replies and a new more row in place of the old one: 21 - 1 + 5
        // + 1 = 26.
        BackendRule.waitFor(() -> Rows.count(list) == 26);
        // Asking for row 26, past the end, must not fetch page 2 again; after settle the count is
        // still 26.
        Rows.row(list, 26);
        Rows.settle();

        assertEquals(26, Rows.count(list));
    }

    @Test
    public void aVideoPagesCommentOpensTheCommentScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("news_id", "5001").putExtra("video_url", backend.server().getBaseUrl() + "/video/sample.mp4")
                .putExtra("video_image", "");
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        final VideoCommentListView comments = video.findViewById(R.id.video_detail_comment_listview);
        BackendRule.waitFor(() -> Rows.count(comments) == 9);

        // Tapping the first comment row starts the comment screen; row 1 of the new list is then
        // comment 117, as ids over 1..2 shows.
        Rows.row(comments, 0).performClick();
        NewsCommentActivity screen = Robolectric.buildActivity(NewsCommentActivity.class,
                shadowOf(video).getNextStartedActivity()).setup().get();
        final NewsCommentListView list = screen.findViewById(R.id.comment_detail_listview);
        // title, then 117 with its first reply and a more row, 113 likewise, 112 alone
        BackendRule.waitFor(() -> Rows.count(list) == 8);
        assertEquals("117", ids(list, 1, 2));
    }

    @Test
    public void theBackKeyClosesTheArticlesSharePopupAndUndimsThePage() {
        Screens s = open("1002");
        s.article.findViewById(R.id.COmmentArea_Meta_Share).performClick();
        // Robolectric records the latest popup shown; idling the main looper runs posted work
        // before the keys are sent.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = share.getContentView().getRootView();
        // A full press, down then up, on the popup's root view. Closing it must also bring the
        // article's alpha back to 1 and clear FLAG_DIM_BEHIND.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertFalse(share.isShowing());
        assertEquals(1f, s.article.getWindow().getAttributes().alpha, 0f);
        assertEquals(0, s.article.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Test
    public void nocommHidesTheInput() {
        Screens s = open("1013");
        // For item 1013 the input below the list is GONE, where for 1002 it is VISIBLE.
        assertEquals(View.GONE, s.comments.findViewById(R.id.comment_detail_comment_edittext).getVisibility());
    }

    /** The ids of the reply rows from..to-1. */
    static String ids(NewsCommentListView list, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            // Each row in the range must hold a NewsXJCommentModel or the cast throws. A comma
            // goes before the second and later ids only, and an empty range (from == to) gives "".
            b.append(i > from ? "," : "").append(((NewsXJCommentModel) list.get_adapter().getItem(i).getData()).getId());
        }
        return b.toString();
    }

    @Test
    public void aLongPressOnAVideoPagesCommentGivesTheCopyHintAndNoLogInScreen() {
        VideoCommentListView list = CommentLikeTest.openVideoComments();
        // consumed: the finger's lift then runs no tap, which would open the log-in screen
        assertTrue(Rows.row(list, 0).findViewById(R.id.comment_item_content).performLongClick());
        // ShadowToast gives the text of the most recent toast; no log-in is done in this test.
        assertEquals("登录后长按内容可复制", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
