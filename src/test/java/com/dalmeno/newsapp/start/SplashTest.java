/*
 * Opens the app with the launcher intent through SplashActivity, answers its permission request,
 * and follows the splash ad, the version check with its update dialog, and the screen the start
 * leads to. Tests set the server's splash and version maps before launch, so the splash reads them
 * in its first requests. The DeviceEnvironment shadow places the splash's wallpaper folder under
 * external storage, where the cached ad image is checked. launch, runUntil and nextScreen are
 * static so that ShellTest reuses them. The database and download managers' static instances are
 * cleared before each test.
 */
package com.dalmeno.newsapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.activity.MainLoginActivity;
import com.dalmeno.newsapp.activity.SplashActivity;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;

import dalmeno.download.newdownload.TKDownloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The launch (J1) and the version check and update (J2), from the launcher, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEnvironment.class)
public class SplashTest {

    /**
     * Each test gets its own server through this rule, so changes to the splash or version maps
     * stay within that test.
     */
    @Rule public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSingletons() {
        // both keep the first Context they were given; each test has a new application
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TKDownloadManager.class, "_Instance", null);
    }

    /** Opens the app as the launcher does and answers its permission request as a user would. */
    static SplashActivity launch(Application app, boolean allow) {
        // getLaunchIntentForPackage gives the same main, launcher-category intent the home screen
        // uses.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // This is null when the splash asked for nothing, in which case no answer is sent.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            // Permissions are granted before the callback, so checks made inside it see the same
            // state the answer reports.
            if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Requesting permissions also queues an intent for the system's screen; taking it off
            // keeps later reads down to the app's own screens.
            shadowOf(splash).getNextStartedActivity();     // the system's permission screen
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        return splash;
    }

    /** Runs the main looper, its clock included, until the condition holds (replies come from other threads). */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall-clock time; each round advances the looper's clock by 100 ms,
        // so posted delays such as countdowns fire, and sleeps 10 ms for other threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next of the app's own screens started (skipping the system's, such as the installer). */
    static String nextScreen(final Activity from) throws Exception {
        runUntil(() -> {
            // Peeking leaves an intent that names a class in place for the final get, while
            // intents without a component, such as a browser or installer view, are dropped as
            // they are seen.
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchShowsTheAdWithSkipRestoresTheUserAndGoesToTheFirstRunScreenThenToMain() throws Exception {
        // A token the server issued is stored under user_info, so the splash starts as a returning
        // user.
        String token = backend.server().issueToken("13800000001");
        app.getSharedPreferences("user_info", 0).edit().putString("token", token).commit();

        final SplashActivity splash = launch(app, true);
        // The skip layout appears once the ad is showing, and its countdown reads 3 at that
        // moment.
        runUntil(() -> splash.splash_go_layout.getVisibility() == View.VISIBLE);
        assertEquals("3", splash.splash_count_text.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());                // the same version: no update offered
        splash.splash_go_layout.performClick();                    // skip
        // This first launch leads to the first-run screen; the second launch below leads to main.
        assertEquals(MainLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Both fresh lists are loaded during the splash; the news list must hold 20 items.
        runUntil(() -> DataHub.Instance().getNewsFreshList() != null && DataHub.Instance().getVideosFreshList() != null);
        assertEquals(20, DataHub.Instance().getNewsFreshList().size());
        // The stored token is used to restore the user, whose nickname comes from the server's
        // reply.
        runUntil(() -> "新闻编辑部".equals(UserInfo.getUserInfo().getNickname()));
        assertEquals(token, DataHub.Instance().getToken());

        // Waits until the ad image has been saved, and is not empty, in the wallpaper folder that
        // DeviceEnvironment places under external storage.
        runUntil(() -> new File(Environment.getExternalStoragePublicDirectory("/com.dalmeno.news/wallpaper/"), "splash.jpg").length() > 0);
        // Changing the image after one is cached: the next launch must store the new URL in
        // ad_image as the base URL plus "/img/new.png".
        backend.server().splash.put("image", "/img/new.png");      // a new ad while the old one is cached
        assertEquals(MainActivity.class.getName(), nextScreen(launch(app, true)));
        assertEquals(backend.server().getBaseUrl() + "/img/new.png", app.getSharedPreferences("ad_image", 0).getString("imageUrl", ""));
    }

    @Test
    public void theAdOpensWhenTappedAndIsLeftOutWhenClosed() throws Exception {
        final SplashActivity splash = launch(app, true);
        runUntil(() -> splash.splash_go_layout.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.splash).performClick();
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // The ad's URL is passed on as the base URL plus "/page/ad".
        assertEquals(backend.server().getBaseUrl() + "/page/ad", ad.getStringExtra("ad_url"));

        // With the close field set to "1", the second launch never shows the skip layout and goes
        // on to main.
        backend.server().splash.put("close", "1");
        SplashActivity closed = launch(app, true);
        assertEquals(MainActivity.class.getName(), nextScreen(closed));
        assertEquals(View.GONE, closed.splash_go_layout.getVisibility());
    }

    @Test
    public void anAdOpenedInTheBrowserLeavesTheSplashBehind() throws Exception {
        // With location_type "1", tapping the ad starts a view intent instead of AdActivity; 5 s
        // of looper time afterwards starts no further screen.
        backend.server().splash.put("location_type", "1");
        final SplashActivity splash = launch(app, true);
        runUntil(() -> splash.splash_go_layout.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.splash).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsShowTheTipAndGoNoFurther() throws Exception {
        // Denying the permissions must show the alert, and 10 s of looper time afterwards must
        // start nothing.
        SplashActivity splash = launch(app, false);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOffersTheUpdateThatDownloadsAndInstalls() throws Exception {
        // Version 1.1 is offered as an update; the HTML content is shown without its tags, and
        // trim removes surrounding whitespace.
        backend.server().version.put("number", "1.1");
        backend.server().version.put("content", "<p>新功能</p>");
        SplashActivity splash = launch(app, true);
        final Dialog dialog = waitForDialog();
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.version_update_notice)).getText().toString().trim());
        assertEquals("暂不更新", ((Button) dialog.findViewById(R.id.version_exit_btn)).getText().toString());

        // Robolectric leaves a dialog's window hidden; on a device it becomes visible, and the button
        // then listens to the download manager
        ReflectionHelpers.callInstanceMethod(dialog.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Idling delivers the visibility change before the download button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.custom_update_download_layout).performClick();
        // The install intent is read from the application's queue rather than the splash's.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("安装", ((TextView) dialog.findViewById(R.id.custom_update_loading_text)).getText().toString());
        // Task id "0" is the download started here; its file must hold 256 × 1024 = 262144 bytes.
        File apk = new File(TKDownloadManager.Instance().getTaskById("0").getSavePath());
        assertEquals(256 * 1024, apk.length());

        // The optional update's second button reads 暂不更新, and pressing it lets the start go on to
        // the first-run screen.
        dialog.findViewById(R.id.version_exit_btn).performClick();    // not now: the app goes on
        assertEquals(MainLoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void aVersionThatIsNotAllNumbersLetsTheStartGoOn() throws Exception {
        // A version number containing letters, such as "1.1-beta", must not stop the start from
        // reaching the first-run screen.
        backend.server().version.put("number", "1.1-beta");
        assertEquals(MainLoginActivity.class.getName(), nextScreen(launch(app, true)));
    }

    @Test
    public void aForcedUpdateOffersOnlyExit() throws Exception {
        // With is_update "1", the dialog offers only 退出, cannot be cancelled, is still showing
        // after 10 s of looper time, and nothing has been started.
        backend.server().version.put("number", "2.0");
        backend.server().version.put("is_update", "1");
        SplashActivity splash = launch(app, true);
        Dialog dialog = waitForDialog();
        assertEquals("退出", ((Button) dialog.findViewById(R.id.version_exit_btn)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Dialog waitForDialog() throws Exception {
        // The version reply arrives from another thread, so this waits until a dialog has been
        // shown.
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }
}
