/*
 * Shows seven indicator images and marks the one at the current index as selected. Every
 * constructor inflates the layout, collects the seven image ids in order, then registers the view
 * with KeyBoardEventBus; detaching from the window unregisters it. Callers move the selection with
 * setIndex, which redraws all seven images.
 */
package com.dalmeno.newsapp.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.norvino.keyboardlib.core.KeyBoardEventBus;

/**
 * 表情分类显示界面
 */
public class EmojiBannerLayout extends LinearLayout {

    public ImageView emoji_banner_1;
    public ImageView emoji_banner_2;
    public ImageView emoji_banner_3;
    public ImageView emoji_banner_4;
    public ImageView emoji_banner_5;
    public ImageView emoji_banner_6;
    public ImageView emoji_banner_7;

    /**
     * The seven image ids in banner order, so entry i is the image for index i.
     */
    public int[] ids;

    /**
     * Starts at 0, but no image changes until setIndex or setImagesStatus runs.
     */
    public int index = 0;

    public EmojiBannerLayout(Context context) {
        super(context);

        initView(context, null);

        //注册
        KeyBoardEventBus.getDefault().register(this);

    }

    public EmojiBannerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        //注册
        KeyBoardEventBus.getDefault().register(this);
    }

    public EmojiBannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        //注册
        KeyBoardEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call made in each constructor.
        KeyBoardEventBus.getDefault().unregister(this);
    }

    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.emoji_banner_layout, this, true);

        emoji_banner_1 = findViewById(R.id.emoji_banner_1);
        emoji_banner_2 = findViewById(R.id.emoji_banner_2);
        emoji_banner_3 = findViewById(R.id.emoji_banner_3);
        emoji_banner_4 = findViewById(R.id.emoji_banner_4);
        emoji_banner_5 = findViewById(R.id.emoji_banner_5);
        emoji_banner_6 = findViewById(R.id.emoji_banner_6);
        emoji_banner_7 = findViewById(R.id.emoji_banner_7);

        ids = new int[]{emoji_banner_1.getId(),
                emoji_banner_2.getId(),
                emoji_banner_3.getId(),
                emoji_banner_4.getId(),
                emoji_banner_5.getId(),
                emoji_banner_6.getId(),
                emoji_banner_7.getId()};

    }

    /**
     * Stores the index, then redraws all seven images, e.g. setIndex(2) marks the third image
     * selected and the other six normal.
     */
    public void setIndex(int index) {

        this.index = index;

        setImagesStatus();

    }

    /**
     * Looks each image up again by its stored id; an index outside 0 to 6 matches no i, so all
     * seven show the normal image.
     */
    public void setImagesStatus() {

        for (int i = 0; i < ids.length; i++) {
            if (index == i) {
                ((ImageView) findViewById(ids[i])).setImageResource(R.mipmap.circle_selected);
            } else {
                ((ImageView) findViewById(ids[i])).setImageResource(R.mipmap.circle_normal);
            }
        }
    }
}
