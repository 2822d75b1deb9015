// Stand-in for EasyRecyclerView's BaseViewHolder (com.jude:easyrecyclerview, not served by any
// registry). Written from the project's callers: only the members they use.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /** Inflates {@code res} into {@code parent} without attaching it. */
    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /** For the adapter's own footer row. */
    BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Binds one row; subclasses override it and call super. */
    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
