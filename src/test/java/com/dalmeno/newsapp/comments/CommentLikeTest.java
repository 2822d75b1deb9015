/*
 * Checks the thumb button on comment cells in three lists: the article's comment screen, the video
 * page's comment list and a comment's own page. Each test logs in and opens its list through the
 * helpers of the neighbouring test classes. It clicks a row's good button, waits for that row's
 * count text to change, and then checks the goods of that comment on the server. Two tests also
 * rebind the adapter and check that the new count holds. count() reads a row's count text, and
 * comment() finds a server comment by id.
 */
package com.dalmeno.newsapp.comments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsCommentDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsCommentListView;
import com.dalmeno.newsapp.Sections.News.NewsSecCommentListView;
import com.dalmeno.newsapp.Sections.Video.VideoCommentListView;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.standin.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: liking and unliking a comment from its cell. */
@RunWith(RobolectricTestRunner.class)
public class CommentLikeTest {

    @Rule public BackendRule backend = new BackendRule();

    private static String count(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private NewsServer.Comment comment(String id) {
        // A linear search by id that returns null when nothing matches, so a wrong id ends in a
        // NullPointerException at goods rather than a failed assertion.
        for (NewsServer.Comment c : backend.server().comments) if (c.id.equals(id)) return c;
        return null;
    }

    @Test
    public void theThumbTogglesTheLikeAndTheCountFollows() {
        backend.loginAs("13800000002");
        final NewsCommentListView list = CommentListTest.open("1002").list;

        // comment 19 (row 1) and its reply 20 (row 2) are liked by user 2
        final View comment = Rows.row(list, 1);
        // The count starts at 1. The first click takes the like away (count 0, no goods on the
        // server) and the second puts it back (count 1, one good).
        assertEquals("1", count(comment, R.id.comment_xj_item_good_num));
        comment.findViewById(R.id.comment_xj_item_good_btn).performClick();
        BackendRule.waitFor(() -> count(comment, R.id.comment_xj_item_good_num).equals("0"));
        assertEquals(0, comment("19").goods.size());
        comment.findViewById(R.id.comment_xj_item_good_btn).performClick();
        BackendRule.waitFor(() -> count(comment, R.id.comment_xj_item_good_num).equals("1"));
        assertEquals(1, comment("19").goods.size());

        final View reply = Rows.row(list, 2);
        // The reply starts liked as well, so one click brings its count to 0.
        reply.findViewById(R.id.comment_xj_item_good_btn).performClick();
        BackendRule.waitFor(() -> count(reply, R.id.comment_xj_item_good_num).equals("0"));
        assertEquals(0, comment("20").goods.size());
        // a later bind (a new comment redraws the list) shows the same
        list.get_adapter().notifyDataSetChanged();
        assertEquals("0", count(Rows.row(list, 2), R.id.comment_xj_item_good_num));
    }

    /** Video 5001's page, once its 9 comment rows are there. */
    static VideoCommentListView openVideoComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("news_id", "5001").putExtra("video_url", "").putExtra("video_image", "");
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        final VideoCommentListView list = video.findViewById(R.id.video_detail_comment_listview);
        // Waits for exactly 9 rows; callers index rows 0 to 8 straight after.
        BackendRule.waitFor(() -> Rows.count(list) == 9);
        return list;
    }

    @Test
    public void theThumbOnAVideoPagesCommentToggles() {
        backend.loginAs("13800000002");
        final VideoCommentListView list = openVideoComments();

        // the comments of 5001 with their replies; comment 112 (the last row) is not liked yet
        final View row = Rows.row(list, 8);
        // The first click likes 112: count 1 and one good. The second click goes to row 8 fetched
        // again and is awaited on the server. settle() then lets the view catch up before its
        // count is read as 0.
        row.findViewById(R.id.comment_item_good_btn).performClick();
        BackendRule.waitFor(() -> count(row, R.id.comment_item_good_num).equals("1"));
        assertEquals(1, comment("112").goods.size());
        Rows.row(list, 8).findViewById(R.id.comment_item_good_btn).performClick();
        BackendRule.waitFor(() -> comment("112").goods.isEmpty());
        Rows.settle();
        assertEquals("0", count(Rows.row(list, 8), R.id.comment_item_good_num));

        // the first row (117) keeps its like through a later bind too
        final View first = Rows.row(list, 0);
        // The first row's starting count is not fixed, so the test needs only a change, then
        // checks that the changed value survives notifyDataSetChanged.
        String before = count(first, R.id.comment_item_good_num);
        first.findViewById(R.id.comment_item_good_btn).performClick();
        BackendRule.waitFor(() -> !count(first, R.id.comment_item_good_num).equals(before));
        Rows.settle();
        String liked = count(first, R.id.comment_item_good_num);
        list.getAdapter().notifyDataSetChanged();
        assertEquals(liked, count(Rows.row(list, 0), R.id.comment_item_good_num));
    }

    @Test
    public void aReplyOnItsCommentPageIsLikedOnce() {
        backend.loginAs("13800000002");
        NewsCommentDetailActivity activity = CommentDetailTest.open("1002", "10");
        final NewsSecCommentListView list = activity.findViewById(R.id.CommentDetail_listview);

        // reply 11 (row 1) is not liked yet
        final View reply = Rows.row(list, 1);
        // The first click likes reply 11 (count 1). After settle, the second click has left the
        // count at 1 and the server with one good, so on this page a second click does not unlike.
        reply.findViewById(R.id.comment_sec_item_good_btn).performClick();
        BackendRule.waitFor(() -> count(reply, R.id.comment_sec_item_good_num).equals("1"));
        reply.findViewById(R.id.comment_sec_item_good_btn).performClick();
        Rows.settle();
        assertEquals("1", count(reply, R.id.comment_sec_item_good_num));
        assertEquals(1, comment("11").goods.size());
    }
}
