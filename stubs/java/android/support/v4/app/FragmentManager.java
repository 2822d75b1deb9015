// Stand-in for the support library's android.support.v4.app.FragmentManager, which no registry
// serves as a jar. Glide 3.7.0 (a real dependency) names it in the signatures of its
// support-fragment path, which the app never takes (no FragmentActivity in the app).
package android.support.v4.app;

public abstract class FragmentManager {
}
