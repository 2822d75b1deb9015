// Stand-in for the support library's android.support.v4.app.Fragment, which no registry serves
// as a jar. Glide 3.7.0 (a real dependency) names it in its Glide.with(Fragment) overload, which
// javac must resolve. No class of the app extends it.
package android.support.v4.app;

public class Fragment {
}
