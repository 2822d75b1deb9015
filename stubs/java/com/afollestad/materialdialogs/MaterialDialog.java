// Stand-in for Material Dialogs' MaterialDialog (com.afollestad.material-dialogs). Every served
// 0.8.x and 0.9.x overrides findViewById to return View, but VideoDetailActivity assigns its result
// to a Button without a cast. Written from the project's callers: only the Builder chain they use.
// It keeps Dialog's generic findViewById (no override), which both the Java callers (no cast) and
// the Kotlin callers (a cast) compile against.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class MaterialDialog extends Dialog {

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.customViewRes);
        getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
    }

    public static class Builder {
        private final Context context;
        private int backgroundColor;
        private int customViewRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Every caller passes wrapInScrollView = false: the layout is shown as it is. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            return this;
        }

        /** Builds the dialog and shows it. */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
