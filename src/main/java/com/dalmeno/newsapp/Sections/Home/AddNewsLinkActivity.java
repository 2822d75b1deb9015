/*
 * Link-entry step of posting: the user types a URL, the server is asked for that page's title, and
 * on success the result goes to AddNewEditActivity in link mode. The button's background follows
 * whether the field is empty, and the button stays disabled while a request runs. The talk_id
 * received from the chooser is carried through to the next screen.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewsLinkActivity extends Activity {


    private Context mContext;
    private Activity mActivity;


    private ImageView add_news_link_close;
    private EditText add_news_link_publish_edittext;
    private Button add_news_link_getTitle;

    private String title ="";
    private String linkUrl = "";

    private String talk_id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_news_link_layout);
        mActivity = this;
        mContext = this;
        talk_id = getIntent().getStringExtra("talk_id");

        initView();
    }

    private void initView(){
        add_news_link_close =findViewById(R.id.add_news_link_close);
        add_news_link_publish_edittext =findViewById(R.id.add_news_link_publish_edittext);
        add_news_link_getTitle =findViewById(R.id.add_news_link_getTitle);

        add_news_link_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        add_news_link_getTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        add_news_link_publish_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The check uses the untrimmed length, so a field holding only spaces shows the
                // active background even though clicking then sends nothing.
                if(add_news_link_publish_edittext.getText().toString().length()==0){
                    add_news_link_getTitle.setBackgroundResource(R.drawable.add_link_gray_bg);
                }else{
                    add_news_link_getTitle.setBackgroundResource(R.drawable.add_link_maincolor_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This listener replaces the one set above, because a view keeps a single click listener.
        // Input that is only whitespace is ignored; otherwise the button is disabled until the
        // request fails, and on success the screen closes instead.
        add_news_link_getTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(add_news_link_publish_edittext.getText().toString().trim().length()!=0){
                    add_news_link_getTitle.setEnabled(false);
                    GetLinkTitle(add_news_link_publish_edittext.getText().toString().trim());
                }
            }
        });
    }

    private void GetLinkTitle(String url){
        DataHub.Instance().GetLinkTitle(mContext,url,new DataHub.DataHubCallback(){
            @Override
            public void onSuccess(JSONArray result) {

            }

            @Override
            public void onSuccessObj(JSONObject result) {
                try{
                    // The response must contain a "data" object with "title" and "url", and the
                    // url passed on is the server's value, not the typed text. If a key is
                    // missing, the JSONException is caught, nothing further happens and the button
                    // stays disabled.
                    JSONObject data = result.getJSONObject("data");
                    title = data.getString("title");
                    linkUrl = data.getString("url");
                    // An empty title still proceeds. The editor then opens empty and requires a
                    // typed title longer than 10 characters before saving.
                    if(title.equals("")){
                        Toast.makeText(mContext,"无法获取标题，强行上车",Toast.LENGTH_SHORT).show();
                    }

                    Intent intent = new Intent();
                    intent.setClass(mContext,AddNewEditActivity.class);
                    intent.putExtra("flag","1");
                    intent.putExtra("title",title);
                    intent.putExtra("url",linkUrl);
                    // The talk_id this screen received is forwarded, so the post goes to that talk.
                    intent.putExtra("talk_id",talk_id);
                    // Because this screen finishes after starting the editor, going back from the
                    // editor returns past it.
                    mContext.startActivity(intent);
                    mActivity.finish();
                }catch (JSONException e){

                }
            }

            @Override
            public void onFailed(String error) {
                // On failure the error text is shown and the button is re-enabled so the user can
                // try again.
                Toast.makeText(mContext,error,Toast.LENGTH_SHORT).show();
                add_news_link_getTitle.setEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
