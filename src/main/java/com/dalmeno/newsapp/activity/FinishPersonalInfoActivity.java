/*
 * Shows an editable profile form filled from the first locally stored user, lets the user choose
 * an avatar, a sex and a province plus city, checks the input and sends the changes to the server.
 * initView fills the fields, wires the listeners and calls getCity, which fills three lists kept
 * in step by index: options1Items, options2Items and allCityList. showPickerView turns the picked
 * positions into areaName and areaId. The finish button runs checkData, then ModifyInfo, which
 * calls DataHub.ModifyUserInfo on a new thread; success updates UserInfo and the database and
 * closes the page, and a failure tip goes through handler to a toast. picPath, areaName and areaId
 * are set by the pickers and read at submit time.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.picker.JsonBean;
import com.dalmeno.newsapp.picker.OnOptionsSelectListener;
import com.dalmeno.newsapp.picker.OptionsPickerBuilder;
import com.dalmeno.newsapp.picker.OptionsPickerView;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the profile form, with the picker state that the submit step reads.
 */
public class FinishPersonalInfoActivity extends Activity{
    //最好统一Context Activity对象
    public Context mContext;
    public Activity mActivity;
    //选择图片的时候会返回一个picPath
    private String picPath = "";
    //保存省份数据
    private List<JsonBean> options1Items = new ArrayList<>();
    //保存每个省的城市名
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    //为true时，修改成功后发送登录状态变化的消息
    public boolean isNewModify = false;
    /**
     * areaName and areaId are written only by the picker callback; until a city is picked, areaId
     * is sent empty and the saved location falls back to the stored one.
     */
    private String areaName = "";
    private String allAreaName = "";
    private String areaId = "";
    //每个省下所有城市的areaId和areaName
    private List<List<Map<String, String>>> allCityList = new ArrayList<>();

    //下面是这个页面的所有控件
    public CircleImageView finish_personal_info_header;
    public EditText finish_personal_info_mail_text;
    public EditText finish_personal_info_nickname_text;
    public EditText finish_personal_info_phone_text;
    public TextView finish_personal_info_sex_text;
    public EditText finish_personal_info_signature_text;
    public TextView finish_personal_info_location_text;
    public Button finish_personal_info_finish_btn;
    public ImageView finish_personal_info_back;
    private static boolean isLoaded = false;

    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    private AlertDialog alertDialog;
    /**
     * Message code that handler matches to show a server failure tip.
     */
    private static final int Failed = 0;
    /**
     * Request code for SelectPicActivity, matched again in onActivityResult.
     */
    public static final int TO_SELECT_PHOTO = 3;
    private Thread thread;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finish_personal_info_layout);
        mContext = this;
        mActivity = this;

        // Defaults to false when the caller does not pass the extra, and then no login-status
        // event is posted after saving.
        isNewModify = getIntent().getBooleanExtra("isNewModify", false);
        view = LayoutInflater.from(mContext).inflate(R.layout.finish_personal_info_layout,null);

        initView();
    }


    //从数据库中读取用户数据，然后显示到页面上
    private void initView() {

        finish_personal_info_back = (ImageView) findViewById(R.id.finish_personal_info_back);
        finish_personal_info_nickname_text = (EditText) findViewById(R.id.finish_personal_info_nickname_text);
        finish_personal_info_phone_text = (EditText) findViewById(R.id.finish_personal_info_phone_text);
        finish_personal_info_mail_text = (EditText) findViewById(R.id.finish_personal_info_mail_text);
        finish_personal_info_sex_text = (TextView) findViewById(R.id.finish_personal_info_sex_text);
        finish_personal_info_signature_text = (EditText) findViewById(R.id.finish_personal_info_signature_text);
        finish_personal_info_location_text = (TextView) findViewById(R.id.finish_personal_info_location_text);
        finish_personal_info_finish_btn = (Button) findViewById(R.id.finish_personal_info_finish_btn);
        finish_personal_info_header = (CircleImageView) findViewById(R.id.finish_personal_info_header);

        // Filled from the UserInfo singleton first, then overwritten at once when a stored user
        // row exists.
        finish_personal_info_nickname_text.setText(UserInfo.getUserInfo().getNickname());
        
        // Only the first stored row is read; with no rows the form keeps its layout defaults apart
        // from the nickname.
        List<UserEntity> userList = DBManager.getInstance(mContext).queryUser();
        if(userList.size() != 0){
            UserEntity userObj = userList.get(0);
            if(userList.size() == 0){
                finish_personal_info_sex_text.setText("男");
            }else{
                // The back arrow is hidden only when the stored nickname is exactly the empty
                // string; a null nickname leaves it visible.
                if(userObj.getUserNickName() != null && userObj.getUserNickName().equals("")){
                    finish_personal_info_back.setVisibility(View.GONE);
                }else{
                    finish_personal_info_back.setVisibility(View.VISIBLE);
                }
                finish_personal_info_nickname_text.setText(userObj.getUserNickName());
                // Stored sex "0" shows 女, and any other value or null shows 男, which mirrors
                // ModifyInfo sending "0" for anything that is not 男.
                if(userObj.getUserSex() != null){
                    if(userObj.getUserSex().equals("0")){
                        finish_personal_info_sex_text.setText("女");
                    }else{
                        finish_personal_info_sex_text.setText("男");
                    }
                }else{
                    finish_personal_info_sex_text.setText("男");
                }

                NewsApi.getInstance(mContext).setNetIcon(mContext,userObj.getUserHeader(),finish_personal_info_header);
                finish_personal_info_location_text.setText(userObj.getUserLocation());
                finish_personal_info_signature_text.setText(userObj.getUserIntro());

                if(!userObj.getUserEmail().equals("")){
                    finish_personal_info_mail_text.setText(userObj.getUserEmail());
                }

                // A stored phone locks the phone field; an empty one leaves it editable so the
                // user can add it here.
                if(!userObj.getUserPhone().equals("")){
                    finish_personal_info_phone_text.setText(userObj.getUserPhone());
                    finish_personal_info_phone_text.setEnabled(false);
                }else{
                    finish_personal_info_phone_text.setEnabled(true);
                }

                // Same rule for email: it can be edited only while no email is stored.
                if(!userObj.getUserEmail().equals("")){
                    finish_personal_info_mail_text.setText(userObj.getUserEmail());
                    finish_personal_info_mail_text.setEnabled(false);
                }else{
                    finish_personal_info_mail_text.setEnabled(true);
                }
            }
        }
        //这里添加了所有控件触摸事件

        finish_personal_info_phone_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(hasFocus){
                    finish_personal_info_phone_text.setTextSize(20);
                }else{
                    finish_personal_info_phone_text.setTextSize(13);
                }
            }
        });

        // Same focus-driven size change for the email field.
        finish_personal_info_mail_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    finish_personal_info_mail_text.setTextSize(20);
                }else{
                    finish_personal_info_mail_text.setTextSize(13);
                }
            }
        });

        finish_personal_info_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        finish_personal_info_finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });

        // The picked image comes back through onActivityResult under TO_SELECT_PHOTO.
        finish_personal_info_header.setOnClickListener(v->{
            Intent intent = new Intent(mContext,SelectPicActivity.class);
            startActivityForResult(intent,TO_SELECT_PHOTO);
        });

        finish_personal_info_sex_text.setOnClickListener(v->{
            showListAlertDialog(v);
        });

        // The picker works on whatever getCity has loaded so far, so a tap before the city
        // response arrives opens with empty lists.
        finish_personal_info_location_text.setOnClickListener((v) -> {
            showPickerView();
        });

        // Runs after the listeners are set, so the form is usable before the city data arrives.
        getCity();
    }

    // 解析基本的json数据
    public ArrayList<JsonBean> parseData(JSONArray array){
        ArrayList<JsonBean> cityList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            for(int i = 0;i < array.length();i++){
                JsonBean entity = gson.fromJson(array.optJSONObject(i).toString(),JsonBean.class);
                cityList.add(entity);
            }
        }catch (Exception e) {
        }
        return cityList;
    }

    /**
     * Reads the form on a new thread and hands it to DataHub; the callback below does all the
     * local saving, so nothing changes locally unless the server answers with a data object.
     */
    private void ModifyInfo(){
        new Thread(() -> {
            final String nickname =  finish_personal_info_nickname_text.getText().toString();

            // checkData already rejects an empty nickname, so this return is reached only if
            // ModifyInfo is called some other way.
            if(nickname.equals("")){
                Toast.makeText(mContext,"请设置昵称！",Toast.LENGTH_SHORT).show();
                return;
            }

            final String sex = finish_personal_info_sex_text.getText().toString();
            final String signature = finish_personal_info_signature_text.getText().toString();
            // 把性别转成"1"或"0"
            String realSex = "";
            // For example, 女 gives "0"; checkData admits only 男 or 女, so those are the only inputs
            // here.
            if(sex.equals("男"))
                realSex = "1";
            else
                realSex = "0";

            final String mail = finish_personal_info_mail_text.getText().toString();
            final String phone = finish_personal_info_phone_text.getText().toString();
            // areaId is the id from the picker, or empty when no city was picked on this page.
            DataHub.Instance().ModifyUserInfo(mContext,
                    picPath, phone, mail, nickname, realSex, areaId, signature, new DataHub.DataHubCallback() {
                        @Override
                        public void onSuccessObj(JSONObject jsonObj) {
                            //在这个回调里面做了UserEntity的储存工作
                            try{
                                // getString throws for any of these ten keys that is missing; the
                                // catch below then skips the analytics event, the UserInfo and
                                // database updates, and the finish.
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                String nickname = dataObj.getString("name");
                                String realSex = dataObj.getString("sex");
                                String header = dataObj.getString("avatar");
                                String signature = dataObj.getString("intro");
                                String areaId = dataObj.getString("areaId");
                                String areaName = dataObj.getString("areaName");
                                String serverPhone = dataObj.getString("phone");
                                String serverEmail = dataObj.getString("email");
                                String retype = dataObj.getString("retype");
                                String userId = dataObj.getString("id");

                                // Sends an analytics event named profile_edit tagged with the
                                // server user id.
                                Map<String, String> parameters = new HashMap<>();
                                parameters.put("user_id",userId);
                                MobclickAgent.onEvent(mContext,"profile_edit",parameters);
                                // The in-memory profile takes the server's values, including the
                                // server phone and email.
                                UserInfo userInfo = UserInfo.getUserInfo();
                                userInfo.setNickname(nickname);
                                userInfo.setSex(realSex);
                                userInfo.setHeader(header);
                                userInfo.setIntro(signature);
                                userInfo.setAreaId(areaId);
                                userInfo.setAreaName(areaName);
                                userInfo.setPhone(serverPhone);
                                userInfo.setEmail(serverEmail);
                                userInfo.setRetype(retype);
                                // Fans and concern count are copied from the first stored user
                                // because the new entity is built from scratch. Location is the
                                // name picked on this page (the stored one if none was picked),
                                // while phone and email are the values typed here, not the server
                                // copies.
                                UserEntity userEntity = DBManager.getInstance(mContext).queryUser().get(0);
                                UserEntity user = new UserEntity();
                                user.setUserId(userId);
                                user.setUserNickName(nickname);
                                user.setUserHeader(header);
                                user.setUserSex(realSex);
                                user.setUserIntro(signature);
                                user.setUserLocation(FinishPersonalInfoActivity.this.areaName.equals("") ? userEntity.getUserLocation() : FinishPersonalInfoActivity.this.areaName);
                                user.setUserPhone(phone);
                                user.setUserEmail(mail);
                                user.setUserFans(userEntity.getUserFans());
                                user.setUserConcern(userEntity.getUserConcern());
                                //上传的时候就直接更新用户数据库
                                DBManager.getInstance(mContext).updateUser(user);

                                // 需要时发送登录状态变化的EventBus消息
                                if(isNewModify){
                                    // Only the login-status flag carries meaning here; the other
                                    // constructor fields are empty or zero.
                                    NewsMetaChangedMessage msg = new NewsMetaChangedMessage("", 0, "", "", 0);
                                    msg.loginStatus = true;
                                    msg.setLoginStatusChanged();
                                    EventBus.getDefault().post(msg);
                                }
                                // Closes the page only after a parsed success; on failure the form
                                // stays open.
                                mActivity.finish();
                            }catch (JSONException e){
                            }
                        }
                        @Override
                        public void onSuccess(JSONArray data) {
                        }
                        @Override
                        public void onFailed(String tip) {
                            // The failure tip is posted to handler, so the toast is shown by the
                            // handler's thread and not the worker thread.
                            Message msg = new Message();
                            msg.what = Failed;
                            msg.obj = tip;
                            handler.sendMessage(msg);
                        }
                    });

        }).start();
    }

    public boolean isEmail(String email){
        if(email.equals("")){
            return true;
        }
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        //通过正则表达式判断是否符合email的格式
        return Pattern.compile(str).matcher(email).matches();
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper; only the Failed code is acted on.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what=msg.what;
            switch (what){
                case Failed:
                    ToastShow(msg.obj.toString());
                    break;

            }
        }
    };

    private View view;
    /**
     * Short toast helper used by handler for server tips.
     */
    public void ToastShow(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks leave picPath and the avatar unchanged; super is still called for every
        // result.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case TO_SELECT_PHOTO:
                    // The full path is kept for upload, while only a downsampled copy of about
                    // 80x80 is decoded for the preview.
                    picPath = data.getStringExtra("photo_path");
                    Log.d("picPath:", picPath);
                    Bitmap bm = decodeSampledBitmapFromResource(picPath,80,80);
                    finish_personal_info_header.setImageBitmap(bm);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes in two passes: first only the bounds, to get the real size without allocating
     * pixels, then the real decode with the computed sample size. Turning inJustDecodeBounds back
     * off is what makes the second call return a bitmap. BitmapFactory returns null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth, int reqHeight){
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName,bitmapOptions);
        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions,reqWidth,reqHeight);
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName,bitmapOptions);
    }

    //利用计算得到的inSampleSize来优化Bitmap的压缩力度
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if(height > reqHeight || width > reqWidth){
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width/ (float) reqWidth);
            inSampleSize = heightRatio <widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width*height;
            final float totalReqPixelsCap = reqWidth * reqHeight*2;
            while (totalPixels / (inSampleSize*inSampleSize) > totalReqPixelsCap){
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Checks run in this order, and the first failure shows its toast and stops. Lengths count
     * Java chars, so a nickname of 20 Chinese characters passes. The sex text must be exactly 男 or
     * 女. The network check runs last, so offline users first see any input errors.
     */
    public void checkData(){
        String nickname = finish_personal_info_nickname_text.getText().toString();
        String sex = finish_personal_info_sex_text.getText().toString();
        String signature = finish_personal_info_signature_text.getText().toString();
        if(nickname.length() > 20){
            Toast.makeText(mContext,"昵称不得长于20个字符!",Toast.LENGTH_SHORT).show();
            return;
        }
        if(nickname.length() == 0){
            Toast.makeText(mContext,"昵称不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!(sex.equals("男") || sex.equals("女"))){
            Toast.makeText(mContext,"您的性别填写有误！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(signature.length() > 20){
            Toast.makeText(mContext,"个性化签名最多不超过20个字！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!isEmail(finish_personal_info_mail_text.getText().toString())){
            Toast.makeText(mContext,"您填写的邮箱有误！",Toast.LENGTH_SHORT).show();
            return;
        }
        if(NewsApi.getInstance(mContext).isNetworkConnected(mContext)){
            ModifyInfo();
        }else{
            Toast.makeText(mContext,"当前网络不可用，请检查网络！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is kept in alertDialog so the item listener can dismiss it; which is the index of
     * the tapped item in items.
     */
    public void showListAlertDialog(View view){
        //性别的可选值
        final String[] items = {"男","女"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finish_personal_info_sex_text.setText(items[which]);
            }
        });
        alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Fills the picker data from one response. Provinces and cities are appended, not replaced, so
     * the lists grow with each successful call. A failure leaves them as they were, and the
     * location picker then stays empty.
     */
    public void getCity(){
        DataHub.Instance().GetCity(mContext, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jsonObj) {
            }
            @Override
            public void onSuccess(JSONArray data) {
                try {
                    for(int i =0;i < data.length();i++) {
                        // Each province object must hold a city array whose entries carry areaId
                        // and areaName; a JSONException stops the loop, leaving allCityList with
                        // only the provinces read so far.
                        JSONObject provinceObj = data.getJSONObject(i);
                        JSONArray cityArr = provinceObj.getJSONArray("city");
                        List<Map<String, String>> currentCity = new ArrayList<>();
                        for (int j = 0; j < cityArr.length(); j++) {
                            Map<String,String> cityMap = new HashMap<>();
                            JSONObject city = cityArr.getJSONObject(j);
                            String areaId = city.getString("areaId");
                            String areaName = city.getString("areaName");
                            cityMap.put("areaId",areaId);
                            cityMap.put("areaName",areaName);
                            currentCity.add(cityMap);
                        }
                        allCityList.add(currentCity);
                    }
                }catch (JSONException e){
                }
                // The names come from a second, Gson-based parse of the same array. Index i here
                // lines up with index i in allCityList only while both parses read the same
                // elements.
                options1Items = parseData(data);
                for(int i = 0;i < options1Items.size();i++){
                    ArrayList<String> options2Items_data = new ArrayList<>();
                    for(int  j = 0;j < options1Items.get(i).getCityList().size();j ++ ){
                        options2Items_data.add(options1Items.get(i).getCityList().get(j).getAreaName());
                    }
                    //options2Items是记录着每个省的几级地区信息列表
                    options2Items.add(options2Items_data);
                }
            }
            @Override
            public void onFailed(String tip) {
            }
        });
    }

    /**
     * The picker returns positions, not values. Province and city fall back to "" when their lists
     * are empty. areaName is province followed by city. areaId comes from allCityList at the same
     * two positions, and falls back to "" too while getCity has not filled it.
     */
    public void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, View v) {
                //返回的分别是两个级别的选中位置
                String province ;
                String city ;
                if(options1Items.size()>0){
                    province = options1Items.get(options1).getPickerViewText();
                }else{
                    province = "";
                }
                // A province with an empty city list gives city "", so the area name is the
                // province name alone.
                if(options2Items.size() > 0 && options2Items.get(options1).size() > 0){
                    city = options2Items.get(options1).get(options2);
                }else{
                    city = "";
                }
                // 省和城市拼成地区名
                areaName = province + city;
                finish_personal_info_location_text.setText(areaName);
                areaId = allCityList.size() > options1 && allCityList.get(options1).size() > options2 ? allCityList.get(options1).get(options2).get("areaId") : "";
            }
        }).setTitleText("城市选择").
                setDividerColor(Color.BLACK).
                setTextColorCenter(Color.BLACK).
                setContentTextSize(20).build();
        // The lists are handed over as they stand when the picker opens; data that arrives later
        // is seen only the next time it opens.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Umeng session tracking needs onResume and onPause to be called in pairs for each visible
     * period of the page.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
