/*
 * Registers an account with a phone number, an SMS code and a password. The send button checks the
 * number's format, calls SendMsgRequest, and on success starts a 60-second countdown on itself.
 * The register button validates the three fields with checkAccountPwd and calls RegisterRequest.
 * That stores the returned token and phone in the "user_info" SharedPreferences, and getUserInfo
 * reads the token back, fetches the profile, copies it into the UserInfo singleton and the local
 * database, and opens FinishPersonalInfoActivity. Enter keys move focus from phone to code to
 * password, each field's text grows while it has focus, and the mail button switches to
 * RegisterMailActivity.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dalmeno.newsapp.util.CountDownUtil;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last values read from the three input fields, which the request methods send.
 */
public class RegisterActivity extends Activity {

    private Context mContext;

    private LinearLayout register_back_btn;
    private TextView register_send_msg_btn;
    private TextView register_mail_btn;
    private EditText register_phone_edittext;
    private EditText register_code_edittext;
    private EditText register_pwd_edittext;
    private Button register_register_btn;
    private Activity mActivity;
    /**
     * phone, code and password are copied from the fields only when a button is clicked, and
     * SendMsgRequest and RegisterRequest then read these copies.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private boolean isShowPwd = false;
    /**
     * Number passed in by the caller to prefill the phone field.
     */
    private String phone_num = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        mContext = this;
        mActivity = this;
        phone_num = getIntent().getStringExtra("phone_num");
        InitView();

    }

    private void InitView() {
        register_back_btn   = (LinearLayout) findViewById(R.id.register_back_btn);
        register_phone_edittext = (EditText)findViewById(R.id.register_phone_edittext);
        register_send_msg_btn = (TextView)findViewById(R.id.register_send_msg_btn);
        register_code_edittext  = (EditText)findViewById(R.id.register_code_edittext);
        register_pwd_edittext   = (EditText)findViewById(R.id.register_pwd_edittext);
        register_register_btn   = (Button)findViewById(R.id.register_register_btn);
        register_mail_btn       = (TextView)findViewById(R.id.register_mail_btn);
        // When a number was passed in, it is filled in and focus moves straight to the code field.
        if (!phone_num.equals("")) {
            register_phone_edittext.setText(phone_num);
            register_code_edittext.setFocusable(true);
            register_code_edittext.setFocusableInTouchMode(true);
            register_code_edittext.requestFocus();
            register_code_edittext.findFocus();
        }

        register_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        register_send_msg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = register_phone_edittext.getText().toString();
                // A malformed number sends no request and shows no message on this path.
                if (checkMobileNumber(phone)) {
                    SendMsgRequest();
                }
            }
        });

        register_phone_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ENTER key-down moves focus on, and returning true consumes it; every
                // other key and the key-up return false, so the field handles them as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    register_code_edittext.setFocusable(true);
                    register_code_edittext.setFocusableInTouchMode(true);
                    register_code_edittext.requestFocus();
                    register_code_edittext.findFocus();
                    return true;
                }
                return false;
            }
        });

        register_phone_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // setTextSize(float) is in sp, so the focused field shows 20sp text and an
                // unfocused one 13sp; the other two fields follow the same rule.
                if (hasFocus) {
                    register_phone_edittext.setTextSize(20.0f);
                }
                else {
                    register_phone_edittext.setTextSize(13.0f);
                }
            }
        });

        register_code_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    register_pwd_edittext.setFocusable(true);
                    register_pwd_edittext.setFocusableInTouchMode(true);
                    register_pwd_edittext.requestFocus();
                    register_pwd_edittext.findFocus();
                    return true;
                }
                return false;
            }
        });

        register_code_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    register_code_edittext.setTextSize(20.0f);
                }
                else {
                    register_code_edittext.setTextSize(13.0f);
                }
            }
        });

        register_pwd_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both branches return false, so Enter in the password field is never consumed
                // here and keeps its default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return false;
            }
        });

        register_pwd_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    register_pwd_edittext.setTextSize(20.0f);
                }
                else {
                    register_pwd_edittext.setTextSize(13.0f);
                }
            }
        });

        register_register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = register_phone_edittext.getText().toString();
                code = register_code_edittext.getText().toString();
                password = register_pwd_edittext.getText().toString();
                // A request is sent only when every check passes; otherwise checkAccountPwd has
                // already shown the reason.
                if (checkAccountPwd(phone, password, code)) {
                    RegisterRequest();
                }
            }
        });

        register_mail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished after starting the mail screen, so Back from there does
                // not return here.
                Intent intent = new Intent();
                intent.setClass(mContext, RegisterMailActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

    }

    // Accepts 11-digit numbers starting with 1
    public boolean checkMobileNumber(String mobileNumber){
        boolean flag = false;
        try{
            // Empty or null input returns false before any regex work.
            if(TextUtils.isEmpty(mobileNumber))
                return flag;

            Pattern p = Pattern.compile("^1\\d{10}");
            Matcher m = p.matcher(mobileNumber);
            // matches() needs the whole string to fit the pattern: "13800138000" passes, while
            // "23800138000" (wrong first digit) and "1380013800" (ten digits) fail.
            flag = m.matches();
        }catch (Exception e){
            flag = false;
        }

        return flag;
    }

    public void SendMsgCount() {
        // Runs a 60000 ms countdown (60 seconds) on the send button, using the two system colors
        // given. The click handler passed to CountDownUtil takes focus off the phone field and
        // gives it to the code field.
        CountDownUtil countDownUtil = new CountDownUtil(register_send_msg_btn);
        countDownUtil.setCountDownMillis(60000L)
                .setCountDownColor(android.R.color.holo_blue_light, android.R.color.darker_gray)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        register_phone_edittext.setFocusable(false);
                        register_code_edittext.setFocusable(true);
                        register_code_edittext.setFocusableInTouchMode(true);
                        register_code_edittext.requestFocus();
                        register_code_edittext.findFocus();
                    }
                }).start();
    }

    public boolean checkAccountPwd(String phone, String pwd, String code){

        // Checks run in a fixed order, and the first failure shows its toast and returns. For
        // example, phone "13800138000" with password "abc12" (5 characters) reports the length
        // rule even when the code is empty.
        if(phone.length() == 0 || pwd.length() == 0){
            Toast.makeText(mContext, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The accepted password length is 6 to 16 characters, both inclusive.
        if(pwd.length() < 6 || pwd.length() > 16){
            Toast.makeText(mContext, "密码长度必须是6-16位", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!checkMobileNumber(phone)) {
            Toast.makeText(mContext, "你输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The code is only checked for emptiness here; its value is left to the server.
        if (code.equals("")) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void SendMsgRequest(){
        DataHub.Instance().RegisterGetMsg(mContext, phone, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jObj) {
                // The countdown starts only after the server confirms the send. A failure shows a
                // toast that includes the server message instead.
                SendMsgCount();
                Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONArray jArray) {

            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(mContext, "获取验证码失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void RegisterRequest() {
        DataHub.Instance().Register(mContext, phone, code, password, "", "", "", new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject jObj) {
                // The success toast is shown before the response is parsed, so it appears even if
                // parsing later fails.
                Toast.makeText(mContext, "注册成功!", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jsonObject = jObj.getJSONObject("data");
                    String token = jsonObject.getString("token");

                    JSONObject object = jsonObject.getJSONObject("user");
                    String phone_r = object.getString("phone");
                    object.getString("name");
                    String user_id = object.getString("id");

                    // The token goes to DataHub first, so later requests carry it.
                    DataHub.Instance().setToken(token);

                    HashMap<String, String> map = new HashMap();
                    map.put("user_id", user_id);
                    MobclickAgent.onEvent(mContext, "register", map);

                    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putString("phone", phone_r);
                    mEditor.putString("token", token);
                    // commit writes synchronously, so getUserInfo on the next line reads back the
                    // token that was just stored.
                    mEditor.commit();
                    getUserInfo();

                } catch (JSONException e) {
                }
                // Runs whether or not parsing succeeded, and right after getUserInfo issues its
                // request, so the profile callback arrives after this screen has finished.
                mActivity.finish();
            }

            @Override
            public void onSuccess(JSONArray jArray) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Does nothing when no token is stored. Otherwise it sets the token on UserInfo and DataHub
     * before the profile request is sent.
     */
    public void getUserInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        if (!token.equals("")) {
            UserInfo.getUserInfo().setToken(token);
            DataHub.Instance().setToken(token);
            DataHub.Instance().GetUserInfo(mContext, "", new DataHub.DataHubCallback() {
                @Override
                public void onSuccessObj(JSONObject jObj) {
                    // All ten keys are required: any missing one throws JSONException and skips
                    // storage, the "signin" event and navigation.
                    try {
                        JSONObject datJsonObject = jObj.getJSONObject("data");
                        String name = datJsonObject.getString("name");
                        String header = datJsonObject.getString("avatar");
                        String sex = datJsonObject.getString("sex");
                        String intro = datJsonObject.getString("intro");
                        String areaName = datJsonObject.getString("areaName");
                        String areaId = datJsonObject.getString("areaId");
                        String phone = datJsonObject.getString("phone");
                        String email = datJsonObject.getString("email");
                        String retype = datJsonObject.getString("retype");
                        String id = datJsonObject.getString("id");

                        HashMap<String, String> map = new HashMap();
                        map.put("user_id", id);
                        MobclickAgent.onEvent(mContext, "signin", map);

                        DataHub.Instance().setToken(token);
                        UserInfo.getUserInfo().setId(id);
                        UserInfo.getUserInfo().setNickname(name);
                        UserInfo.getUserInfo().setHeader(header);
                        UserInfo.getUserInfo().setSex(sex);
                        UserInfo.getUserInfo().setIntro(intro);
                        UserInfo.getUserInfo().setAreaName(areaName);
                        UserInfo.getUserInfo().setAreaId(areaId);
                        UserInfo.getUserInfo().setPhone(phone);
                        UserInfo.getUserInfo().setEmail(email);
                        UserInfo.getUserInfo().setRetype(retype);

                        // The entity stores eight of the fields, while areaId and retype are kept
                        // only in the UserInfo singleton.
                        UserEntity userEntity = new UserEntity();
                        userEntity.setUserId(id);
                        userEntity.setUserNickName(name);
                        userEntity.setUserHeader(header);
                        userEntity.setUserSex(sex);
                        userEntity.setUserIntro(intro);
                        userEntity.setUserLocation(areaName);
                        userEntity.setUserPhone(phone);
                        userEntity.setUserEmail(email);

                        DBManager.getInstance(mContext).insertUser(userEntity);
                        Intent intent = new Intent();
                        // Opens the personal-info screen with isNewModify set to true.
                        intent.putExtra("isNewModify", true);
                        intent.setClass(mContext, FinishPersonalInfoActivity.class);
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onSuccess(JSONArray jArray) {

                }

                @Override
                public void onFailed(String msg) {

                }
            });
        }

    }

    /**
     * Reports resume and pause to the analytics agent for this screen's session.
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
