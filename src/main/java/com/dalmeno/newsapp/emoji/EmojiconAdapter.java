/*
 * Shows one page of a shared emoji list: the constructor copies at most 20 entries starting at
 * page * 20, and the grid gets one extra trailing cell for delete. Emoji cells and the delete cell
 * use separate layouts and view holders, and the two view types keep each recycled view paired
 * with its own holder kind.
 */
package com.dalmeno.newsapp.emoji;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmeno.newsapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情适配器
 */
public class EmojiconAdapter extends BaseAdapter {

    private List<Emojicon> dataList = new ArrayList<>();

    EmojiconAdapter(List<Emojicon> dataList, int page) {

        // 0    0-19
        // 1    20-39
        int n = 20 * page;

        // E.g. page 2 over 45 emojis gives n = 40 and m = 60, so entries 40 to 44 are copied; a
        // page past the end copies none and shows only the delete cell.
        int m = n + 20;

        for (int i = n; i < dataList.size(); i++) {

            if (i < m)
                this.dataList.add(dataList.get(i));
        }

    }

    @Override
    public int getCount() {
        // The extra cell is delete, so a full page reports 21 cells and a page of 5 emojis reports
        // 6.
        return dataList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Valid only for emoji positions; the delete position has no entry in dataList.
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so every page reuses the same ids.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The delete cell and the emoji cells are built from different layouts.
        return position == dataList.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns, so a recycled view is only
        // reused for its own cell kind and the getTag casts below match.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeleteViewHolder deleteViewHolder;

        ViewHolder viewHolder;

        // The delete view is the last cell, after the page's emojis (position 20 on a full page).
        if (position != dataList.size()) {
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_item, parent, false);

                viewHolder.emojicon_icon = convertView.findViewById(R.id.emojicon_icon);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Emojicon emojicon = dataList.get(position);

            // A null entry leaves the cell's text unchanged.
            if (emojicon != null) {
                viewHolder.emojicon_icon.setText(dataList.get(position).getEmoji());
            }

        } else {
            if (convertView == null) {

                deleteViewHolder = new DeleteViewHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_delete_btm_item, parent, false);

                deleteViewHolder.deleteBtn = convertView.findViewById(R.id.emoji_delete_btm);

                convertView.setTag(deleteViewHolder);
            } else {
                deleteViewHolder = (DeleteViewHolder) convertView.getTag();
            }

        }
        return convertView;
    }

    private class ViewHolder {
        private EmojiconTextView emojicon_icon;
    }

    public class DeleteViewHolder {

        private ImageView deleteBtn;

    }
}
