/*
 * Compose screen that publishes either a text post or a link post, chosen by the "flag" extra. "0"
 * sends the typed text with a channel and a talk, and any other value saves the link passed in
 * "url" under the typed title. onCreate reads the extras, then initView wires the clicks,
 * pre-fills a link title and starts two async loads that fill channelList and TalkList. The two
 * pick dialogs index those lists and store the choice in indexChannel and indexTalk, which AddNews
 * turns into ids. The publish button is disabled while each request runs and re-enabled on its
 * result.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewEditActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    // Views
    private EditText add_news_publish_edittext;
    private ImageView add_news_edit_close;
    private ImageView add_news_publish;
    private TextView add_news_edit_channel_text;
    private TextView add_news_edit_talk_text;
    /**
     * Each entry holds the "id" and "name" strings of one server item, in server order, so a
     * dialog position indexes straight into the matching list.
     */
    private List<Map<String,String>> channelList;
    private List<Map<String,String>> TalkList;

    private AlertDialog alertDialog;

    private String channnel_id="";
    private String content = "";
    private String intro = "";
    private String talk_id = "";
    /**
     * Position of the chosen channel in channelList. It starts at 0, but AddNews reads it only
     * after the channel label has left its placeholder, which happens only through the channel
     * dialog.
     */
    private int indexChannel = 0;
    /**
     * -1 means no talk was picked in this screen's dialog. In that case the talk_id passed in the
     * intent is sent as it is.
     */
    private int indexTalk = -1;

    private String flag = "";
    private String title = "";
    private String linkUrl = "";
    private boolean canSubmit = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_news_edit_layout);
        mContext = this;
        mActivity = this;

        // These extras are read without defaults, and flag is later compared with equals.
        // AddNewsActivity passes "0" with an empty url and title, while AddNewsLinkActivity passes
        // "1" with the fetched title and url.
        flag = getIntent().getStringExtra("flag");
        title = getIntent().getStringExtra("title");
        linkUrl = getIntent().getStringExtra("url");
        talk_id = getIntent().getStringExtra("talk_id");

        initView();

    }

    private void initView(){
        add_news_edit_close = findViewById(R.id.add_news_edit_close);
        add_news_publish = findViewById(R.id.add_news_edit_publish);
        add_news_publish_edittext = findViewById(R.id.add_news_edit_publish_edittext);
        add_news_edit_channel_text = findViewById(R.id.add_news_edit_channel_text);
        add_news_edit_talk_text = findViewById(R.id.add_news_edit_talk_text);
        add_news_edit_close.setOnClickListener(this);
        add_news_publish.setOnClickListener(this);
        add_news_edit_channel_text.setOnClickListener(this);
        add_news_edit_talk_text.setOnClickListener(this);

        channelList = new ArrayList<>();
        TalkList = new ArrayList<>();
        // For a link post the fetched title is put in the editor with the cursor at its end, so
        // the user edits the title instead of retyping it.
        if(flag.equals("1")){
            add_news_publish_edittext.setText(title);
            add_news_publish_edittext.setSelection(title.length());
        }
        // Both loads are asynchronous. Until they finish, the lists are empty and the pick dialogs
        // show no rows.
        getChannelList();
        getTalkList();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_news_edit_channel_text:
                showListAlertDialog(view);
                break;
            case R.id.add_news_edit_talk_text:
                showTalkAlertDialog(view);
                break;
            case R.id.add_news_edit_close:
                mActivity.finish();
                break;
            case R.id.add_news_edit_publish:
                // flag "0" is the text post, and any other value takes the link branch.
                if(flag.equals("0")){
                    //文本发布
                    intro =add_news_publish_edittext.getText().toString().trim();
                    if(intro.equals("")){
                        Toast.makeText(mContext,"内容不能为空！",Toast.LENGTH_SHORT).show();
                    }else{
                        AddNews();
                    }
                }else {
                    //文章发布
                    if(title.equals("")){
                        if(add_news_publish_edittext.getText().toString().trim().length()>10){
                            SaveLink();
                        }else{
                            Toast.makeText(mContext," 请输入标题，字数不小于10",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        SaveLink();
                    }
                }
                break;
        }
    }


    public void AddNews(){
        // The button is disabled first so repeated taps cannot send the post twice. Each exit path
        // below turns it back on.
        add_news_publish.setEnabled(false);

        intro =add_news_publish_edittext.getText().toString().trim();
        // intro is the trimmed text, while content keeps the text exactly as typed; both come from
        // the same editor.
        content = add_news_publish_edittext.getText().toString();
        String channel_name = add_news_edit_channel_text.getText().toString();
        String talk_name = add_news_edit_talk_text.getText().toString();
        // A label still showing its placeholder text means nothing was chosen. The talk check runs
        // first, so with neither chosen only the talk message shows.
        if(talk_name.equals("#话题#")){
            add_news_publish.setEnabled(true);
            Toast.makeText(mContext,"请选择一个话题！",Toast.LENGTH_SHORT).show();
        }else if(channel_name.equals("选择频道")){
            add_news_publish.setEnabled(true);
            Toast.makeText(mContext,"请选择一个频道！",Toast.LENGTH_SHORT).show();
        }else{
            // indexChannel is valid here because the channel label changes only through the
            // dialog, which sets it to a position in channelList.
            channnel_id = channelList.get(indexChannel).get("id");
            // If no talk was picked here, the talk label can only have been filled by getTalkList
            // matching the intent's talk_id, so that id is sent unchanged.
            if(indexTalk!=-1) {
                talk_id = TalkList.get(indexTalk).get("id");
            }
            DataHub.Instance().AddNews(mContext, channnel_id, talk_id, content,intro, new DataHub.DataHubCallback() {
                @Override
                public void onSuccess(JSONArray result) {

                }

                @Override
                public void onSuccessObj(JSONObject result) {
                    add_news_publish.setEnabled(true);
                    Toast.makeText(mContext,"发布成功！",Toast.LENGTH_SHORT).show();
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The analytics event records which kind of post was published, using the same
                    // flag test as the click handler.
                    if(flag.equals("0")){
                        map.put("add_type", "text");
                    }else{
                        map.put("add_type", "link");
                    }
                    MobclickAgent.onEvent(mContext, "publish", map);

                    mActivity.finish();
                }

                @Override
                public void onFailed(String error) {
                    add_news_publish.setEnabled(true);
                    Toast.makeText(mContext,"发布失败："+error,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    public void getChannelList(){
        DataHub.Instance().GetAddNewsChannelList(mContext, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try{
                    for(int i =0;i<result.length();i++){
                        JSONObject item = result.getJSONObject(i);
                        String id = item.getString("id");
                        String name = item.getString("name");

                        Map<String,String> map = new HashMap<String, String>();
                        map.put("id",id);
                        map.put("name",name);
                        channelList.add(map);
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onSuccessObj(JSONObject result) {

            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    public void getTalkList(){
        DataHub.Instance().GetTalkList(mContext, "1", 1, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                try{
                    for(int i =0;i<result.length();i++){
                        JSONObject item = result.getJSONObject(i);
                        String id = item.getString("id");
                        String name = item.getString("name");

                        Map<String,String> map = new HashMap<String, String>();
                        map.put("id",id);
                        map.put("name",name);
                        TalkList.add(map);
                    }
                    // Once loaded, the talk whose id equals the intent's talk_id is shown in the
                    // label as #name#. The loop does not stop at a match, so with duplicate ids
                    // the last one wins, and with no match the placeholder stays.
                    if(!talk_id.equals("")){
                        for(int i =0;i<TalkList.size();i++){
                            if(TalkList.get(i).get("id").equals(talk_id)){
                                add_news_edit_talk_text.setText("#"+TalkList.get(i).get("name")+"#");
                            }
                        }
                    }
                }catch (JSONException e){

                }
            }

            @Override
            public void onSuccessObj(JSONObject result) {

            }

            @Override
            public void onFailed(String error) {

            }
        });
    }


    public void showListAlertDialog(View view){
        // Dialog rows are built from channelList in order, so the clicked position i maps back to
        // the same entry.
        final String[] listItems = new String[channelList.size()];
        for(int i =0;i<channelList.size();i++){
            listItems[i] = channelList.get(i).get("name");
        }
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // alertDialog holds the most recently created dialog, which is the one whose row
                // was just clicked.
                alertDialog.dismiss();
                //获得按下的项的index从0开始
                add_news_edit_channel_text.setText(channelList.get(i).get("name"));
                indexChannel = i;
            }
        });
        alertDialog = listDialog.create();
        alertDialog.show();
    }

    public void showTalkAlertDialog(View view){
        // This follows the channel dialog's pattern. A choice here sets indexTalk, which then
        // overrides the intent's talk_id in AddNews.
        final String[] listItems = new String[TalkList.size()];
        for(int i =0;i<TalkList.size();i++){
            listItems[i] = TalkList.get(i).get("name");
        }
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
                //获得按下的项的index从0开始
                add_news_edit_talk_text.setText("#"+TalkList.get(i).get("name")+"#");
                indexTalk = i;
            }
        });
        alertDialog = listDialog.create();
        alertDialog.show();
    }

    /* 保存文章 */
    private void SaveLink(){
        // A link post sends only the url from the intent and the editor text as its title. The
        // channel and talk choices are not used on this path.
        add_news_publish.setEnabled(false);
        Log.d("ADD_request","");
        // The title is taken untrimmed and overwrites the fetched title held in the field.
        title= add_news_publish_edittext.getText().toString();
        DataHub.Instance().SaveLink(mContext, linkUrl, title, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray result) {

            }

            @Override
            public void onSuccessObj(JSONObject result) {
                add_news_publish.setEnabled(true);
                Toast.makeText(mContext,"上传链接成功！",Toast.LENGTH_SHORT).show();

                Log.d("ADD_result","");
                // On success the screen closes. On failure it stays open with the button
                // re-enabled so the user can retry.
                mActivity.finish();
            }

            @Override
            public void onFailed(String error) {
                add_news_publish.setEnabled(true);
                Toast.makeText(mContext,"上传链接失败！"+error,Toast.LENGTH_SHORT).show();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports when this screen becomes visible and hidden to the analytics SDK, paired with
        // the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
