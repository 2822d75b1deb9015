/*
 * ListView adapter that lists saved search strings, each row with a delete button. Entries live in
 * the "history" SharedPreferences file under keys history0, history1 and so on. A delete clears
 * every slot holding the row's text, then removes the row from list and redraws. getHistoryData
 * reads the non-empty slots back in key order.
 */
package com.dalmeno.newsapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.newsapp.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
    public List<String> list = new ArrayList<>();
    public Context mContext;

    /**
     * Swaps in the caller's list as it is; the ListView shows it after notifyDataSetChanged.
     */
    public void setList(List<String> list) {
        this.list = list;
    }

    public SearchHistoryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public class SearchHistoryCell extends LinearLayout {

        public SearchHistoryCell(Context context) {
            super(context);
            InitView(context);
        }

        public SearchHistoryCell(Context context, AttributeSet attr) {
            super(context, attr);
            InitView(context);
        }

        void InitView(Context context) {
            inflate(getContext(), R.layout.search_history_item_layout, this);
            search_history_item_text = findViewById(R.id.search_history_item_text);
            search_history_item_del = findViewById(R.id.search_history_item_del);
        }

        public TextView search_history_item_text;
        public ImageView search_history_item_del;

        public void setData(String data, int position) {
            search_history_item_text.setText(data);
            search_history_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored slot holding this row's text is cleared before the row is removed
                    // from memory. notifyDataSetChanged then rebinds every row, so each delete
                    // button picks up its position after the shift.
                    delHistory(position);
                    // delHistory reads list.get(position) to find the text, so it has to run
                    // before this removal; in the other order it would clear the next row's entry
                    // instead.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Writes "" to the slot that holds the row's text instead of removing the key, so the
         * entry count in the file stays the same and the other historyN keys keep their numbers.
         * Rows skip cleared slots, so a row's position is not its slot's number.
         */
        public void delHistory(int position) {
            SharedPreferences sp = mContext.getSharedPreferences("history", Context.MODE_PRIVATE);
            //进行SharedPreferences文件操作
            SharedPreferences.Editor editor = sp.edit();
            //清空该位置的记录
            for (int i = 0; i < sp.getAll().size(); i++) {
                // Example: slots history0="a", history1="", history2="b" give rows ["a","b"];
                // deleting row 1 scans i from 0 to 2 and clears history2. Every slot equal to the
                // text is cleared, so duplicates go together. Edits apply only at commit, so the
                // loop bound stays fixed.
                if (sp.getString("history" + i, "").equals(list.get(position))) {
                    editor.putString("history" + i, "");
                }
            }
            editor.commit();
        }

        public List<String> getHistoryData() {
            List<String> history = new ArrayList<String>();
            //获取数据
            SharedPreferences sp = mContext.getSharedPreferences("history", Context.MODE_PRIVATE);
            // The loop stops at the number of entries in the file, so it expects keys running from
            // history0 up without gaps; cleared slots still count, because they hold "".
            int records = sp.getAll().size();
            if (records != 0) {
                for (int i = 0; i < records; i++) {
                    if (!sp.getString("history", "history" + i).equals("")) {
                        String hisTemp = sp.getString("history" + i, "");
                        // Cleared slots hold "" and are skipped, so after deletes the result is
                        // shorter than the slot count.
                        if (!hisTemp.equals("")) {
                            history.add(hisTemp);
                        }
                    }
                }
            }
            return history;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SearchHistoryCell searchHistoryCell = null;
        if (convertView == null) {
            searchHistoryCell = new SearchHistoryCell(parent.getContext());
            view = searchHistoryCell;
        } else {
            // Only one cell type exists, so any recycled view is a SearchHistoryCell.
            searchHistoryCell = (SearchHistoryCell) convertView;
            view = convertView;
        }
        // The position is passed so the delete listener knows which row to remove.
        searchHistoryCell.setData(list.get(position), position);
        return view;
    }

}
