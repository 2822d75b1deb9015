/*
 * Exercises the text and link editors that publish into topics against the rule's server, with
 * each test logged in first. openEditor builds AddNewEditActivity with the four extras the chooser
 * passes. choose clicks a label and picks a row from the AlertDialog it opens, and lastPost reads
 * the newest stored post. Where a topic or channel must be picked, the test first polls by opening
 * and dismissing the dialog until its list has rows. Each test then publishes and checks either a
 * refusal toast with an unchanged post count, or the stored post's fields. The link tests go
 * through AddNewsLinkActivity, which fetches a page title and starts the editor with flag "1".
 */
package com.dalmeno.newsapp.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.AddNewEditActivity;
import com.dalmeno.newsapp.Sections.Home.AddNewsLinkActivity;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.Sections.Home.TalkDetailListView;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** AddNewEditActivity as AddNewsActivity starts it for a text post into a topic. */
    private AddNewEditActivity openEditor(String flag, String title, String url, String talkId) {
        // Empty strings are passed instead of leaving extras out; talk_id "" opens the editor with
        // no topic chosen, as the refusal test relies on.
        Intent intent = new Intent().putExtra("flag", flag).putExtra("url", url).putExtra("title", title).putExtra("talk_id", talkId);
        return Robolectric.buildActivity(AddNewEditActivity.class, intent).setup().get();
    }

    /**
     * Takes the most recent AlertDialog, so it relies on the click having opened a new one. The
     * dialog's list must already hold the row at index, which is why callers wait for loaded lists
     * first.
     */
    private static void choose(TextView chooser, int index) {
        chooser.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    /**
     * Throws IndexOutOfBoundsException if the server holds no posts.
     */
    private NewsServer.News lastPost() {
        return backend.server().news.get(backend.server().news.size() - 1);
    }

    @Test
    public void textPostGoesToTheChosenChannelAndTopic() {
        backend.loginAs("13800000001");
        final AddNewEditActivity editor = openEditor("0", "", "", "3");
        final TextView talk = editor.findViewById(R.id.add_news_edit_talk_text);
        // the topic the editor was opened with shows once the topic list arrives
        BackendRule.waitFor(() -> !talk.getText().toString().equals("#话题#"));
        // Only probes whether the channel list has rows; the probe dialog is dismissed each time,
        // and the real pick is made afterwards with choose.
        BackendRule.waitFor(() -> {
            editor.findViewById(R.id.add_news_edit_channel_text).performClick();
            boolean loaded = ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > 0;
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            return loaded;
        });
        choose(editor.findViewById(R.id.add_news_edit_channel_text), 0);
        ((EditText) editor.findViewById(R.id.add_news_edit_publish_edittext)).setText("  今天的城市新鲜事  ");
        // Counted right before publishing, so the check for one more post isolates this publish.
        int before = backend.server().news.size();

        editor.findViewById(R.id.add_news_edit_publish).performClick();
        BackendRule.waitFor(editor::isFinishing);

        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, backend.server().news.size());
        NewsServer.News post = lastPost();
        assertEquals("3", post.talkId);
        // The server records the post under user id "1" for this login.
        assertEquals("1", post.userId);
        assertEquals("今天的城市新鲜事", post.summary);

        // it shows in its topic's posts
        TalkDetailActivity page = Robolectric.buildActivity(TalkDetailActivity.class, new Intent().putExtra("talk_id", "3")).setup().get();
        final RecyclerArrayAdapter<?> posts = (RecyclerArrayAdapter<?>) ((TalkDetailListView) page.findViewById(R.id.talk_detail_listview)).getAdapter();
        BackendRule.waitFor(() -> posts.getCount() > 1);
        assertEquals(post.id, ((NewsModel) ((TKViewModel) posts.getItem(1)).getData()).id);
    }

    @Test
    public void publishingWithoutTopicOrChannelIsRefused() {
        backend.loginAs("13800000001");
        // Neither topic nor channel is set. The topic check answers first, and only after a topic
        // is picked does the channel check give its own toast.
        final AddNewEditActivity editor = openEditor("0", "", "", "");
        ((EditText) editor.findViewById(R.id.add_news_edit_publish_edittext)).setText("没有话题的帖子");
        int before = backend.server().news.size();

        editor.findViewById(R.id.add_news_edit_publish).performClick();
        assertEquals("请选择一个话题！", ShadowToast.getTextOfLatestToast());

        final TextView talk = editor.findViewById(R.id.add_news_edit_talk_text);
        BackendRule.waitFor(() -> {
            talk.performClick();
            boolean loaded = ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > 0;
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            return loaded;
        });
        // Row 1 of the topic dialog; any row would do, since the channel is still missing.
        choose(talk, 1);
        editor.findViewById(R.id.add_news_edit_publish).performClick();
        assertEquals("请选择一个频道！", ShadowToast.getTextOfLatestToast());

        // Drains the main looper so anything the refused clicks posted has run before asserting no
        // finish, no new post and an enabled button.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertEquals(before, backend.server().news.size());
        assertTrue(editor.findViewById(R.id.add_news_edit_publish).isEnabled());
    }

    @Test
    public void linkPostTakesThePageTitle() {
        backend.loginAs("13800000001");
        // The server's article page for its first stored post, whose title the link activity must
        // fetch.
        String url = backend.server().getBaseUrl() + "/article/" + backend.server().news.get(0).id;
        AddNewsLinkActivity link = Robolectric.buildActivity(AddNewsLinkActivity.class,
                new Intent().putExtra("talk_id", "")).setup().get();
        ((EditText) link.findViewById(R.id.add_news_link_publish_edittext)).setText(url);
        link.findViewById(R.id.add_news_link_getTitle).performClick();
        // The link activity finishes after fetching the title and starting the editor.
        BackendRule.waitFor(link::isFinishing);

        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(AddNewEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("flag"));
        String title = next.getStringExtra("title");
        assertEquals(backend.server().news.get(0).title, title);

        final AddNewEditActivity editor = Robolectric.buildActivity(AddNewEditActivity.class, next).setup().get();
        // The fetched title pre-fills the text box, and publishing it unchanged must succeed.
        assertEquals(title, ((EditText) editor.findViewById(R.id.add_news_edit_publish_edittext)).getText().toString());
        editor.findViewById(R.id.add_news_edit_publish).performClick();
        BackendRule.waitFor(editor::isFinishing);

        assertEquals("上传链接成功！", ShadowToast.getTextOfLatestToast());
        NewsServer.News post = lastPost();
        // The post keeps the exact URL typed and the fetched title.
        assertEquals(url, post.fromUrl);
        assertEquals(title, post.title);
    }

    @Test
    public void linkWithoutPageTitleNeedsALongTypedTitle() {
        backend.loginAs("13800000001");
        // A path the server has no page for, so no title can be fetched and the editor receives an
        // empty one.
        String url = backend.server().getBaseUrl() + "/no-such-page";
        AddNewsLinkActivity link = Robolectric.buildActivity(AddNewsLinkActivity.class,
                new Intent().putExtra("talk_id", "")).setup().get();
        ((EditText) link.findViewById(R.id.add_news_link_publish_edittext)).setText(url);
        link.findViewById(R.id.add_news_link_getTitle).performClick();
        BackendRule.waitFor(link::isFinishing);
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals("", next.getStringExtra("title"));

        final AddNewEditActivity editor = Robolectric.buildActivity(AddNewEditActivity.class, next).setup().get();
        EditText text = editor.findViewById(R.id.add_news_edit_publish_edittext);
        int before = backend.server().news.size();
        // Five characters, under the ten the toast asks for; the twelve-character title below
        // passes.
        text.setText("太短的标题");
        editor.findViewById(R.id.add_news_edit_publish).performClick();
        // The expected toast text begins with a space, and the refusal adds no post.
        assertEquals(" 请输入标题，字数不小于10", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.server().news.size());

        text.setText("一个足够长的手写链接标题");
        editor.findViewById(R.id.add_news_edit_publish).performClick();
        BackendRule.waitFor(editor::isFinishing);
        assertEquals("一个足够长的手写链接标题", lastPost().title);
        assertEquals(url, lastPost().fromUrl);
    }

    @Test
    public void aLinkFromATopicsChooserPostsIntoThatTopic() {
        backend.loginAs("13800000001");
        AddNewsLinkActivity link = Robolectric.buildActivity(AddNewsLinkActivity.class,
                new Intent().putExtra("talk_id", "2")).setup().get();
        ((EditText) link.findViewById(R.id.add_news_link_publish_edittext)).setText(backend.server().getBaseUrl() + "/article/1001");
        link.findViewById(R.id.add_news_link_getTitle).performClick();
        BackendRule.waitFor(link::isFinishing);
        // The talk_id the link screen was opened with is passed on unchanged, so a link started
        // from a topic's chooser lands in that topic.
        assertEquals("2", shadowOf(link).getNextStartedActivity().getStringExtra("talk_id"));
    }
}
