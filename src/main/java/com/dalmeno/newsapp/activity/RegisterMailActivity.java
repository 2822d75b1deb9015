/*
 * Email registration screen: it checks the typed address against a regex, sends the address and
 * password through DataHub.RegisterMail, and on success saves the returned token and contact
 * fields to the "user_info" preferences before calling getUserInfo. getUserInfo reads the token
 * back from those preferences, fetches the profile, copies it into the UserInfo singleton and a
 * local database row, and then opens FinishPersonalInfoActivity. The order matters: the
 * preferences must be committed before getUserInfo runs, because that is the only place it reads
 * the token from. The back control closes the screen, and a text link switches to phone
 * registration.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMailActivity extends Activity implements View.OnClickListener{
    public Context mContext;
    public Activity mActivity;

    private boolean isShowPwd = false;


    public LinearLayout register_mail_back_btn;
    /**
     * Holds the email address in spite of its name; the click handler validates this text and
     * Register sends it.
     */
    public EditText register_mail_phone_edittext;
    public EditText register_mail_pwd_edittext;
    public Button register_mail_register_btn;
    public TextView register_mail_phone_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_mail_layout);
        mContext = this;
        mActivity = this;
        initView();
    }

    private void initView() {
        register_mail_back_btn = (LinearLayout) findViewById(R.id.register_mail_back_btn);
        register_mail_phone_edittext = (EditText) findViewById(R.id.register_mail_phone_edittext);
        register_mail_pwd_edittext = (EditText) findViewById(R.id.register_mail_pwd_edittext);
        register_mail_register_btn = (Button) findViewById(R.id.register_mail_register_btn);
        register_mail_phone_btn = (TextView) findViewById(R.id.register_mail_phone_btn);

        // Pressing Enter in the address field moves focus to the password field instead of
        // inserting a line break.
        register_mail_phone_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down event is acted on, so one press moves focus once; the matching
                // key-up falls through to the false return.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    register_mail_pwd_edittext.setFocusable(true);
                    register_mail_pwd_edittext.setFocusableInTouchMode(true);
                    register_mail_pwd_edittext.requestFocus();
                    register_mail_pwd_edittext.findFocus();
                    // Returning true consumes the Enter press so the EditText does not handle it
                    // as well.
                    return true;
                }
                return false;
            }
        });

        // The focused field is enlarged to 20 and shrinks back to 13 when focus leaves; the
        // password field below does the same.
        register_mail_phone_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    register_mail_phone_edittext.setTextSize(20);
                }else{
                    register_mail_phone_edittext.setTextSize(13);
                }
            }
        });
        register_mail_pwd_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    register_mail_pwd_edittext.setTextSize(20);
                }else{
                    register_mail_pwd_edittext.setTextSize(13);
                }
            }
        });

        register_mail_back_btn.setOnClickListener(this);
        register_mail_register_btn.setOnClickListener(this);
        register_mail_phone_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three click listeners registered in initView by view id.
        switch (view.getId()){
            case R.id.register_mail_back_btn: {
                mActivity.finish();
                break;
            }
            case R.id.register_mail_phone_btn: {
                Intent intent = new Intent();
                // Opens phone registration with an empty phone_num extra, so that screen starts
                // with no number filled in.
                intent.putExtra("phone_num","");
                intent.setClass(mContext,RegisterActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.register_mail_register_btn: {
                // Nothing is sent unless the address passes isEmail; otherwise only a format-error
                // toast is shown and the screen stays open.
                if(isEmail(register_mail_phone_edittext.getText().toString())){
                    Register();
                }else{
                    Toast.makeText(mContext,"邮箱格式有误，请查看后重试！",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Reads both fields at send time; the password is passed as typed, with no local length or
     * content check.
     */
    public void Register(){
        String mail = register_mail_phone_edittext.getText().toString();
        String pwd = register_mail_pwd_edittext.getText().toString();

        DataHub.Instance().RegisterMail(mContext, mail, pwd, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {

                // The success toast is shown before parsing, so it appears even when the response
                // lacks the expected fields.
                Toast.makeText(mContext,"注册成功!",Toast.LENGTH_SHORT).show();
                try {
                    // getJSONObject and getString throw JSONException when a key is missing. In
                    // that case nothing is saved, getUserInfo is skipped, and control jumps to the
                    // empty catch.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String token = dataObj.getString("token");
                    JSONObject userJsonObj = dataObj.getJSONObject("user");
                    String uPhone = userJsonObj.getString("phone");
                    String uEmail = userJsonObj.getString("email");
                    String uName = userJsonObj.getString("name");
                    String uRetype = userJsonObj.getString("retype");
                    DataHub.Instance().setToken(token);
                    // "user_info" is the preferences file that getUserInfo reads the token from,
                    // so the key names written here must match the ones read there.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("phone",uPhone);
                    editor.putString("token",token);
                    editor.putString("email",uEmail);
                    editor.putString("retype",uRetype);
                    // commit writes synchronously, so the token is already stored when getUserInfo
                    // reads it on the next line.
                    editor.commit();
                    getUserInfo();
                }catch (JSONException e){

                }
                // Runs after the try either way, so the screen closes on any success callback,
                // whether parsing worked or not.
                mActivity.finish();
            }

            @Override
            public void onFailed(final String errorMessage) {
                // On failure the server's message is appended to the toast, and the screen stays
                // open for another try.
                Toast.makeText(mContext,"注册失败："+errorMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void getUserInfo(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        final String token = sharedPreferences.getString("token","");
        // An empty token, the default when no "token" key is stored, skips the profile request
        // entirely.
        if (!token.equals("")){
            UserInfo.getUserInfo().setToken(token);
            DataHub.Instance().setToken(token);
            // The token is set on both UserInfo and DataHub before the request is made.
            DataHub.Instance().GetUserInfo(mContext, "", new DataHub.DataHubCallback() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                }

                @Override
                public void onSuccessObj(JSONObject jsonObject) {
                    try {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        String uNickname = dataObj.getString("name");
                        String uHeader = dataObj.getString("avatar");
                        String uSex = dataObj.getString("sex");
                        String uIntro = dataObj.getString("intro");
                        String uAreaName = dataObj.getString("areaName");
                        String uAreaId = dataObj.getString("areaId");
                        String uPhone = dataObj.getString("phone");
                        String uEmail = dataObj.getString("email");
                        String uRetype = dataObj.getString("retype");

                        String uId = dataObj.getString("id");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("user_id", uId);
                        // Records a "signin" analytics event tagged with the returned user id.
                        MobclickAgent.onEvent(mContext, "signin", map);
                        DataHub.Instance().setToken(token);
                        UserInfo.getUserInfo().setId(uId);
                        UserInfo.getUserInfo().setNickname(uNickname);
                        UserInfo.getUserInfo().setHeader(uHeader);
                        UserInfo.getUserInfo().setSex(uSex);
                        UserInfo.getUserInfo().setIntro(uIntro);
                        UserInfo.getUserInfo().setAreaName(uAreaName);
                        UserInfo.getUserInfo().setAreaId(uAreaId);
                        UserInfo.getUserInfo().setPhone(uPhone);
                        UserInfo.getUserInfo().setEmail(uEmail);
                        UserInfo.getUserInfo().setRetype(uRetype);

                        // The database row keeps the area name as the location; areaId and retype
                        // go only into UserInfo.
                        UserEntity user = new UserEntity();
                        user.setUserId(uId);
                        user.setUserNickName(uNickname);
                        user.setUserHeader(uHeader);
                        user.setUserSex(uSex);
                        user.setUserIntro(uIntro);
                        user.setUserLocation(uAreaName);
                        user.setUserPhone(uPhone);
                        user.setUserEmail(uEmail);
                        DBManager.getInstance(mContext).insertUser(user);

                        Intent intent = new Intent();
                        // Opens the profile-completion screen with isNewModify set to true; this
                        // starts only after every field above has parsed.
                        intent.putExtra("isNewModify", true);
                        intent.setClass(mContext,FinishPersonalInfoActivity.class);
                        mContext.startActivity(intent);
                    }catch (JSONException e){

                    }
                }

                @Override
                public void onFailed(String errorMessage) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent onResume/onPause calls are paired across the lifecycle so the analytics
        // library can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
