/*
 * Inflates a small loading layout into this RelativeLayout and sets a frame animation going on its
 * image. Every constructor funnels into initView, so the view is ready whether it is built in code
 * or from XML.
 */
package com.dalmeno.newsapp.Sections.Components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;

public class XJLoadingView extends RelativeLayout {
    public ImageView xj_loading_image;
    public XJLoadingView(Context context) {
        super(context);
        initView(context,null);
    }

    public XJLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public XJLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public void initView(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.xj_loading_view,this,true);
        xj_loading_image = findViewById(R.id.xj_loading_image);

        xj_loading_image.setImageResource(R.drawable.xj_loading_anim);
        // The code reads the background, not the image source set above, and casts it to
        // AnimationDrawable, so the layout must give this image a frame-animation background. The
        // branch toggles it: it starts the animation when idle and stops it when running.
        AnimationDrawable anim = (AnimationDrawable) xj_loading_image.getBackground();
        if(anim.isRunning()) {
            anim.stop();
        }else{
            anim.start();
        }
    }
}
