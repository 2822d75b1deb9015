/*
 * Drives the comment detail screen under Robolectric against the backend the rule supplies. open()
 * fetches a comment's own record through DataHub, drops its reply list, passes the rest to the
 * activity as news_info, and returns once the reply list has rows. Each test logs in first. It
 * posts a reply by clicking the meta comment button, typing into the input and confirming. It then
 * checks the list's row count and the newest comment on the server. The cases are a plain open, a
 * child_count of JSON null, replies that fill more than one page, and an open with an empty
 * news_info.
 */
package com.dalmeno.newsapp.comments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsCommentDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsSecCommentCell;
import com.dalmeno.newsapp.Sections.News.NewsSecCommentListView;
import com.dalmeno.newsapp.custom.CommentSecTitleView;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.newsapp.util.DataHub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A comment's own page: its replies, and a reply posted from its bar (J20, J21). */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own rule; backend.server()
     * and loginAs go through it, and last() reads the same comment list that posted replies land
     * in.
     */
    @Rule public BackendRule backend = new BackendRule();

    /** Opens the page of a comment, with the comment's JSON as news_info. */
    static NewsCommentDetailActivity open(String newsId, String commentId) {
        return open(newsId, commentId, null);
    }

    /** As above, with the comment's child_count replaced by the JSON childCount when given. */
    static NewsCommentDetailActivity open(String newsId, String commentId, String childCount) {
        // A one-slot array lets the anonymous callback hand back the data object; it stays null
        // until onSuccessObj runs, which is what the wait below polls for.
        final JSONObject[] got = new JSONObject[1];
        // Asks for comment commentId at level 1 with page size 10. Only the answer's data object
        // is kept; onSuccess and onFailed do nothing, so a failed fetch leaves got[0] null.
        DataHub.Instance().GetNewsLevelCommentList(RuntimeEnvironment.getApplication(), 1, commentId, "2", 10,
                new DataHub.DataHubCallback() {
                    @Override public void onSuccess(JSONArray a) { }
                    @Override public void onSuccessObj(JSONObject o) { got[0] = o.optJSONObject("data"); }
                    @Override public void onFailed(String msg) { }
                });
        BackendRule.waitFor(() -> got[0] != null);
        // The reply rows are removed so that news_info carries the comment itself only; the rows
        // the list shows come from the activity's own loading.
        got[0].remove("list");
        String info = got[0].toString();
        // Replaces the first quoted digit count, e.g. "child_count":"7", with the JSON given; with
        // "null" it becomes "child_count":null. If the count is not a quoted run of digits,
        // nothing is replaced.
        if (childCount != null) info = info.replaceFirst("\"child_count\":\"\\d+\"", "\"child_count\":" + childCount);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommentDetailActivity.class)
                .putExtra("news_id", newsId).putExtra("news_info", info).putExtra("id", commentId)
                .putExtra("level", "1").putExtra("news_image", "").putExtra("news_title", "");
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first load has been started.
        NewsCommentDetailActivity activity = Robolectric.buildActivity(NewsCommentDetailActivity.class, intent).setup().get();
        NewsSecCommentListView list = activity.findViewById(R.id.CommentDetail_listview);
        // Callers may read rows as soon as this returns.
        BackendRule.waitFor(() -> Rows.count(list) > 0);
        return activity;
    }

    /**
     * The comment appended most recently to the server's list, which after a post is the reply
     * just sent; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    private NewsServer.Comment last() {
        return backend.server().comments.get(backend.server().comments.size() - 1);
    }

    @Test
    public void listsTheRepliesUnderTheCommentAndTakesAReply() {
        backend.loginAs("13800000002");
        NewsCommentDetailActivity activity = open("1002", "10");
        final NewsSecCommentListView list = activity.findViewById(R.id.CommentDetail_listview);

        // the comment (10, by user 1) as header, then its 7 replies
        assertEquals(8, Rows.count(list));
        assertEquals(CommentSecTitleView.cellID, Rows.type(list, 0));
        assertEquals(backend.server().users.get("1").name,
                ((TextView) Rows.row(list, 0).findViewById(R.id.comment_sec_title_user_nickname)).getText().toString());
        for (int i = 1; i < 8; i++) assertEquals(NewsSecCommentCell.cellID, Rows.type(list, i));

        // The three steps must come in this order: the meta button opens the input, the text goes
        // in, and confirm sends it.
        activity.findViewById(R.id.CommentEditText_Meta_Comment).performClick();
        ((TextView) activity.findViewById(R.id.CommentEditText_ContentInput)).setText("回得好");
        activity.findViewById(R.id.CommentEditText_Confirm).performClick();

        // Nine rows means the new reply shows at the end (index 8), after the header and the 7
        // earlier replies; the server's newest comment must name 10 as its parent.
        BackendRule.waitFor(() -> Rows.count(list) == 9);
        assertEquals("10", last().pid);
        assertEquals("回得好", ((TextView) Rows.row(list, 8).findViewById(R.id.comment_sec_item_content)).getText().toString());
    }

    @Test
    public void aCommentWhoseChildCountIsNullOpensAndTakesAReply() {
        backend.loginAs("13800000002");
        // Passing "null" makes news_info read "child_count":null, so the page must open and post
        // with no number where a count was.
        NewsCommentDetailActivity activity = open("1002", "10", "null");
        activity.findViewById(R.id.CommentEditText_Meta_Comment).performClick();
        ((TextView) activity.findViewById(R.id.CommentEditText_ContentInput)).setText("回得好");
        activity.findViewById(R.id.CommentEditText_Confirm).performClick();
        // This waits on the server, not on the list, so only the post itself is checked here.
        BackendRule.waitFor(() -> last().content.equals("回得好"));
        assertEquals("10", last().pid);
    }

    @Test
    public void elevenRepliesComeInTwoPagesUnderOneHeader() {
        backend.loginAs("13800000002");
        // Four extra replies to 10, by user 3, with times a millisecond apart, bring it to 7 + 4 =
        // 11 replies, one more than the page size of 10.
        for (int i = 0; i < 4; i++) {
            NewsServer.Comment c = new NewsServer.Comment();
            c.id = "r" + i; c.newsId = "1002"; c.pid = "10"; c.rootId = "10"; c.userId = "3"; c.content = "跟" + i;
            c.time = System.currentTimeMillis() + i;
            backend.server().comments.add(c);
        }
        NewsCommentDetailActivity activity = open("1002", "10");
        final NewsSecCommentListView list = activity.findViewById(R.id.CommentDetail_listview);
        // The header plus the first 10 replies make 11 rows. Asking for row 11, just past the end,
        // brings the next page, which holds the eleventh reply alone, so the count becomes 12.
        assertEquals(11, Rows.count(list));
        Rows.row(list, 11);
        BackendRule.waitFor(() -> Rows.count(list) == 12);
        assertEquals(NewsSecCommentCell.cellID, Rows.type(list, 11));

        // a reply reloads the list from its first page
        activity.findViewById(R.id.CommentEditText_Meta_Comment).performClick();
        ((TextView) activity.findViewById(R.id.CommentEditText_ContentInput)).setText("再跟");
        activity.findViewById(R.id.CommentEditText_Confirm).performClick();
        // The count is 11 again although the server now holds 12 replies, so the second page shown
        // before is gone; row 0 must still be the header.
        BackendRule.waitFor(() -> Rows.count(list) == 11);
        assertEquals(CommentSecTitleView.cellID, Rows.type(list, 0));
    }

    @Test
    public void aPageOpenedByTheCommentsIdTakesRepliesToIt() {
        backend.loginAs("13800000002");
        // Here news_info is empty and level, news_image and news_title are left out; the post must
        // still name 10 as its parent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommentDetailActivity.class)
                .putExtra("news_id", "1002").putExtra("news_info", "").putExtra("id", "10");
        NewsCommentDetailActivity activity = Robolectric.buildActivity(NewsCommentDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.CommentEditText_Meta_Comment).performClick();
        ((TextView) activity.findViewById(R.id.CommentEditText_ContentInput)).setText("回得好");
        activity.findViewById(R.id.CommentEditText_Confirm).performClick();

        BackendRule.waitFor(() -> last().content.equals("回得好"));
        assertEquals("10", last().pid);
    }
}
