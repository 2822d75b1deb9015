// Stand-in for the support library's android.support.v7.app.ActionBar: the type JiaoZi's
// JZVideoPlayer names when it shows or hides an AppCompatActivity's bar (see AppCompatActivity).
package android.support.v7.app;

public abstract class ActionBar {

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void show();

    public abstract void hide();
}
