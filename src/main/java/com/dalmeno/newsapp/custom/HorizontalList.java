/*
 * Shows the items of a data list in one horizontally scrolling row, using a staggered grid with a
 * single span. The built-in adapter takes its item count from data and passes view creation and
 * binding to overridable methods, so a subclass supplies the views. Binding stores each item's
 * adapter position as the view tag. A click listener attached through BindClickEventForItem reads
 * that tag back and passes the holder and position to OnClickItem.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public class HorizontalList extends RecyclerView implements View.OnClickListener {
    protected ArrayList<Object> data = new ArrayList<Object>();
    public String type = "";
    public HorizontalList(Context context, @Nullable AttributeSet attrs, String type) {
        super(context, attrs);
        this.type = type;
        this.initView(context);
    }
    public HorizontalList(Context context, String type) {
        super(context);
        this.initView(context);
        this.type = type;
    }
    public HorizontalList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager( 1, StaggeredGridLayoutManager.HORIZONTAL );
        this.addItemDecoration(new SpacesItemDecoration(0));
        this.setLayoutManager(lm);
        // dataAdapter is a field initializer, so it is already assigned here although it is
        // declared further down; initializers run before any constructor body.
        this.setAdapter(dataAdapter);
    }
    public void setSpacing(int px) {
        StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        // Each call adds one more decoration, and the zero-spacing one from initView stays
        // attached.
        this.addItemDecoration(new SpacesItemDecoration(px));
        this.setLayoutManager(lm);
        this.setAdapter(dataAdapter);
        this.dataAdapter.notifyDataSetChanged();
    }
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> dataAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return OnCreateViewHolder(parent, viewType);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OnBindViewHolder(holder, position);
        }
        @Override
        public int getItemCount() {
            return data.size();
        }
    };
    /**
     * This returns null unless overridden, so a subclass that fills data must override it to
     * create real holders.
     */
    protected RecyclerView.ViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    public void OnBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onClick reads this tag back: an item bound at position 3 reports pos 3. An override that
        // skips this call leaves the tag unset, and the int cast there then fails.
        holder.itemView.setTag(position);
    }

    public void BindClickEventForItem(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        int pos = (int)view.getTag();
        OnClickItem(getChildViewHolder(view), pos);
    }
    protected void OnClickItem(RecyclerView.ViewHolder holder, int pos) {}
}
