// Stand-in for the support library's android.support.v4.app.FragmentActivity, which no registry
// serves as a jar. Glide 3.7.0 (a real dependency) names it: javac needs it to choose among
// Glide.with(...) overloads, and RequestManagerRetriever.get(Context) tests
// "context instanceof FragmentActivity" at run time. No class of the app extends it, so Glide
// always takes its android.app path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
