/*
 * Opens MainActivity on its Mine tab through MineScreens and checks what it shows when logged out
 * and when logged in, and which activity each tap starts. For the logged-in case, the user row is
 * written to the local database first. The tab shows the nickname, fetches fan and follow counts
 * from the server and writes them into that row. setUp resets DBManager's cached instance so each
 * test uses its own application's database.
 */
package com.dalmeno.newsapp.mine;

import static com.dalmeno.newsapp.mine.MineScreens.openMineTab;
import static com.dalmeno.newsapp.mine.MineScreens.startedClass;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Mine.AboutActivity;
import com.dalmeno.newsapp.Sections.Mine.MineCommentActivity;
import com.dalmeno.newsapp.Sections.Mine.MineConcernActivity;
import com.dalmeno.newsapp.Sections.Mine.MinePublishActivity;
import com.dalmeno.newsapp.Sections.Mine.SecretActivity;
import com.dalmeno.newsapp.activity.FinishPersonalInfoActivity;
import com.dalmeno.newsapp.activity.LoginActivity;
import com.dalmeno.newsapp.activity.SettingActivity;
import com.dalmeno.newsapp.dao.UserEntity;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J34: the Mine tab, logged out and logged in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Rule public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MineScreens.freshCache();
    }

    @Test
    public void loggedOutTheTabOffersLogInAndSettings() {
        View tab = openMineTab().getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_fragment_without_login_layout).getVisibility());
        // Logged out, the login prompt shows and the pager stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.personal_fragment_viewPager).getVisibility());

        tab.findViewById(R.id.personal_without_login_btn).performClick();
        // startedClass consumes the next started intent, so each check sees only what the click
        // just before it started.
        assertEquals(LoginActivity.class.getName(), startedClass());
        tab.findViewById(R.id.personal_fragment_without_login_setting).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass());
    }

    @Test
    public void loggedInTheTabShowsTheUserStoresTheCountsAndOpensEachRow() {
        // The server session and the local row must both be for user 1; the tab reads the profile
        // locally.
        backend.loginAs("13800000001");
        UserEntity me = new UserEntity();
        me.setUserId("1");
        me.setUserNickName("新闻编辑部");
        me.setUserSex("0");
        me.setUserIntro("每日要闻");
        // Counts are left unset, so the tab has to fetch them.
        DBManager.getInstance(ctx).insertUser(me);

        View tab = openMineTab().getView();
        assertEquals("新闻编辑部", ((TextView) tab.findViewById(R.id.personal_nickname)).getText().toString());
        // the row had no counts: the tab asks the server and stores fans and follows
        BackendRule.waitFor(() -> "2".equals(DBManager.getInstance(ctx).queryUser().get(0).getUserFans()));
        assertEquals("0", DBManager.getInstance(ctx).queryUser().get(0).getUserConcern());
        // and keeps what it did not ask for, which the profile page reads
        assertEquals("0", DBManager.getInstance(ctx).queryUser().get(0).getUserSex());
        assertEquals("每日要闻", DBManager.getInstance(ctx).queryUser().get(0).getUserIntro());

        // The manage entry shows the pager; laying it out again creates the rows before they are
        // clicked.
        tab.findViewById(R.id.persoanl_fragment_manage_layout).performClick();
        MineScreens.layOut(tab);
        ViewPager pages = tab.findViewById(R.id.personal_fragment_viewPager);
        // Parallel to screens: row i must start screens[i], so both arrays change together.
        int[] rows = {R.id.mine_manager_publish, R.id.mine_manager_comment, R.id.mine_manager_order,
                R.id.mine_manager_setting, R.id.mine_manager_secret, R.id.mine_manager_about};
        Class<?>[] screens = {MinePublishActivity.class, MineCommentActivity.class, MineConcernActivity.class,
                SettingActivity.class, SecretActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            pages.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), startedClass());
        }

        tab.findViewById(R.id.personal_portrait_image).performClick();
        assertEquals(FinishPersonalInfoActivity.class.getName(), startedClass());
    }
}
