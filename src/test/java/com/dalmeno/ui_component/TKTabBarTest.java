/*
 * Tests TKTabBar and TKTabBarItem as inflated from MainActivity's layout or built from attribute
 * sets, and TKNavigationBar's title and text colours. In the selection test, each click is first
 * offered to the should-select callback. A false answer leaves the current selection unchanged. A
 * true answer selects the item and reports the previous item and the new one, with null as the
 * previous item on the first selection. The tint test reads the icon's BitmapDrawable state by
 * reflection, because Robolectric's canvas leaves colour filters out.
 */
package com.dalmeno.ui_component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltefen.tkkit.TKNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TKTabBarTest {

    @Test
    public void selectionAsksFirstAndReportsLastAndCurrentItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // activity_main is set on a plain Activity, so the bar comes without MainActivity's
        // listeners and the test installs its own.
        activity.setContentView(com.dalmeno.newsapp.R.layout.activity_main);
        TKTabBar bar = activity.findViewById(com.dalmeno.newsapp.R.id.MainActivity_Tab);
        assertEquals(5, bar.tabsCount());
        TKTabBarItem home = activity.findViewById(com.dalmeno.newsapp.R.id.MainActivity_Tab_Home);
        TKTabBarItem add = activity.findViewById(com.dalmeno.newsapp.R.id.MainActivity_Tab_Add);
        TKTabBarItem topic = activity.findViewById(com.dalmeno.newsapp.R.id.MainActivity_Tab_Topic);

        final List<TKTabBarItem> asked = new ArrayList<>();
        final List<TKTabBarItem[]> selected = new ArrayList<>();
        // as MainActivity does: the Add tab opens a panel and is never selected
        bar.setOnShouldSelectItem(item -> {
            asked.add(item);
            // Returning false for the Add tab's id vetoes its selection, and every other tab is
            // allowed.
            return item.getId() != com.dalmeno.newsapp.R.id.MainActivity_Tab_Add;
        });
        bar.setOnSelectedItem((from, to) -> {
            selected.add(new TKTabBarItem[]{from, to});
            // The listener is a Kotlin function type returning Unit, so the Java lambda must
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        home.performClick();
        assertTrue(home.isSelected());
        assertEquals(1, selected.size());
        // Nothing was selected before this click, so the first report has null as its previous
        // item.
        assertNull(selected.get(0)[0]);
        assertSame(home, selected.get(0)[1]);

        add.performClick();
        // Add was offered to the callback, yet home stays selected and the report count stays at
        // one.
        assertSame(add, asked.get(asked.size() - 1));
        assertTrue(home.isSelected());
        assertFalse(add.isSelected());
        assertEquals(1, selected.size());

        topic.performClick();
        assertFalse(home.isSelected());
        assertTrue(topic.isSelected());
        // The second report runs from home to topic.
        assertSame(home, selected.get(1)[0]);
        assertSame(topic, selected.get(1)[1]);

        topic.performClick();
        assertEquals("tapping the current item again reports nothing", 2, selected.size());
        // Four asks for four clicks (home, add, topic, topic): the repeated tap on topic is still
        // offered to the callback, even though it reports no selection.
        assertEquals(4, asked.size());
    }

    @Test
    public void anOpaqueSelectedTintColoursTheSelectedIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalIcon, "@mipmap/circle_normal")
                .addAttribute(R.attr.selectedIcon, "@mipmap/circle_selected")
                .addAttribute(R.attr.selectedIconTint, "#FF0000")
                .build();
        TKTabBarItem item = new TKTabBarItem(activity, attrs);
        // Selecting the item switches its icon to selectedIcon, and that icon is the one whose
        // tint is read below.
        item.setSelected(true);
        // The tint is kept in the private mTint field of the drawable's mBitmapState, so the cast
        // below assumes the icon is a BitmapDrawable.
        Drawable icon = ((ImageView) item.findViewById(R.id.TKTabBarItem_Icon)).getDrawable();
        // the tint BitmapDrawable draws with (Robolectric's canvas leaves colour filters out)
        Object tint = ReflectionHelpers.getField(ReflectionHelpers.getField(icon, "mBitmapState"), "mTint");
        // "#FF0000" is opaque red, so this covers only an opaque selectedIconTint.
        assertEquals(Color.RED, ((ColorStateList) tint).getDefaultColor());
    }

    @Test
    public void navigationBarShowsItsTitleAndColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "话题")
                .addAttribute(R.attr.titleTextColor, "#FF0000")
                .addAttribute(R.attr.leftActionTitle, "返回")
                .addAttribute(R.attr.actionTextColor, "#00FF00")
                .build();
        // Built directly with the attribute set and no layout file, so the title, the action text
        // and the colours can come only from these attributes.
        TKNavigationBar nav = new TKNavigationBar(activity, attrs);

        TextView title = nav.findViewById(R.id.TKNavigationBar_Title);
        TextView left = nav.findViewById(R.id.TKNavigationBar_LeftAction);
        TextView right = nav.findViewById(R.id.TKNavigationBar_RightAction);
        assertEquals("话题", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals("返回", left.getText().toString());
        assertEquals(Color.GREEN, left.getCurrentTextColor());
        // The right action also takes actionTextColor even though no right action title was given,
        // so that colour applies to both action views.
        assertEquals(Color.GREEN, right.getCurrentTextColor());
    }
}
