package com.dalmeno.newsapp.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.Sections.Home.HomeFragment;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the news tests do on the screens: wait, lay out, pull, reach the footer, read rows. */
final class NewsScreens {

    private NewsScreens() {
    }

    /** Lets the main looper run (frames and server replies) until the condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Measures and lays the view out at a phone's size, so a list binds its visible rows. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static RecyclerArrayAdapter<?> adapter(EasyRecyclerView list) {
        return (RecyclerArrayAdapter<?>) list.getAdapter();
    }

    /** A pull on the list, as the swipe gesture reports it. */
    static void pull(EasyRecyclerView list) throws Exception {
        SwipeRefreshLayout swipe = find(list, SwipeRefreshLayout.class);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Scrolls to the end, so the footer row shows (and asks for more when it is the loading row). */
    static View footer(EasyRecyclerView list) {
        RecyclerView rv = list.getRecyclerView();
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        layout(list);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(last);
        return h == null ? null : h.itemView;
    }

    /** The row at this position, scrolled into view. */
    static View row(EasyRecyclerView list, int position) {
        RecyclerView rv = list.getRecyclerView();
        rv.scrollToPosition(position);
        layout(list);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown in the view, in order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    static HomeFragment home;

    /** MainActivity on its Home tab; the feed once its first page is there. */
    static NewsListView openHome() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);   // allowed at the splash
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.getFragmentManager().executePendingTransactions();
        home = a.getHome();
        layout(a.getWindow().getDecorView());
        NewsListView list = find(home.getView(), NewsListView.class);
        waitFor(() -> adapter(list).getCount() > 0);
        return list;
    }

    static List<String> ids(EasyRecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object vm : adapter(list).getAllData()) ids.add(((NewsModel) ((TKViewModel) vm).getData()).id);
        return ids;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
