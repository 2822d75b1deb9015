/*
 * A popup that shows a version update prompt with a title, HTML release notes, an exit button and
 * a download button. Callers build it with an Activity, set content, is_update and downloadUrl
 * through the setters or public fields, call initData to bind text and click handlers, and then
 * call showPopWindow to place it. An is_update of "1" makes the exit button end the process; any
 * other value lets the user dismiss the popup and notifies the cancelUpdateListener.
 * backgroundAlpha changes the opacity of the host Activity's window.
 */
package com.dalmeno.newsapp.custom;

import android.app.Activity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmeno.newsapp.R;

/**
 * 版本检测界面
 */
public class UpdatePopuwindow extends PopupWindow {
    public Activity mContext;
    private View contentView;

    //控件
    public TextView version_update_title;//版本控件
    public TextView version_update_notice;//版本更新返回
    public Button version_exit_btn;//退出
    public CustomUpdateBtn version_download_btn;//下载

    public String content = ""; //更新内容
    /**
     * Compared with the string "1"; any other value, including the default "0", means the update
     * is optional.
     */
    public String is_update = "0"; //强制更新
    public String downloadUrl = ""; //更新连接
    public String version = "";//更新版本号

    public UpdatePopuwindow(Activity mContext) {
        // Kept as an Activity because backgroundAlpha and showPopWindow need its window and window
        // manager.
        this.mContext = mContext;
        // The update layout is the popup's content; showPopWindow shows it.
        contentView = LayoutInflater.from(this.mContext).inflate(R.layout.version_check_layout, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        version_update_title = (TextView) contentView.findViewById(R.id.version_update_title);
        version_update_notice = (TextView) contentView.findViewById(R.id.version_update_notice);
        version_exit_btn = (Button) contentView.findViewById(R.id.version_exit_btn);
        version_download_btn = (CustomUpdateBtn) contentView.findViewById(R.id.version_download_btn);
    }

    /**
     * The setters should run first so the text reflects the server data.
     */
    public void initData() {
        // When is_update is "1", the title keeps whatever the layout sets; only the optional case
        // replaces it.
        if (is_update.equals("1")) {
            version_exit_btn.setText("退出");
        } else {
            version_exit_btn.setText("暂不更新");
            version_update_title.setText("当前有版本更新，快来体验最新版。");
        }
        // Html.fromHtml renders markup in content, so the release notes can carry tags such as
        // line breaks.
        version_update_notice.setText(Html.fromHtml(content));
        version_exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_update.equals("1")) {
                    // System.exit ends the whole process, so there is no path back into the app
                    // from this branch.
                    System.exit(0);
                } else {
                    dismiss();
                    // Called without a null check, so setListener must run before the user can
                    // take this optional branch.
                    listener.cancelUpdate();
                }
            }
        });

        // Reads downloadUrl when initData runs, so setDownloadUrl has to be called before it.
        version_download_btn.InitData("0", "maoweicao", "", downloadUrl);
        version_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public void initDialog() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }



    /*设置添加屏幕的背景透明度*/
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        // Window alpha runs from 0 to 1 and sets the opacity of the whole Activity window; 0.5f
        // makes it half transparent and 1f restores it.
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 显示popupWindow
     */

    public void showPopWindow(View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Offsets the popup from the anchor by one twelfth of the screen width and five
        // twenty-fourths of its height; on a 1080x1920 screen that is 90 px right and 400 px down.
        showAsDropDown(view, width / 12, 5 * height / 24);
    }

    public void setListener(cancelUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Called only on the optional-update cancel path; the forced path exits without calling it.
     */
    public interface cancelUpdateListener {
        void cancelUpdate();
    }

    public cancelUpdateListener listener;
}
