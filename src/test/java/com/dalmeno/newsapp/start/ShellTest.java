/*
 * Covers the first-run screen with its login and visitor paths, the main activity's tab bar and
 * plus overlay, the statistics pings it sends on start, and screens built directly with no route
 * through the app. Each test reuses SplashTest's runUntil and nextScreen, which pump the main
 * looper while server replies arrive on other threads. The database manager's static instance is
 * cleared before each test, so it is rebuilt for that test's new application. Ping checks copy the
 * server's recorded statPings while holding the server's monitor and keep only those with the
 * wanted type prefix.
 */
package com.dalmeno.newsapp.start;

import static com.dalmeno.newsapp.start.SplashTest.nextScreen;
import static com.dalmeno.newsapp.start.SplashTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Discover.DiscoverFragment;
import com.dalmeno.newsapp.Sections.Home.AddNewEditActivity;
import com.dalmeno.newsapp.Sections.Home.AddNewsLinkActivity;
import com.dalmeno.newsapp.Sections.Home.AddNewsPictureActivity;
import com.dalmeno.newsapp.Sections.Home.HomeFragment;
import com.dalmeno.newsapp.Sections.Home.HorizontalSectionList;
import com.dalmeno.newsapp.Sections.Home.TestActivity;
import com.dalmeno.newsapp.Sections.Income.IncomeFragment;
import com.dalmeno.newsapp.Sections.Mine.MineFragment;
import com.dalmeno.newsapp.Sections.Mine.SecretActivity;
import com.dalmeno.newsapp.Sections.Topic.TopicFragment;
import com.dalmeno.newsapp.Sections.Video.VideoFragment;
import com.dalmeno.newsapp.activity.LoginActivity;
import com.dalmeno.newsapp.activity.MainLoginActivity;
import com.dalmeno.newsapp.activity.TestWebActivity;
import com.dalmeno.newsapp.adapter.MainAdapter;
import com.dalmeno.newsapp.bean.MainBean;
import com.dalmeno.newsapp.bean.SectionBean;
import com.dalmeno.newsapp.bean.UserInfo;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The first-run screen (J3), the main shell (J4), the statistics pings (B1), and the screens nothing reaches. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The tab and plus-overlay tests log in through this rule, and the ping test reads the
     * requests it has recorded.
     */
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Robolectric creates a new application for each test, and JUnit a new instance of this class,
     * so this always refers to the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // Nulling the static field makes the next DBManager use create a manager for this test's
        // application, rather than reusing one bound to an earlier test's context.
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
    }

    @Test
    public void firstRunScreenPlaysTheVideoAndLeadsOn() throws Exception {
        // setup runs create, start and resume, so the video view has already been told to start.
        MainLoginActivity first = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        // The expected URI is the android.resource form: the scheme, then the package name, then
        // the raw resource id as a number.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.main_login_video_bg,
                shadowOf(first.main_login_videoview).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(first.main_login_videoview).getCurrentVideoState());
        first.main_login_about.performClick();
        assertEquals(SecretActivity.class.getName(), nextScreen(first));
        first.main_login_account_btn.performClick();
        // The account button starts login for a result, so the intent is taken from the for-result
        // queue and its result is handed back further down.
        Intent toLogin = shadowOf(first).getNextStartedActivityForResult().intent;
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_edittext)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        // The login reply comes from another thread; runUntil pumps the main looper until the
        // login screen finishes itself.
        runUntil(login::isFinishing);
        // Separately built activities do not pass results to each other, so login's result code
        // and intent are delivered to the first-run screen by hand; main then starts and the
        // first-run screen finishes.
        shadowOf(first).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextScreen(first));
        assertTrue(first.isFinishing());

        // A fresh first-run screen is needed for the visitor path, because the first one is
        // already finishing.
        MainLoginActivity visitor = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        visitor.main_login_visitor_btn.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(visitor));
    }

    /**
     * Tab clicks commit fragment transactions that run later on the main looper; idling it first
     * ensures the container holds the new fragment.
     */
    private Fragment shown(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.MainActivity_FragmentLayout);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void mainShellSwitchesTabsAndThePlusOverlayOpensThePublishScreens() throws Exception {
        // Logged in, so the plus tab opens the overlay; the logged-out test below gets the login
        // screen instead.
        backend.loginAs("13800000001");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = main.findViewById(R.id.MainActivity_Tab_Home).findViewById(R.id.TKTabBarItem_Title);
        // applyDimension multiplies 10 by the scaled density; at xhdpi the density is 2 and the
        // default font scale is 1, so the label must measure 20 px, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, main.getResources().getDisplayMetrics()),
                label.getTextSize(), 0.01f);                // the bar's labels are 10sp at any density
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.MainActivity_Tab_Video).performClick();
        assertTrue(shown(main) instanceof VideoFragment);
        main.findViewById(R.id.MainActivity_Tab_Topic).performClick();
        assertTrue(shown(main) instanceof TopicFragment);
        main.findViewById(R.id.MainActivity_Tab_Mine).performClick();
        assertTrue(shown(main) instanceof MineFragment);
        // Passes once the personal-info reply has set the invite code on UserInfo, failing after
        // runUntil's 15 s.
        runUntil(() -> "NA1001".equals(UserInfo.getUserInfo().getInvite_code()));     // GetPersonalInfo

        // The plus tab only shows the overlay: the fragment and the selected tab stay on Mine, and
        // the plus tab itself is not selected.
        main.findViewById(R.id.MainActivity_Tab_Add).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_news_content_layout).getVisibility());
        assertTrue(shown(main) instanceof MineFragment);
        assertTrue(main.findViewById(R.id.MainActivity_Tab_Mine).isSelected());
        assertFalse(main.findViewById(R.id.MainActivity_Tab_Add).isSelected());
        main.findViewById(R.id.add_news_edit_layout).performClick();
        Intent text = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNewEditActivity.class.getName(), text.getComponent().getClassName());
        // The text-publishing screen is opened with flag "0" in its extras.
        assertEquals("0", text.getStringExtra("flag"));
        main.findViewById(R.id.add_news_photo_layout).performClick();
        assertEquals(AddNewsPictureActivity.class.getName(), nextScreen(main));
        main.findViewById(R.id.add_news_link_layout).performClick();
        assertEquals(AddNewsLinkActivity.class.getName(), nextScreen(main));
        // Tapping the overlay's background closes it and hides the mask behind it.
        main.findViewById(R.id.add_news_content_layout).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_mask).getVisibility());

        // Back is consumed, returning true, and starts a home-category intent instead of
        // finishing, so main stays alive in the background.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void plusLoggedOutOpensLogInAndKeepsTheTab() throws Exception {
        // No loginAs call here, so the plus tab sends the user to login and leaves Home selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.MainActivity_Tab_Add).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        assertEquals(View.GONE, main.findViewById(R.id.add_news_content_layout).getVisibility());
        assertTrue(main.findViewById(R.id.MainActivity_Tab_Home).isSelected());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    /**
     * Pings are kept in the order they were recorded, so index 0 is the first of this type; the
     * wait ends once at least index + 1 have arrived.
     */
    private String ping(final String type, final int index) throws Exception {
        runUntil(() -> pings(type).size() > index);
        return pings(type).get(index);
    }

    /**
     * The list is copied while holding the server's monitor because the server adds to statPings
     * from its own threads.
     */
    private ArrayList<String> pings(String type) {
        ArrayList<String> found = new ArrayList<String>();
        synchronized (backend.server()) {
            for (String q : backend.server().statPings) if (q.startsWith("type=" + type)) found.add(q);
        }
        return found;
    }

    @Test
    public void installAndUsagePingsSendTheTimesOfUse() throws Exception {
        // On this first start the install ping of type add is sent, and its query ends with the
        // channel and device fields.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ping("add", 0).endsWith("&channel=xunwang&device=1"));
        // The phone-state permission is not granted in this test, so main asks for it, and the
        // request is read back here.
        runUntil(() -> shadowOf(first.get()).getLastRequestedPermission() != null);     // no phone-state permission: asked
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(first.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Pausing saves this session's times under laststarttime and lastendtime in action_timer;
        // the regex requires both to be all digits.
        first.pause();
        final SharedPreferences timer = app.getSharedPreferences("action_timer", 0);
        String used = "&starttime=" + timer.getString("laststarttime", "") + "&endtime=" + timer.getString("lastendtime", "") + "&";
        assertTrue(used.matches("&starttime=\\d+&endtime=\\d+&"));

        // The next start sends the saved times as the first action ping; once sent, laststarttime
        // is emptied, which the next wait checks.
        Robolectric.buildActivity(MainActivity.class).setup();      // the next start sends the last use
        assertTrue(ping("action", 0).contains(used));
        runUntil(() -> timer.getString("laststarttime", "").isEmpty());

        // startTime and endTime hold the current session's times; with the last times already
        // sent, create alone sends these as the second action ping.
        String current = "&starttime=" + timer.getString("startTime", "") + "&endtime=" + timer.getString("endTime", "") + "&";
        Robolectric.buildActivity(MainActivity.class).create();     // sent already: the current times go
        assertTrue(ping("action", 1).contains(current));
    }

    @Test
    public void screensNothingReachesOpenWithoutError() {
        // Neither screen is asserted on; the test passes as long as setup throws nothing.
        Robolectric.buildActivity(TestActivity.class).setup();
        Robolectric.buildActivity(TestWebActivity.class).setup();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        for (Fragment f : new Fragment[]{new DiscoverFragment(), new IncomeFragment()}) {
            // commitNow attaches each fragment synchronously, so its view exists on return;
            // replace swaps out the previous fragment.
            host.getFragmentManager().beginTransaction().replace(box.getId(), f).commitNow();
            assertTrue(f.getView() != null);
        }

        MainAdapter adapter = new MainAdapter(host);
        for (int pictures : new int[]{1, 3}) {
            MainBean bean = new MainBean();
            bean.setTitle("标题" + pictures);
            bean.setTime("刚刚");
            // The two beans differ in picture count, 1 and 3, taken from a sublist of three empty
            // strings.
            bean.setPicList(new ArrayList<String>(Arrays.asList("", "", "").subList(0, pictures)));
            bean.setUserInfoBean(new MainBean.UserInfoBean());
            adapter.list.add(bean);
        }
        ListView list = new ListView(host);
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling, requesting layout, then idling again makes the ListView lay out and bind one
        // child per bean, so two children means both rows were built.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        HorizontalSectionList sections = new HorizontalSectionList(host, "nation");
        SectionBean section = new SectionBean();
        section.setName("推荐");
        // One section is passed to SetData, so exactly one child is expected after layout.
        sections.SetData(new ArrayList<Object>(Arrays.asList(section)));
        host.setContentView(sections);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, sections.getChildCount());
    }
}
