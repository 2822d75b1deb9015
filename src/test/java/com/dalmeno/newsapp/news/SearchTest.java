/*
 * Drives the search screen under Robolectric against the server that BackendRule provides, either
 * from the home feed's search field or by building the activity directly. Results are checked by
 * looking up each loaded id on the server and reading its title or type, and paging is checked by
 * scrolling to the footer. The fields a and results are set at the start of each test, before
 * search, titlesHold or the waits use them. One test builds the history adapter alone over a plain
 * ListView and reads back the "history" preferences that its delete buttons write.
 */
package com.dalmeno.newsapp.news;

import static com.dalmeno.newsapp.news.NewsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsSearchListView;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.activity.SearchActivity;
import com.dalmeno.newsapp.adapter.SearchHistoryAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** SearchActivity, as the home screen's search icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule public BackendRule backend = new BackendRule();

    Activity a;
    NewsSearchListView results;

    /**
     * Needs a to be the search screen; the reply arrives asynchronously, so callers follow this
     * with a waitFor.
     */
    void search(String keyword) {
        ((EditText) a.findViewById(R.id.search_edittext)).setText(keyword);
        click(a, R.id.search_search_btn);
    }

    /**
     * An empty result list passes this check trivially, so each caller first waits for a nonzero
     * count.
     */
    void titlesHold(String keyword) {
        for (String id : ids(results)) assertTrue(backend.server().findNews(id).title.contains(keyword));
    }

    @Test
    public void hotWordsHistoryAndPagedResults() {
        // openHome returns only once the feed's first page is loaded, so the home fragment's views
        // exist before the search field is clicked.
        openHome();
        home.getView().findViewById(R.id.main_fragment_search_edit).performClick();
        // Under Robolectric the click only records the intent; building SearchActivity from it
        // opens the screen with whatever the home screen put in that intent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        a = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        results = a.findViewById(R.id.search_list);
        ViewGroup hot = a.findViewById(R.id.search_flowlayout);
        // Hot words come from a server reply, so waitFor keeps pumping the main looper until ten
        // chips have been added.
        waitFor(() -> hot.getChildCount() == 10);           // the ten most searched
        // texts reads a chip's TextViews depth-first, so this compares both of the first chip's
        // texts, in order.
        assertEquals(java.util.Arrays.asList("1", "地铁"), texts(hot.getChildAt(0)));

        search("新");                                  // 18 titles hold it: two pages
        // The first page holds 10 of the 18 matches; scrolling to the footer below requests the
        // other 8, giving 10 + 8 = 18.
        waitFor(() -> adapter(results).getCount() == 10);
        assertEquals(View.VISIBLE, results.getVisibility());
        titlesHold("新");
        footer(results);
        waitFor(() -> adapter(results).getCount() == 18);

        // Had the earlier rows been kept, the count would be at least 18 + 5 = 23; waiting for
        // exactly 5 shows that the list was replaced.
        search("城市");                                // a new search starts from its first page
        waitFor(() -> adapter(results).getCount() == 5);
        titlesHold("城市");

        // The wait checks titles, not a count, because the number of matches for this word is
        // never asserted.
        hot.getChildAt(2).performClick();              // a hot word searches it
        waitFor(() -> adapter(results).getCount() > 0 && ids(results).stream()
                .allMatch(id -> backend.server().findNews(id).title.contains("手机")));

        ViewGroup history = a.findViewById(R.id.search_history_flowlayout);
        List<String> chips = texts(history);
        // containsAll here, followed by two chips left after one deletion, means the history held
        // exactly these three words.
        assertTrue(chips.toString(), chips.containsAll(java.util.Arrays.asList("新", "城市", "手机")));
        // The word's index in the flattened texts is used as the chip's child index, which works
        // only while each chip yields exactly one text.
        history.getChildAt(chips.indexOf("城市")).findViewById(R.id.search_history_item_del).performClick();
        assertFalse(texts(history).contains("城市"));
        assertEquals(2, history.getChildCount());
    }

    @Test
    public void aHistoryRowsDeleteClearsItsOwnEntry() {
        // A bare Activity hosts the adapter, so nothing that SearchActivity loads on start can
        // touch the preferences.
        a = Robolectric.buildActivity(Activity.class).setup().get();
        android.content.SharedPreferences sp = a.getSharedPreferences("history", Activity.MODE_PRIVATE);
        // commit writes synchronously, so the three keys are in place before any delete button is
        // clicked.
        sp.edit().putString("history0", "新").putString("history1", "城市").putString("history2", "手机").commit();
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(a);
        adapter.list.addAll(java.util.Arrays.asList("新", "城市", "手机"));
        ListView rows = new ListView(a);
        rows.setAdapter(adapter);
        a.setContentView(rows);
        // The first delete removes 城市, which shifts 手机 into the second row; laying out again
        // rebinds the children so getChildAt(1) finds it. The expected "新", "", "" shows that each
        // delete blanks its own key rather than moving the later entries up.
        for (int k = 0; k < 2; k++) {                  // 城市, then 手机 (now the second row)
            layout(rows);
            rows.getChildAt(1).findViewById(R.id.search_history_item_del).performClick();
        }
        assertEquals(java.util.Arrays.asList("新", "", ""),
                java.util.Arrays.asList(sp.getString("history0", null), sp.getString("history1", null), sp.getString("history2", null)));
    }

    @Test
    public void aSearchWithNoResultSaysSo() {
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = a.findViewById(R.id.search_list);
        // No server title contains this word, so the empty-state view, not the list, has to become
        // visible.
        search("没有这个词");
        waitFor(() -> a.findViewById(R.id.search_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoResultOpensTheVideoPage() {
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = a.findViewById(R.id.search_list);
        search("一");
        waitFor(() -> adapter(results).getCount() > 0);
        int video = 0;
        while (!backend.server().findNews(ids(results).get(video)).type.equals("2")) video++;
        String id = ids(results).get(video);
        // row scrolls the video result into view first, so its view holder exists to be clicked.
        row(results, video).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("news_id"));
        // Only the end of the URL is compared with the server's videoUrl, so any base the app puts
        // in front does not matter.
        assertTrue(opened.getStringExtra("video_url").endsWith(backend.server().findNews(id).videoUrl));
    }
}
