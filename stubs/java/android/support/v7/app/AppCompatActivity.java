// Stand-in for the support library's android.support.v7.app.AppCompatActivity, which no registry
// serves as a jar. The JiaoZi player 6.2.12 (a real dependency, built against support-v7) names it:
// JZUtils.getAppCompActivity tests "context instanceof AppCompatActivity" whenever a player leaves
// full screen or completes, which happens each time a second video starts. No class of the app
// extends it (the app's activities are androidx or android.app), so the test is always false.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {

    public ActionBar getSupportActionBar() {
        return null;
    }
}
