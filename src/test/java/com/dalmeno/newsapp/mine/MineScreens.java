package com.dalmeno.newsapp.mine;

import com.dalmeno.newsapp.BackendRule;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.MineFragment;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the Mine tests share: the tab as MainActivity shows it, laid-out rows, the screen started last. */
final class MineScreens {

    private MineScreens() {
    }

    /** DBManager keeps the first Context it was given; each test has a new application. */
    static void freshCache() {
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
    }

    /** MainActivity on its Mine tab. */
    static MineFragment openMineTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);   // allowed at the splash
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.MainActivity_Tab_Mine).performClick();
        main.getFragmentManager().executePendingTransactions();
        layOut(main.getWindow().getDecorView());
        return main.getMine();
    }

    static void layOut(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerArrayAdapter<?> adapter(EasyRecyclerView list) {
        return (RecyclerArrayAdapter<?>) list.getAdapter();
    }

    /** Row i of a list, laid out (once a reload still in flight has put it back). */
    static View row(EasyRecyclerView list, int i) {
        BackendRule.waitFor(() -> {
            layOut(list);
            return list.getRecyclerView().findViewHolderForAdapterPosition(i) != null;
        });
        return list.getRecyclerView().findViewHolderForAdapterPosition(i).itemView;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity the app started last. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedClass() {
        Intent i = started();
        return i == null ? null : i.getComponent().getClassName();
    }
}
