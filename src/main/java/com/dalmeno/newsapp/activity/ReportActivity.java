/*
 * Report screen for a news item. It has four toggleable reason rows, each tracked by a 0/1 slot in
 * flag and drawn as a plain or filled circle, plus a free-text box. Submit joins the selected
 * category labels, in fixed order, with any non-blank text and sends them through DataHub.Reoprt
 * together with the news_id taken from the launching intent. On success it shows a toast and
 * closes.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends Activity implements View.OnClickListener{

    private ImageView report_back;
    private RelativeLayout report_ad_select_layout;
    private RelativeLayout report_sex_select_layout;
    private RelativeLayout report_poli_select_layout;
    private RelativeLayout report_other_select_layout;
    private ImageView report_ad_select_icon;
    private ImageView report_sex_select_icon;
    private ImageView report_poli_select_icon;
    private ImageView report_other_select_icon;
    private EditText report_edittext;
    private Button report_submit;

    private Context mContext;
    private Activity mActivity;

    /**
     * Selection state per reason row, 1 meaning selected: index 0 is ads, 1 is sexual content, 2
     * is political, 3 is other.
     */
    private int[] flag = {0,0,0,0};

    public String news_id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        mContext = this;
        mActivity = this;
        // getStringExtra returns null when the launching intent has no "news_id" extra, which
        // replaces the "" default.
        news_id = getIntent().getStringExtra("news_id");
        initView();
    }

    private void initView(){
        report_back = (ImageView) findViewById(R.id.report_back);
        report_ad_select_layout = (RelativeLayout) findViewById(R.id.report_ad_select_layout);
        report_sex_select_layout = (RelativeLayout) findViewById(R.id.report_sex_select_layout);
        report_poli_select_layout = (RelativeLayout) findViewById(R.id.report_poli_select_layout);
        report_other_select_layout = (RelativeLayout) findViewById(R.id.report_other_select_layout);
        report_ad_select_icon = (ImageView) findViewById(R.id.report_ad_select_icon);
        report_sex_select_icon = (ImageView) findViewById(R.id.report_sex_select_icon);
        report_poli_select_icon = (ImageView) findViewById(R.id.report_poli_select_icon);
        report_other_select_icon = (ImageView) findViewById(R.id.report_other_select_icon);
        report_edittext = (EditText) findViewById(R.id.report_edittext);
        report_submit = (Button) findViewById(R.id.report_submit);

        report_back.setOnClickListener(this);
        report_ad_select_layout.setOnClickListener(this);
        report_sex_select_layout.setOnClickListener(this);
        report_poli_select_layout.setOnClickListener(this);
        report_other_select_layout.setOnClickListener(this);
        report_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.report_back:{
                mActivity.finish();
                break;
            }
            case R.id.report_ad_select_layout:{
                // Each row first toggles its slot and then redraws its icon from the new value, so
                // the icon always shows the current state.
                setFlag(0);
                if (flag[0] == 0){
                    report_ad_select_icon.setImageResource(R.mipmap.circle_icon);
                }else {
                    report_ad_select_icon.setImageResource(R.mipmap.circle_clicked_icon);
                }
                break;
            }
            case R.id.report_sex_select_layout:{
                setFlag(1);
                if (flag[1] == 0){
                    report_sex_select_icon.setImageResource(R.mipmap.circle_icon);
                }else {
                    report_sex_select_icon.setImageResource(R.mipmap.circle_clicked_icon);
                }
                break;
            }
            case R.id.report_poli_select_layout:{
                setFlag(2);
                if (flag[2] == 0){
                    report_poli_select_icon.setImageResource(R.mipmap.circle_icon);
                }else {
                    report_poli_select_icon.setImageResource(R.mipmap.circle_clicked_icon);
                }
                break;
            }
            case R.id.report_other_select_layout:{
                setFlag(3);
                if (flag[3] == 0){
                    report_other_select_icon.setImageResource(R.mipmap.circle_icon);
                }else {
                    report_other_select_icon.setImageResource(R.mipmap.circle_clicked_icon);
                }
                break;
            }
            case R.id.report_submit:{
                submitReport();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Flips only the slot at index and leaves the rest alone: {0,0,0,0} with index 2 gives
     * {0,0,1,0}, and calling it again restores {0,0,0,0}. Several rows can therefore be selected
     * at once.
     */
    private void setFlag(int index){
        for (int i = 0; i < flag.length; i++) {
            if (i == index){
                if (flag[i] == 0){
                    flag[i] = 1;
                }else {
                    flag[i] = 0;
                }
            }
        }
    }

    private void submitReport(){
        // Labels are appended in slot order, each followed by a space. With slots 0 and 3 set and
        // the text "spam link", the result is the ads label, the other label, then "spam link".
        String reason = "";
        if (flag[0] == 1){
            reason = reason + "广告，垃圾消息 ";
        }if (flag[1] == 1){
            reason = reason + "淫秽色情 ";
        }if (flag[2] == 1){
            reason = reason + "政治敏感话题 ";
        }if (flag[3] == 1){
            reason = reason + "其他 ";
        }
        // Trimming is used only to detect blank input; non-blank text is appended untrimmed.
        if (report_edittext.getText().toString().trim().length() != 0){
            reason = reason + report_edittext.getText().toString();
        }

        // The request is sent even when no row is selected and the text is blank, in which case
        // reason is "".
        DataHub.Instance().Reoprt(mContext, news_id, reason, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                Toast.makeText(mContext,"举报成功!",Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }

            @Override
            public void onFailed(String errorMessage) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below to give the analytics library this screen's
        // visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
