// Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude:easyrecyclerview, not served by
// any registry). Written from the project's callers, on the real androidx RecyclerView: only the
// members they use.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of rows of type T. Subclasses create the rows ({@link #OnCreateViewHolder}) by the
 * view type that {@link #getViewType} gives. After the last row, a footer shows one of the
 * layouts given to setMore (loading: calls onMoreShow), setNoMore (after stopMore) or setError
 * (after pauseMore: calls onErrorShow). New data brings the loading footer back.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** View type of the footer; the app's own view types are positive cell ids. */
    static final int FOOTER_TYPE = -0x7fff;

    private static final int STATE_NONE = 0;
    private static final int STATE_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_ERROR = 3;

    private final Context context;
    private final List<T> objects = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    private int moreLayout;
    private OnMoreListener moreListener;
    private int noMoreLayout;
    private int errorLayout;
    private OnErrorListener errorListener;
    private int footerState = STATE_NONE;
    /** onMoreShow / onErrorShow already called for the current footer state. */
    private boolean footerShowHandled;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    // ---- data ----

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getCount() {
        return objects.size();
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    public void add(T object) {
        objects.add(object);
        dataArrived();
    }

    public void addAll(Collection<? extends T> collection) {
        objects.addAll(collection);
        dataArrived();
    }

    public void insert(T object, int index) {
        objects.add(index, object);
        dataArrived();
    }

    public void insertAll(Collection<? extends T> collection, int index) {
        objects.addAll(index, collection);
        dataArrived();
    }

    public void remove(int position) {
        objects.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        dataArrived();
    }

    private void dataArrived() {
        if (moreListener != null) {
            setFooterState(STATE_MORE);
        }
        notifyDataSetChanged();
    }

    // ---- footer ----

    public void setMore(int layoutRes, OnMoreListener listener) {
        moreLayout = layoutRes;
        moreListener = listener;
        setFooterState(STATE_MORE);
        notifyDataSetChanged();
    }

    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
    }

    public void setError(int layoutRes, OnErrorListener listener) {
        errorLayout = layoutRes;
        errorListener = listener;
    }

    /** No more pages: the no-more footer (or none). */
    public void stopMore() {
        setFooterState(noMoreLayout != 0 ? STATE_NO_MORE : STATE_NONE);
        notifyDataSetChanged();
    }

    /** Loading failed: the error footer (or none). */
    public void pauseMore() {
        setFooterState(errorLayout != 0 ? STATE_ERROR : STATE_NONE);
        notifyDataSetChanged();
    }

    /** Back to the loading footer, which asks for more again when shown. */
    public void resumeMore() {
        setFooterState(moreListener != null ? STATE_MORE : STATE_NONE);
        notifyDataSetChanged();
    }

    private void setFooterState(int state) {
        footerState = state;
        footerShowHandled = false;
    }

    private boolean hasFooter() {
        return footerState != STATE_NONE && !objects.isEmpty();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return objects.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == objects.size()) {
            return FOOTER_TYPE;
        }
        return getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(frame);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof RecyclerArrayAdapter.FooterHolder) {
            ((RecyclerArrayAdapter.FooterHolder) holder).bind();
            return;
        }
        holder.setData(getItem(position));
    }

    /** The footer row: shows the layout of the current state and reports it once per state. */
    private class FooterHolder extends BaseViewHolder<Object> {
        private int shownLayout;

        FooterHolder(FrameLayout frame) {
            super(frame);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerState == STATE_MORE && moreListener != null) {
                        moreListener.onMoreClick();
                    } else if (footerState == STATE_ERROR && errorListener != null) {
                        errorListener.onErrorClick();
                    }
                }
            });
        }

        void bind() {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            int layout = footerState == STATE_MORE ? moreLayout
                    : footerState == STATE_NO_MORE ? noMoreLayout
                    : footerState == STATE_ERROR ? errorLayout : 0;
            if (layout != shownLayout) {
                FrameLayout frame = (FrameLayout) itemView;
                frame.removeAllViews();
                if (layout != 0) {
                    LayoutInflater.from(frame.getContext()).inflate(layout, frame, true);
                }
                shownLayout = layout;
            }
            if (footerShowHandled) {
                return;
            }
            footerShowHandled = true;
            final int state = footerState;
            // posted: the listeners change the data, which RecyclerView forbids while it lays out
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (state != footerState) {
                        return;
                    }
                    if (state == STATE_MORE && moreListener != null) {
                        moreListener.onMoreShow();
                    } else if (state == STATE_ERROR && errorListener != null) {
                        errorListener.onErrorShow();
                    }
                }
            });
        }
    }
}
