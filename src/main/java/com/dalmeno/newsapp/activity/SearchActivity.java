/*
 * Runs a news search screen with three parts: hot keywords fetched through DataHub, a search
 * history kept on the device, and a result list that queries by keyword. A typed search, a tap on
 * a hot chip and a tap on a history chip all run the same steps on the result list: set the
 * keyword, clear its adapter, call initData, then swap the hot/history area for the list. History
 * is stored as one comma-joined string under "historyString" in the "history" preferences, newest
 * first and capped at five entries. Each change rewrites that string and then rebuilds the history
 * chips from it. Analytics events and session resume/pause go to MobclickAgent.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsSearchListView;
import com.dalmeno.newsapp.adapter.FlowAdapter;
import com.dalmeno.newsapp.custom.FlowLayout;
import com.dalmeno.newsapp.util.ChooseTagListener;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.newsapp.util.DeleteListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three callbacks from its own views: tagIndex from both flow adapters, delIndex from the
 * history delete icons, and noData from the result list.
 */
public class SearchActivity extends Activity implements ChooseTagListener, DeleteListener,NewsSearchListView.NoDataListener {
    private Activity mActivity;
    private Context mContext;
    private ImageView search_back;
    private TextView search_search_btn;
    private EditText search_edittext;
    private NewsSearchListView search_list;
    private RelativeLayout search_no_data;
    /**
     * Both arrays are indexed by chip position, so tagIndex relies on them matching the order the
     * adapters were built with.
     */
    private String[] hotStr,historyStr;
    private FlowLayout search_flowlayout;
    private FlowLayout search_history_flowlayout;
    private RelativeLayout search_hot_layout;
    private ImageView search_cancel_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        mContext=this;
        mActivity=this;
        initView();
        HashMap<String, String> map = new HashMap<String, String>();
        MobclickAgent.onEvent(mContext, "query_home",map);
    }

    /**
     * Binds the views, shows any stored history at once, wires the cancel, back and search
     * buttons, and starts the hot-keyword request. The list's layout manager is set here, before
     * any search can call initData.
     */
    private void initView() {
        search_back=findViewById(R.id.search_back);
        search_search_btn=findViewById(R.id.search_search_btn);
        search_edittext=findViewById(R.id.search_edittext);
        search_list=findViewById(R.id.search_list);
        search_list.setNoDataListener(this);
        search_list.setVerticalScrollBarEnabled(false);
        search_no_data=findViewById(R.id.search_no_data);
        search_hot_layout=findViewById(R.id.search_hot_layout);
        search_flowlayout=findViewById(R.id.search_flowlayout);
        search_history_flowlayout=findViewById(R.id.search_history_flowlayout);
        search_cancel_btn=findViewById(R.id.search_cancel_btn);
        // An empty stored string means no history, so the history row keeps its layout default and
        // nothing is bound.
        if (!getHistoryData().equals("")){
            historyStr=getHistoryData().split(",");
            if (historyStr.length!=0){
            setHistoryAdapterViews(search_history_flowlayout,historyStr,R.color.light_green);
            search_history_flowlayout.setVisibility(View.VISIBLE);
            }
        }
        // Returns from results to the hot/history view, clears the query and re-reads history so
        // that keywords saved during the search show up as chips.
        search_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_list.setVisibility(View.INVISIBLE);
                search_hot_layout.setVisibility(View.VISIBLE);
                search_cancel_btn.setVisibility(View.VISIBLE);
                search_no_data.setVisibility(View.GONE);
                search_edittext.setText("");
                search_edittext.setFocusable(true);
                if (!getHistoryData().equals("")){
                    historyStr=getHistoryData().split(",");
                    if (historyStr.length!=0){
                        setHistoryAdapterViews(search_history_flowlayout,historyStr,R.color.light_green);
                        search_history_flowlayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // Asynchronous: the hot chips appear only when DataHub reports success. Nothing is shown
        // on failure or on a JSON error.
        getSearchKey();
        search_list.setLayoutManager(new LinearLayoutManager(mContext));
        search_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is reported to analytics before the empty check, so empty searches
                // are counted too.
                String keyword=search_edittext.getText().toString();
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("keyword",keyword);
                MobclickAgent.onEvent(mContext, "query_event",hashMap);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                if(imm!=null){
                    imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                }
                // An empty query only hides the keyboard; the views and the history stay as they
                // were.
                if (!keyword.equals("")){
                    search_no_data.setVisibility(View.GONE);
                    search_list.setVisibility(View.VISIBLE);
                    search_hot_layout.setVisibility(View.GONE);
                    search_cancel_btn.setVisibility(View.VISIBLE);
                    // Only a keyword that is not yet stored is saved, so repeating a search leaves
                    // the history order unchanged.
                    String[] strings = getHistoryData().split(",");
                    boolean found=false;
                    for (int i = 0; i < strings.length; i++) {
                        if (strings[i].equals(keyword)){
                            found=true;
                        }
                    }
                    if (!found){
                        PutSharePreference(keyword);
                    }
                    // The keyword must be set and the old results cleared before initData loads
                    // results for the new query.
                    search_list.setKeyword(keyword);
                    search_list.getAdapter().clear();
                    search_list.initData();
                }

            }
        });
    }

    public void getSearchKey(){
        DataHub.Instance().GetSearchKey(mContext,new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray res) {
                try {
                    // Each element of the response must hold a "name" field. If one lacks it, the
                    // JSONException ends the loop and setAdapterViews is never called.
                    hotStr=new String[res.length()];
                    for (int i = 0; i < res.length(); i++) {
                        hotStr[i]=res.getJSONObject(i).get("name").toString();
                    }
                    setAdapterViews(search_flowlayout,hotStr, R.color.light_green);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccessObj(JSONObject res) {

            }

            @Override
            public void onFailed(String e) {

            }
        });
    }
    /**
     * Builds the hot-keyword chips with the flag "choose", so a tap reaches tagIndex with that
     * flag and the chip's position.
     */
    private FlowAdapter<String> setAdapterViews(FlowLayout flowlayout,String[] values, @ColorRes int checkedTextColorResId) {
        final int checkedTextColor = ContextCompat.getColor(mContext, checkedTextColorResId);
        FlowAdapter<String> adapter = new FlowAdapter<String>() {
            @Override
            protected View onCreateView() {
                return mActivity.getLayoutInflater().inflate(R.layout.search_hot_key_item_layout,flowlayout,false);
            }

            @Override
            protected void onBindView(View v, String s, boolean isMaxChecked) {
                // The rank shown is the value's position in values plus one, found by comparing
                // strings. For values {"a","b","c","d"}, binding "b" shows "2" in Orange and "d"
                // shows "4" in textGray. If values holds duplicates, the last match decides.
                TextView num=v.findViewById(R.id.search_hot_key_item_num);
                TextView text=v.findViewById(R.id.search_hot_key_item_content);
                text.setText(s);
                // Rank number, coloured for the top three entries
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(s)){
                        if (i==0){
                            num.setTextColor(mContext.getResources().getColor(R.color.red));
                        }else if (i==1){
                            num.setTextColor(mContext.getResources().getColor(R.color.Orange));
                        }else if (i==2){
                            num.setTextColor(mContext.getResources().getColor(R.color.lightOrange));
                        }else {
                            num.setTextColor(mContext.getResources().getColor(R.color.textGray));
                        }
                        num.setText(i+1+"");
                    }
                }
            }

            @Override
            protected void isMaxChecked(int maxSelectedCount) {
                super.isMaxChecked(maxSelectedCount);
            }
        };

        // The adapter gets a new list copied from values, while the anonymous class still reads
        // the array itself for ranking.
        adapter.setNewData(toList(values));
        adapter.setFlag("choose");
        adapter.setListener(this);
        flowlayout.setAdapter(adapter);
        return adapter;
    }
    /**
     * Builds the history chips with the flag "delete" and also registers this activity as the
     * delete listener, so each chip's icon reaches delIndex with that chip's text.
     */
    private FlowAdapter<String> setHistoryAdapterViews(FlowLayout flowlayout,String[] values, @ColorRes int checkedTextColorResId) {
        final int checkedTextColor = ContextCompat.getColor(mContext, checkedTextColorResId);
        FlowAdapter<String> adapter = new FlowAdapter<String>() {
            @Override
            protected View onCreateView() {
                return mActivity.getLayoutInflater().inflate(R.layout.search_history_item_layout,flowlayout,false);
            }

            @Override
            protected void onBindView(View v, String s, boolean isMaxChecked) {
                 TextView textView=v.findViewById(R.id.search_history_item_text);
                ImageView imageView=v.findViewById(R.id.search_history_item_del);
                textView.setText(s);
                // Deletion passes the text, not the position, so delIndex removes every stored
                // entry equal to s.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delListener.delIndex(s);
                    }
                });

                }

            @Override
            protected void isMaxChecked(int maxSelectedCount) {
                super.isMaxChecked(maxSelectedCount);
            }
        };

        adapter.setNewData(toList(values));
        adapter.setFlag("delete");
        adapter.setListener(this);
        adapter.setdelListener(this);
        flowlayout.setAdapter(adapter);
        return adapter;
    }

    /**
     * Copies the array into a new ArrayList in the same order.
     */
    ArrayList<String> toList(String[] values){
        ArrayList<String> arrayList=new ArrayList<>();
        for (String s : values) {
            arrayList.add(s);
        }
        return arrayList;
    }

    /**
     * Called by both flow adapters; index is the tapped chip's position and flag tells which group
     * it belongs to, "choose" for hot keywords and anything else for history.
     */
    @Override
    public void tagIndex(int index, String flag) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if(imm!=null){
            imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
        }
        if (flag.equals("choose")){
            // hotStr is filled before its adapter is attached, so a "choose" tap always has it
            // set.
            if (!hotStr[index].equals("")){
                search_list.setKeyword(hotStr[index]);
                search_list.getAdapter().clear();
                search_list.initData();
                search_list.setVisibility(View.VISIBLE);
                search_hot_layout.setVisibility(View.GONE);
                search_cancel_btn.setVisibility(View.VISIBLE);
            }
            // The chosen word fills the box with the cursor at its end. It is then added to the
            // front of the history unless it is already stored.
            search_edittext.setText(hotStr[index]);
            search_edittext.setSelection(hotStr[index].length());
            search_edittext.setFocusable(true);
            PutSharePreference(hotStr[index]);
        }else{
            // The keyword at index is read from freshly loaded storage for the query, while the
            // edit box below takes the same position from historyStr.
            if (!getHistoryData().split(",")[index].equals("")){
                search_list.setKeyword(getHistoryData().split(",")[index]);
                search_list.getAdapter().clear();
                search_list.initData();
                search_list.setVisibility(View.VISIBLE);
                search_hot_layout.setVisibility(View.GONE);
                search_cancel_btn.setVisibility(View.VISIBLE);
            }
            search_edittext.setText(historyStr[index]);
            search_edittext.setSelection(historyStr[index].length());
            search_edittext.setFocusable(true);
            // A history chip's keyword came from storage, so it is found unless the history
            // changed after the chips were built. Only in that case is it saved and the query
            // loaded again.
            String[] strings = getHistoryData().split(",");
            boolean found=false;
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].equals(historyStr[index])){
                    found=true;
                    break;
                }
            }
            if (!found){
                PutSharePreference(historyStr[index]);
                search_list.setKeyword(historyStr[index]);
                search_list.getAdapter().clear();
                search_list.initData();
            }
        }
    }
    /**
     * Puts s at the front of the stored history if it is absent, keeps at most five entries, then
     * redraws the history chips.
     */
    public void PutSharePreference(String s){
        SharedPreferences sharedPreferences=mContext.getSharedPreferences("history",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        String historyString = getHistoryData();
        // An empty history splits into one empty element, so it takes the under-five branch: "kw"
        // is stored as "kw,", which splits back to just "kw" because split drops trailing empty
        // strings.
        String[] strings = historyString.split(",");
        boolean found=false;
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(s)){
                found=true;
                break;
            }
        }
        if (!found){
            // New keyword goes first; from five entries on, the last one is dropped
            if (strings.length==0){
                historyString=s+historyString;
            }else if (strings.length<5){
                historyString=s+","+historyString;
            }else {
                // With five stored entries the loop keeps the first four, each followed by a
                // comma. History "a,b,c,d,e" plus "f" becomes "f,a,b,c,d,", which splits to five
                // entries.
                String news = "";
                for (int i = 0; i < strings.length-1; i++) {
                    if (i==strings.length-1){
                        news+=strings[i];
                    }else {
                        news+=strings[i]+",";
                    }
                }
                historyString=s+","+news;
            }
            // The string is committed before the chips are rebuilt from storage below.
            editor.putString("historyString",historyString);
            editor.commit();
            if (!getHistoryData().equals("")){
                historyStr=getHistoryData().split(",");
                if (historyStr.length!=0){
                    setHistoryAdapterViews(search_history_flowlayout,historyStr,R.color.light_green);
                    search_history_flowlayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Returns the stored comma-joined history, or an empty string when none has been saved.
     */
    public String getHistoryData(){
        SharedPreferences sharedPreferences=mContext.getSharedPreferences("history",
                Activity.MODE_PRIVATE);
        return sharedPreferences.getString("historyString","");
    }

    /**
     * Removes every entry equal to s and rewrites the history. If nothing is left, the history row
     * is hidden.
     */
    @Override
    public void delIndex(String s) {
        SharedPreferences sharedPreferences=mContext.getSharedPreferences("history",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        historyStr=getHistoryData().split(",");
        String value="";
        // With a single stored entry, the history is cleared outright without comparing it to s.
        if (historyStr.length!=1){
            for (int i = 0; i < historyStr.length; i++) {
                if (!historyStr[i].equals(s)){
                    // Entries before the last keep a trailing comma, so removing the last one
                    // leaves a comma behind: deleting "c" from "a,b,c" stores "a,b,", which still
                    // splits to "a" and "b".
                    if (i<historyStr.length-1){
                        value+=historyStr[i]+",";
                    }else {
                        value+=historyStr[i];
                    }
                }
            }
        }
        editor.putString("historyString",value);
        editor.commit();
        if (!getHistoryData().equals("")){
            historyStr=getHistoryData().split(",");
            if (historyStr.length!=0){
                setHistoryAdapterViews(search_history_flowlayout,historyStr,R.color.light_green);
                search_history_flowlayout.setVisibility(View.VISIBLE);
            }
        }else {
            search_history_flowlayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Writes s under the key "history" followed by j, which is a separate key from the
     * "historyString" that getHistoryData reads.
     */
    public void setHistoryData(String s,int j){
        SharedPreferences sharedPreferences=mContext.getSharedPreferences("history",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("history"+j,s);
        editor.commit();
    }
    /**
     * Shows the empty-result view over the list; the search button hides it again before the next
     * query.
     */
    @Override
    public void noData() {
        search_no_data.setVisibility(View.VISIBLE);
    }

    /**
     * MobclickAgent session tracking expects onResume and onPause to be reported in pairs, which
     * this override and the next one do.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
