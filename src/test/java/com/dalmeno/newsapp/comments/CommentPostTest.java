/*
 * Posts comments and replies from the comment screen and from the article page, then checks both
 * the server's stored comments and what the screens show. Tests run under Robolectric against the
 * in-process server that BackendRule provides. Each test logs in, opens article 1002 through
 * CommentListTest.open and acts on views by id. Posting is asynchronous, so each test then polls
 * with BackendRule.waitFor until the list, the count or the server has changed. last() reads the
 * newest stored comment, so the checks rely on the server appending new comments at the end of its
 * list.
 */
package com.dalmeno.newsapp.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.Sections.News.NewsCommentListView;
import com.dalmeno.newsapp.Sections.News.NewsXJCommentLevelCell;
import com.dalmeno.newsapp.Sections.News.NewsXjCommentCell;
import com.dalmeno.newsapp.emoji.EmojiconHandler;
import com.dalmeno.newsapp.emoji.People;
import com.dalmeno.newsapp.standin.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J21: posting a comment or a reply: the comment screen's bar, the article's reply box. */
@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

    /**
     * Gives each test its own server, its data and its logins.
     */
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Set by open(); null until a test calls it.
     */
    private CommentListTest.Screens screens;
    private NewsCommentActivity activity;
    private NewsCommentListView list;

    /**
     * Logs in before opening, so the screens are built for a logged-in user. It also fills
     * screens, list and activity, which the other helpers read, so every test calls it first.
     */
    private NewsCommentListView open() {
        backend.loginAs("13800000002");
        screens = CommentListTest.open("1002");
        list = screens.list;
        activity = screens.comments;
        return list;
    }

    private EditText input() {
        return activity.findViewById(R.id.comment_edittext_input);
    }

    /**
     * Newest comment the server holds, found by position at the end of its list; throws if the
     * list is empty.
     */
    private NewsServer.Comment last() {
        return backend.server().comments.get(backend.server().comments.size() - 1);
    }

    /**
     * Depth-first search that returns the first GridView found at or under v. The emoji pager
     * builds its pages after layout, so the caller waits until this stops returning null.
     */
    private static GridView firstGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = firstGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    @Test
    public void aCommentWithAnEmojiFromThePanelShowsAtTheTop() {
        open();
        int rows = Rows.count(list);
        activity.findViewById(R.id.comment_edittext_emoji).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_edittext_input_emoji_layout).getVisibility());
        input().setText("好");
        View pager = activity.findViewById(R.id.emoji_viewpager_pager);
        BackendRule.waitFor(() -> firstGrid(pager) != null);
        // Taps position 0 of the first emoji page, which the content check below expects to be
        // People.DATA[0].
        firstGrid(pager).performItemClick(null, 0, 0);
        activity.findViewById(R.id.emoji_send_btn).performClick();

        // Exactly one more row means the post was added once, not reloaded or duplicated.
        BackendRule.waitFor(() -> Rows.count(list) == rows + 1);
        assertEquals("好" + People.DATA[0].getEmoji(), last().content);
        // A pid of "0" marks a first-level comment; a reply carries its parent's id instead, as
        // the next test shows.
        assertEquals("0", last().pid);
        assertEquals(NewsXjCommentCell.cellID, Rows.type(list, 1));
        assertEquals(last().id, CommentListTest.ids(list, 1, 2));
        // Sending also hides the input bar.
        assertEquals(View.GONE, activity.findViewById(R.id.comment_edittext_addComment).getVisibility());
        // the article's comment count follows
        assertEquals("16", ((TextView) screens.article.findViewById(R.id.CommentArea_Meta_CommentCount)).getText().toString());
    }

    @Test
    public void aReplyLandsUnderItsParentNotAtTheTop() {
        open();
        int rows = Rows.count(list);
        // comment 18 (row 4, no replies yet): tapping it puts the bar in reply mode
        Rows.row(list, 4).performClick();
        // Reply mode shows up only through the hint, which must start with the reply prefix.
        assertTrue(input().getHint().toString().startsWith("回复"));
        input().setText("同意");
        // Sends through the keyboard's send action rather than a button.
        input().onEditorAction(EditorInfo.IME_ACTION_SEND);

        BackendRule.waitFor(() -> Rows.count(list) == rows + 1);
        assertEquals("18", last().pid);
        // The reply sits at row 5, directly under its parent at row 4, as a second-level cell. Row
        // 1 still holds comment 19, so the reply was not put on top.
        assertEquals(NewsXJCommentLevelCell.cellID, Rows.type(list, 5));
        assertEquals(last().id, CommentListTest.ids(list, 5, 6));
        assertEquals("19", CommentListTest.ids(list, 1, 2));
    }

    @Test
    public void aReplyFromTheArticlePageIsSent() {
        open();
        // the page's bridge asks for a reply to comment 18
        screens.article.addComment("1002", "18", "读者");
        EditText box = screens.article.findViewById(R.id.CommentArea_ContentInput);
        // Appends to whatever addComment left in the box, which is why the stored content is only
        // checked with endsWith.
        box.setText(box.getText() + "说得对");
        screens.article.findViewById(R.id.CommentArea_Confirm).performClick();

        BackendRule.waitFor(() -> last().content.endsWith("说得对"));
        assertEquals("18", last().pid);
        // The article's count changes after the post completes, so it is polled rather than read
        // once.
        BackendRule.waitFor(() -> ((TextView) screens.article.findViewById(R.id.CommentArea_Meta_CommentCount))
                .getText().toString().equals("16"));
        assertEquals(View.GONE, screens.article.findViewById(R.id.CommentArea_AddComment).getVisibility());
    }

    @Test
    public void aReplyOnAnArticleWithOverAThousandCommentsRaisesItsShortCount() {
        // 1035 more first-level comments on 1002: 1050 in all, shown as "1.0k"; 1051 shows as "1.1k"
        for (int i = 0; i < 1035; i++) {
            NewsServer.Comment c = new NewsServer.Comment();
            c.id = "k" + i; c.newsId = "1002"; c.userId = "1"; c.content = "赞";
            backend.server().comments.add(c);
        }
        // The extra comments are stored before the screens open, so the first count read already
        // includes them.
        open();
        TextView count = screens.article.findViewById(R.id.CommentArea_Meta_CommentCount);
        assertEquals("1.0k", count.getText().toString());
        int stored = backend.server().comments.size();
        screens.article.addComment("1002", "18", "读者");
        // The box is sent as addComment left it. The test only needs one more stored comment and
        // the short count moving from 1.0k to 1.1k.
        screens.article.findViewById(R.id.CommentArea_Confirm).performClick();

        BackendRule.waitFor(() -> backend.server().comments.size() == stored + 1);
        BackendRule.waitFor(() -> count.getText().toString().equals("1.1k"));
    }

    /** The soft keyboard as KeyBoardEventBus sees it: the window's visible part shrinks or grows back. */
    private void keyboard(boolean shown) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Rect frame = new android.graphics.Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // When shown, the decor is laid out to twice the visible frame's bottom, so the window is
        // taller than its visible part, as with a keyboard open. When hidden, laying out to
        // frame.bottom makes the two equal again.
        decor.layout(0, 0, decor.getWidth(), shown ? frame.bottom * 2 : frame.bottom);
        // Layout alone does not reach the global-layout listeners here, so the callback is
        // dispatched by hand.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void theBarClosesWithTheKeyboardButNotForTheEmojiPanel() {
        open();
        View box = activity.findViewById(R.id.comment_edittext_addComment);
        // Opens the bar in plain comment mode.
        activity.findViewById(R.id.comment_edittext_meta_comment).performClick();
        keyboard(true);
        keyboard(false);
        // With nothing else open, the keyboard going away closes the bar.
        assertEquals(View.GONE, box.getVisibility());

        activity.findViewById(R.id.comment_edittext_meta_comment).performClick();
        keyboard(true);
        // Switching to the emoji panel while the keyboard is up keeps the bar open even after the
        // keyboard hides.
        activity.findViewById(R.id.comment_edittext_input_emoji).performClick();
        keyboard(false);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_edittext_input_emoji_layout).getVisibility());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        open();
        int stored = backend.server().comments.size();
        activity.findViewById(R.id.comment_edittext_meta_comment).performClick();
        // Whitespace alone must count as empty, so the check happens after trimming.
        input().setText("   ");
        input().onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        // No request is expected, so settle allows time for one that was wrongly sent to reach the
        // server before counting.
        Rows.settle();
        assertEquals(stored, backend.server().comments.size());
    }

    @Test
    public void aRefusedCommentIsToldAndItsTextKept() {
        open();
        // Comments are closed on the server after the screens opened, so the screen lets the send
        // go and only the server refuses it.
        backend.server().findNews("1002").nocomm = "1";
        activity.findViewById(R.id.comment_edittext_meta_comment).performClick();
        input().setText("好");
        input().onEditorAction(EditorInfo.IME_ACTION_SEND);

        BackendRule.waitFor(() -> "该文章已关闭评论".equals(ShadowToast.getTextOfLatestToast()));
        // The text stays in the box on failure, so it can be sent again.
        assertEquals("好", input().getText().toString());
    }

    @Test
    public void anEmojiTypedIsSentAsTextAndShownAsAnEmoji() {
        open();
        int rows = Rows.count(list);
        activity.findViewById(R.id.comment_edittext_meta_comment).performClick();
        // A code point above 0xFFFF; toChars yields a surrogate pair of two chars.
        String emoji = new String(Character.toChars(0x1f604));
        input().setText("好" + emoji);
        // Setting the text alone turns the emoji into one EmojiconSpan in the editable.
        assertEquals(1, emojiSpans(input().getText()));
        input().onEditorAction(EditorInfo.IME_ACTION_SEND);

        BackendRule.waitFor(() -> Rows.count(list) == rows + 1);
        // The server stores the raw character, not a span or an escape.
        assertEquals("好" + emoji, last().content);
        TextView shown = Rows.row(list, 1).findViewById(R.id.comment_xj_item_content);
        assertTrue(shown.getText().toString().startsWith("好" + emoji));
        assertEquals(1, emojiSpans(shown.getText()));
    }

    private static int emojiSpans(CharSequence text) {
        // Requires a Spanned; a plain String would throw ClassCastException.
        return ((Spanned) text).getSpans(0, text.length(), EmojiconHandler.EmojiconSpan.class).length;
    }
}
