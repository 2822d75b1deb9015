/*
 * Collects a picture post (pictures, text, channel and topic) and sends it through
 * DataHub.AddNews. onCreate wires the views and asks DataHub for the channel and topic lists,
 * which ListCallback fills asynchronously. Each tap on the add button opens SelectPicActivity, and
 * onActivityResult copies the returned file into the cache and inserts a thumbnail before the last
 * child of the picture list. The channel and topic dialogs store the picked row in indexChannel
 * and indexTalk, and AddNews reads these together with picPaths. The publish button stays disabled
 * from the request until its success or failure callback.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.FinishPersonalInfoActivity;
import com.dalmeno.newsapp.activity.SelectPicActivity;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publish editor for a picture post: pictures chosen on the device with SelectPicActivity (as the
 * profile chooses its avatar), a text, a channel and a topic, sent with AddNews like a text post.
 */
public class AddNewsPictureActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the SelectPicActivity result.
     */
    private static final int TO_SELECT_PHOTO = 3;

    private Context mContext;
    private Activity mActivity;

    private EditText add_news_picture_edittext;
    private ImageView add_news_picture_close;
    private ImageView add_news_picture_publish;
    private ImageView add_news_picture_add;
    private LinearLayout add_news_picture_list;
    private TextView add_news_picture_channel_text;
    private TextView add_news_picture_talk_text;
    /**
     * Rows of {id, name} in server order, filled by ListCallback; dialog positions and
     * indexChannel index straight into this list, as indexTalk does into TalkList.
     */
    private List<Map<String,String>> channelList = new ArrayList<>();
    private List<Map<String,String>> TalkList = new ArrayList<>();
    /** local copies of the chosen pictures, in the order chosen */
    private List<String> picPaths = new ArrayList<>();

    /**
     * Holds the dialog most recently made by showListAlertDialog; its item handler dismisses the
     * dialog through this field.
     */
    private AlertDialog alertDialog;

    /**
     * Starts as the "talk_id" extra and is replaced in AddNews only when a topic was picked in the
     * dialog.
     */
    private String talk_id = "";
    /**
     * Read by AddNews only once the channel label no longer shows its placeholder, which only a
     * dialog pick changes.
     */
    private int indexChannel = 0;
    /**
     * -1 means no topic was picked in the dialog, so AddNews sends the talk_id that came with the
     * intent.
     */
    private int indexTalk = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_news_picture_layout);
        mContext = this;
        mActivity = this;
        // getStringExtra gives null when the extra is absent; ListCallback checks for null before
        // comparing ids.
        talk_id = getIntent().getStringExtra("talk_id");

        add_news_picture_close = findViewById(R.id.add_news_picture_close);
        add_news_picture_publish = findViewById(R.id.add_news_picture_publish);
        add_news_picture_add = findViewById(R.id.add_news_picture_add);
        add_news_picture_list = findViewById(R.id.add_news_picture_list);
        add_news_picture_edittext = findViewById(R.id.add_news_picture_edittext);
        add_news_picture_channel_text = findViewById(R.id.add_news_picture_channel_text);
        add_news_picture_talk_text = findViewById(R.id.add_news_picture_talk_text);
        add_news_picture_close.setOnClickListener(this);
        add_news_picture_publish.setOnClickListener(this);
        add_news_picture_add.setOnClickListener(this);
        add_news_picture_channel_text.setOnClickListener(this);
        add_news_picture_talk_text.setOnClickListener(this);

        // Both requests run at once; until they answer, the channel and topic dialogs show empty
        // lists.
        getChannelList();
        getTalkList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_news_picture_add:
                startActivityForResult(new Intent(mContext, SelectPicActivity.class), TO_SELECT_PHOTO);
                break;
            case R.id.add_news_picture_channel_text:
                showListAlertDialog(channelList, add_news_picture_channel_text, false);
                break;
            case R.id.add_news_picture_talk_text:
                showListAlertDialog(TalkList, add_news_picture_talk_text, true);
                break;
            case R.id.add_news_picture_close:
                mActivity.finish();
                break;
            case R.id.add_news_picture_publish:
                AddNews();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SelectPicActivity always writes the same file, so each chosen picture is copied first.
        if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK) {
            // The name uses the current count, so the first copy is add_news_picture_0.jpg and the
            // second add_news_picture_1.jpg, and earlier copies are not overwritten.
            File picture = new File(getCacheDir(), "add_news_picture_" + picPaths.size() + ".jpg");
            // "photo_path" is the extra SelectPicActivity puts into its RESULT_OK reply.
            try (InputStream in = new FileInputStream(data.getStringExtra("photo_path"));
                 OutputStream out = new FileOutputStream(picture)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop, as a 0 would.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // On a failed copy nothing is added to picPaths and no thumbnail appears.
                Toast.makeText(mContext, "图片读取失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            picPaths.add(picture.getAbsolutePath());
            ImageView thumb = new ImageView(mContext);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture is decoded as a sampled bitmap at the requested 80 by 80 size, which
            // keeps the thumbnail small in memory.
            thumb.setImageBitmap(FinishPersonalInfoActivity.decodeSampledBitmapFromResource(picture.getAbsolutePath(), 80, 80));
            // Copying the add button's layout params gives each thumbnail the button's size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(add_news_picture_add.getLayoutParams());
            // Inserting at childCount - 1 keeps the last child last: with two thumbnails and the
            // add button (three children), the new thumbnail goes to index 2 and the button moves
            // to 3.
            add_news_picture_list.addView(thumb, add_news_picture_list.getChildCount() - 1, params);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void AddNews(){
        // Both values come from the same field: the trimmed text serves for the empty check and is
        // sent as intro, while the untrimmed text is sent as content.
        String intro = add_news_picture_edittext.getText().toString().trim();
        String content = add_news_picture_edittext.getText().toString();
        // Checks run in this order and only the first that fails shows its toast: pictures, text,
        // topic label, channel label.
        if (picPaths.size() == 0) {
            Toast.makeText(mContext,"请至少选择一张图片！",Toast.LENGTH_SHORT).show();
        } else if (intro.equals("")) {
            Toast.makeText(mContext,"内容不能为空！",Toast.LENGTH_SHORT).show();
        } else if (add_news_picture_talk_text.getText().toString().equals("#话题#")) {
            Toast.makeText(mContext,"请选择一个话题！",Toast.LENGTH_SHORT).show();
        } else if (add_news_picture_channel_text.getText().toString().equals("选择频道")) {
            Toast.makeText(mContext,"请选择一个频道！",Toast.LENGTH_SHORT).show();
        } else {
            // Disabled so a second tap can't send the post twice; onSuccessObj and onFailed both
            // enable it again.
            add_news_picture_publish.setEnabled(false);
            String channnel_id = channelList.get(indexChannel).get("id");
            if (indexTalk != -1) {
                talk_id = TalkList.get(indexTalk).get("id");
            }
            // Success is reported only through onSuccessObj; an array answer leaves the button
            // disabled and the screen open.
            DataHub.Instance().AddNews(mContext, channnel_id, talk_id, content, intro, picPaths, new DataHub.DataHubCallback() {
                @Override
                public void onSuccess(JSONArray result) {

                }

                @Override
                public void onSuccessObj(JSONObject result) {
                    add_news_picture_publish.setEnabled(true);
                    Toast.makeText(mContext,"发布成功！",Toast.LENGTH_SHORT).show();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("add_type", "picture");
                    // Umeng analytics event "publish", tagged add_type = picture.
                    MobclickAgent.onEvent(mContext, "publish", map);
                    mActivity.finish();
                }

                @Override
                public void onFailed(String error) {
                    add_news_picture_publish.setEnabled(true);
                    Toast.makeText(mContext,"发布失败："+error,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void getChannelList(){
        DataHub.Instance().GetAddNewsChannelList(mContext, new ListCallback(channelList, null));
    }

    public void getTalkList(){
        DataHub.Instance().GetTalkList(mContext, "1", 1, new ListCallback(TalkList, add_news_picture_talk_text));
    }

    /** Fills a list of {id, name}; for the topics, shows the topic the screen was opened with. */
    private class ListCallback implements DataHub.DataHubCallback {
        private List<Map<String,String>> list;
        /**
         * Null for the channel list; for the topics it is the label that gets the preset topic's
         * name.
         */
        private TextView presetText;

        ListCallback(List<Map<String,String>> list, TextView presetText) {
            this.list = list;
            this.presetText = presetText;
        }

        @Override
        public void onSuccess(JSONArray result) {
            try{
                // Each item must have string fields id and name; a JSONException ends the loop and
                // keeps the rows added before it.
                for(int i =0;i<result.length();i++){
                    JSONObject item = result.getJSONObject(i);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("id",item.getString("id"));
                    map.put("name",item.getString("name"));
                    list.add(map);
                    // talk_id is read from the activity when the answer arrives, so the label
                    // shows "#name#" for the topic the screen was opened with.
                    if (presetText != null && talk_id != null && map.get("id").equals(talk_id)) {
                        presetText.setText("#"+map.get("name")+"#");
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
    }

    private void showListAlertDialog(final List<Map<String,String>> list, final TextView text, final boolean talk){
        // Names are taken in list order, so dialog position i is the row list.get(i).
        final String[] listItems = new String[list.size()];
        for(int i =0;i<list.size();i++){
            listItems[i] = list.get(i).get("name");
        }
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The field was set by create() below before show(), so it refers to this dialog
                // when an item is tapped.
                alertDialog.dismiss();
                if (talk) {
                    text.setText("#"+list.get(i).get("name")+"#");
                    indexTalk = i;
                } else {
                    text.setText(list.get(i).get("name"));
                    indexChannel = i;
                }
            }
        });
        alertDialog = listDialog.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
