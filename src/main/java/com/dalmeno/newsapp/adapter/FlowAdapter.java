/*
 * Abstract base for chip adapters of a custom.FlowLayout: a subclass makes and binds each chip
 * view, and getView builds a fresh, bound view for one position and routes its tap to the
 * ChooseTagListener together with the adapter's flag. Nothing is recycled; every getView call
 * inflates a new view.
 */
package com.dalmeno.newsapp.adapter;

import android.view.View;

import com.dalmeno.newsapp.util.ChooseTagListener;
import com.dalmeno.newsapp.util.DeleteListener;

import java.util.ArrayList;

/**
 * Makes and binds the chips of a custom.FlowLayout. A tap on chip i calls listener.tagIndex(i, flag).
 */
public abstract class FlowAdapter<T> {
    private ArrayList<T> data = new ArrayList<>();
    /**
     * Handed back unchanged with every tap, so one listener can tell apart chips from adapters
     * that use different flags.
     */
    private String flag = "";
    protected ChooseTagListener listener;
    protected DeleteListener delListener;

    protected abstract View onCreateView();

    /**
     * getView always passes false for isMaxChecked.
     */
    protected abstract void onBindView(View v, T item, boolean isMaxChecked);

    /**
     * Empty hook that subclasses may override.
     */
    protected void isMaxChecked(int maxSelectedCount) {
    }

    public void setNewData(ArrayList<T> data) {
        // Stores the given list itself, so later changes to it show up in getCount and getView.
        this.data = data;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setListener(ChooseTagListener listener) {
        this.listener = listener;
    }

    public void setdelListener(DeleteListener delListener) {
        this.delListener = delListener;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Called by FlowLayout.setAdapter for each item, in order.
     */
    public View getView(final int position) {
        View v = onCreateView();
        onBindView(v, data.get(position), false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after the views were built still
                // receives taps.
                if (listener != null)
                    listener.tagIndex(position, flag);
            }
        });
        return v;
    }
}
