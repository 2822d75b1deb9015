// Stand-in for the support library's android.support.v7.view.ContextThemeWrapper, which JiaoZi's
// JZUtils.getAppCompActivity tests with instanceof while it unwraps a context (see
// android.support.v7.app.AppCompatActivity). No context of the app is one.
package android.support.v7.view;

import android.content.Context;
import android.content.ContextWrapper;

public class ContextThemeWrapper extends ContextWrapper {

    public ContextThemeWrapper(Context base) {
        super(base);
    }
}
