/*
 * Drives a full cold start of the app and reports what the home screen shows. A SplashActivity is
 * built from the launcher intent, and any permission it requests is granted and fed back through
 * onRequestPermissionsResult. Each following screen comes from the shadow's started-activity queue
 * via next(), which pumps the main looper through runUntil until one appears. If the first-run
 * login screen comes up, its visitor button is clicked. MainActivity is then polled until
 * collectTitles finds feed rows, the tab texts and titles are printed, and the decor view is drawn
 * into a PNG. The test fails only if no title was found.
 */
package com.dalmeno.newsapp.start;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.MainActivity;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.MainLoginActivity;
import com.dalmeno.newsapp.activity.SplashActivity;
import com.dalmeno.ui_component.TKTabBar;
import com.dalmeno.ui_component.TKTabBarItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app as a user would, under Robolectric: `mvn -q test -Dtest=StartApp`. The backend stand-in
 * runs in-process (BackendRule); SplashActivity opens as the launcher opens it, the permissions are
 * allowed, the splash runs its course (through the first-run screen, as a visitor) into MainActivity;
 * then what the screen shows is printed and saved as target/start-screen.png. Its name keeps it out
 * of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceEnvironment.class)
public class StartApp {

    /**
     * A fresh rule for each test; its base URL is printed first so the output shows which address
     * it serves on.
     */
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Robolectric's application, used both to look up the launcher intent and to grant permissions
     * on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        say("backend stand-in: " + backend.server().getBaseUrl());
        // Building SplashActivity from the launch intent gives it the same action and categories a
        // real launcher start would carry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Null when the splash requested no permission during setup, in which case the grant step
        // is skipped entirely.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            say("splash asks for " + Arrays.toString(asked.requestedPermissions) + ": allowed");
            // Grants at the application level, so later permission checks made by the app see
            // these permissions as held.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // Pops any activity already queued before the result, so that next() below returns the
            // activity the splash starts after the permission callback.
            shadowOf(splash).getNextStartedActivity();
            // One PERMISSION_GRANTED per requested permission, matching the array length the
            // callback expects; for example, two requested permissions give {GRANTED, GRANTED}.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Called directly because Robolectric shows no permission dialog; this is the callback
            // a user's allowing would produce.
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // Waits up to 30 seconds of polling until the splash starts its next screen.
        Intent next = next(splash);
        // Only the first-run case passes through MainLoginActivity; otherwise the splash's intent
        // is used for MainActivity as it is.
        if (next.getComponent().getClassName().equals(MainLoginActivity.class.getName())) {
            MainLoginActivity first = Robolectric.buildActivity(MainLoginActivity.class, next).setup().get();
            say("first-run screen: tapping \"" + first.main_login_visitor_btn.getText() + "\"");
            // The visitor button goes on without a login, and the screen it starts is awaited the
            // same way as the splash's.
            first.main_login_visitor_btn.performClick();
            next = next(first);
        }
        // Built from the intent the previous screen started, so any extras it set reach
        // MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        say("MainActivity");
        final List<String> titles = new ArrayList<String>();
        // The list is cleared and rebuilt on every poll, because rows can be laid out, recycled or
        // rebound between polls.
        runUntil(() -> {
            titles.clear();
            collectTitles(main.findViewById(R.id.MainActivity_FragmentLayout), titles);
            return !titles.isEmpty();
        });
        // Two more seconds of pumping after the first titles, then one final read, so the printed
        // titles match the settled screen.
        long settle = System.currentTimeMillis() + 2000;            // the pictures come in meanwhile
        runUntil(() -> System.currentTimeMillis() > settle);
        titles.clear();
        collectTitles(main.findViewById(R.id.MainActivity_FragmentLayout), titles);

        TKTabBar tabs = main.findViewById(R.id.MainActivity_Tab);
        StringBuilder bar = new StringBuilder("tabs:");
        // Each child is cast to TKTabBarItem; the selected tab is printed in brackets, as in
        // "tabs:  [A]  B  C".
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TKTabBarItem item = (TKTabBarItem) tabs.getChildAt(i);
            List<String> words = new ArrayList<String>();
            collectTexts(item, words);
            bar.append(item.isSelected() ? "  [" + String.join(" ", words) + "]" : "  " + String.join(" ", words));
        }
        say(bar.toString());
        say("home feed:");
        for (String t : titles) say("  " + t);

        View decor = main.getWindow().getDecorView();
        // Sized to the laid-out decor view; the configured w360dp-h640dp at xhdpi (2x) corresponds
        // to a 720x1280 pixel screen.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // Relative path, resolved against the working directory; the target directory must already
        // exist or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        say("screen saved: " + png.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        // The only assertion: the run passes when at least one feed title was seen, whatever the
        // tabs or the screenshot show.
        assertFalse(titles.isEmpty());
    }

    /**
     * The prefix lets the report lines be picked out of the rest of the test output.
     */
    private static void say(String s) {
        System.out.println("[start] " + s);
    }

    /**
     * Peek leaves the queue untouched while waiting; get then removes the intent, so a later call
     * sees the following start.
     */
    private static Intent next(Activity from) throws Exception {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Checks the condition before pumping, so an already true condition returns at once. Each
     * round advances the paused main looper by 100 ms and sleeps 10 ms of real time, giving
     * background threads time to post results. After 30 seconds of wall-clock time it throws
     * AssertionError, failing the test.
     */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The titles of the feed rows on screen: the shown list's rows, each its title view's text. */
    private static void collectTitles(View v, List<String> titles) {
        // A visible RecyclerView's direct children are only the rows currently laid out, not the
        // whole adapter. A hidden one falls through to the ViewGroup branch and is walked like any
        // other group.
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = findTitle(list.getChildAt(i));
                // Rows without a titled view are skipped, as are hidden or empty titles, so a
                // header row with no title adds nothing.
                if (title != null && title.isShown() && title.getText().length() > 0) titles.add(title.getText().toString());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTitles(((ViewGroup) v).getChildAt(i), titles);
        }
    }

    /**
     * Depth-first, and the first match wins: a TextView whose resource entry name ends in "title"
     * in any case, such as item_title or newsTitle. Views without an id are never matched.
     */
    private static TextView findTitle(View v) {
        if (v instanceof TextView && v.getId() != View.NO_ID
                && v.getResources().getResourceEntryName(v.getId()).toLowerCase().endsWith("title")) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findTitle(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Every non-empty TextView in the subtree, in depth-first order with a parent before its
     * children.
     */
    private static void collectTexts(View v, List<String> words) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) words.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), words);
        }
    }
}
