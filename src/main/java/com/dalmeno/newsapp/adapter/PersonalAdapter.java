/*
 * RecyclerView adapter for a personal page whose row kind is fixed by position rather than by
 * data. getItemViewType maps position 0 to an image row, 1 to a gray divider, 2 to 4 to notice
 * rows and 5 onward to plain text rows. onCreateViewHolder builds the holder for that type, and
 * onBindViewHolder fills it from the map at the same index, reading the "title" and "notice" keys.
 * The list passed to the constructor is kept as given, so its order has to match this layout.
 */
package com.dalmeno.newsapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeno.newsapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list; the map at index 1 is never read,
     * because the divider binds nothing.
     */
    private List<Map<String, String>> allList = new ArrayList<>();

    /**
     * View type ids that RecyclerView hands back to onCreateViewHolder and uses to keep separate
     * recycle pools.
     */
    private static final int TEXT_IMAGE_TYPE = 1;
    private static final int EMPTY_GRAY_TYPE = 0;
    private static final int TEXT_NOTICE_TYPE = 2;
    private static final int TEXT_NO_NOTICE_TYPE = 3;

    public PersonalAdapter(Context context, List<Map<String, String>> list) {
        this.mContext = context;
        // The caller's list itself is kept, so later edits to it show after a notify call.
        this.allList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Each view is inflated with the parent for layout params but not attached, since
        // RecyclerView attaches holder views itself.
        View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_image_type_layout, parent, false);
        View noticeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_notice_layout, parent, false);
        View norView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_normal_layout, parent, false);
        View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_gray_view_type, parent, false);
        switch (viewType) {
            case EMPTY_GRAY_TYPE:
                holder = new DividerViewHolder(emptyView);
                break;
            case TEXT_IMAGE_TYPE:
                holder = new ImageViewHolder(imageView);
                break;
            case TEXT_NOTICE_TYPE:
                holder = new NoticeViewHolder(noticeView);
                break;
            case TEXT_NO_NOTICE_TYPE:
                holder = new NormalViewHolder(norView);
                break;
            // getItemViewType only returns 0 to 3, so RecyclerView never asks for a type that
            // reaches this branch.
            default:
                break;
        }
        return holder;
    }

    private RecyclerView.ViewHolder getViewHolderByViewType(int viewType) {
        RecyclerView.ViewHolder holder = null;
        View imageView = View.inflate(mContext, R.layout.personal_image_type_layout, null);
        View noticeView = View.inflate(mContext, R.layout.personal_notice_layout, null);
        View norView = View.inflate(mContext, R.layout.personal_normal_layout, null);
        View emptyView = View.inflate(mContext, R.layout.empty_gray_view_type, null);
        switch (viewType) {
            case TEXT_IMAGE_TYPE:
                holder = new ImageViewHolder(imageView);
                break;
            case TEXT_NOTICE_TYPE:
                holder = new NoticeViewHolder(noticeView);
                break;
            case TEXT_NO_NOTICE_TYPE:
                holder = new NormalViewHolder(norView);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Binds by position: 0 as an image row, 2 to 4 as notice rows with extra text, and 5 onward as
     * plain text rows; the divider at 1 binds nothing. Each cast depends on getItemViewType giving
     * a matching holder at that position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ImageViewHolder typeHolder = (ImageViewHolder) holder;
            // A map without the key gives null, which TextView shows as empty text.
            typeHolder.personal_image_hb_title.setText(allList.get(position).get("title"));
            typeHolder.personal_hb_notice.setText(allList.get(position).get("notice"));
            typeHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else if ((position > 1) && (position < 5)) {
                NoticeViewHolder typeHolder = (NoticeViewHolder) holder;
                typeHolder.personal_notice_title.setText(allList.get(position).get("title"));
                typeHolder.personal_notice_extra_text.setText(allList.get(position).get("notice"));
                typeHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        } else if (position > 4) {
                    NormalViewHolder typeHolder = (NormalViewHolder) holder;
                    typeHolder.personal_normal_text.setText(allList.get(position).get("title"));
                    typeHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
        }
    }

    @Override
    public int getItemCount() {
        // Each map is one row, so the row count is the list size, and the position layout is
        // applied to however many rows there are.
        return allList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This depends on position only, never on the data. A list of 7 gives image, divider,
        // three notice rows and two plain rows; a list of 3 gives image, divider and one notice
        // row.
        if (position == 0) {
            return TEXT_IMAGE_TYPE;
        } else if (position == 1) {
            return EMPTY_GRAY_TYPE;
        } else if ((position > 1) && (position < 5)) {
            return TEXT_NOTICE_TYPE;
        } else {
            return TEXT_NO_NOTICE_TYPE;
        }
    }

    /**
     * Each holder finds its child views once, at creation, so binding only sets text.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public View view;
        /**
         * This view is found but not set during binding, so it shows whatever the layout defines.
         */
        public ImageView personal_image_hb_icon;
        public TextView personal_image_hb_title;
        public TextView personal_hb_notice;

        public ImageViewHolder(View view) {
            super(view);
            this.view = view;
            personal_image_hb_icon = view.findViewById(R.id.personal_image_hb_icon);
            personal_image_hb_title = view.findViewById(R.id.personal_image_hb_title);
            personal_hb_notice = view.findViewById(R.id.personal_hb_notice);
        }
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView personal_notice_title;
        public TextView personal_notice_extra_text;

        public NoticeViewHolder(View noticeView) {
            super(noticeView);
            this.view = noticeView;
            personal_notice_title = view.findViewById(R.id.personal_notice_title);
            personal_notice_extra_text = view.findViewById(R.id.personal_notice_extra_text);
        }
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView personal_normal_text;

        public NormalViewHolder(View norView) {
            super(norView);
            this.view = norView;
            personal_normal_text = view.findViewById(R.id.personal_normal_text);
        }
    }

    /**
     * Holds the gray spacer view, which has no children to bind.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View emptyView) {
            super(emptyView);
        }
    }
}
