/*
 * Drives a TextView through a send-code countdown: start() disables it, recolours it and runs the
 * listener, then a CountDownTimer rewrites the text every second and finally restores the original
 * text, re-enables the view and recolours it. The setters chain and take effect only if called
 * before start().
 */
package com.dalmeno.newsapp.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 发送验证码按钮的倒计时：倒计时期间按钮不可点，显示剩余秒数，结束后恢复原文字。
 */
public class CountDownUtil {
    private final TextView mTextView;
    /**
     * Captured at construction, so text set on the view afterwards is replaced by this when the
     * countdown ends.
     */
    private final CharSequence mNormalText;
    private long mCountDownMillis = 60 * 1000;
    private int mEnabledColorRes = 0;
    private int mDisabledColorRes = 0;
    private View.OnClickListener mOnClickListener;

    public CountDownUtil(TextView textView) {
        mTextView = textView;
        mNormalText = textView.getText();
    }

    public CountDownUtil setCountDownMillis(long millis) {
        mCountDownMillis = millis;
        return this;
    }

    /** 两个颜色资源：可点击时、倒计时中 */
    public CountDownUtil setCountDownColor(int enabledColorRes, int disabledColorRes) {
        mEnabledColorRes = enabledColorRes;
        mDisabledColorRes = disabledColorRes;
        return this;
    }

    /** 倒计时开始时调用一次，参数是按钮本身 */
    public CountDownUtil setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public void start() {
        mTextView.setEnabled(false);
        setColor(mDisabledColorRes);
        if (mOnClickListener != null) {
            mOnClickListener.onClick(mTextView);
        }
        new CountDownTimer(mCountDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds the seconds up: 59,400 ms left shows 60, and 1,200 ms shows 2.
                mTextView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                mTextView.setText(mNormalText);
                mTextView.setEnabled(true);
                setColor(mEnabledColorRes);
            }
        }.start();
    }

    private void setColor(int colorRes) {
        // 0 means no colour resource was given, so the text colour is left as it is.
        if (colorRes != 0) {
            mTextView.setTextColor(ContextCompat.getColor(mTextView.getContext(), colorRes));
        }
    }
}
