package com.dalmeno.newsapp.Sections.Video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.StartVideoListener;

/**
 * The JiaoZi standard player whose start taps (the start button, and the thumbnail before the
 * first play) go to a StartVideoListener instead of the player's own start rules.
 */
public class VideoPlayerStandard extends JZVideoPlayerStandard {

    private StartVideoListener startVideoListener = null;

    public VideoPlayerStandard(Context context) {
        super(context);
    }

    public VideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartVideoListener(StartVideoListener listener) {
        startVideoListener = listener;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (startVideoListener != null && (i == cn.jzvd.R.id.start
                || (i == cn.jzvd.R.id.thumb && currentState == CURRENT_STATE_NORMAL))) {
            startVideoListener.startVideo();
            return;
        }
        super.onClick(v);
    }
}
