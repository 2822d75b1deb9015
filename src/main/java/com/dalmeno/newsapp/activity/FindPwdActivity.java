/*
 * Resets a forgotten password with a phone number, an SMS code and a new password. The send button
 * checks the phone format and asks DataHub for a code. On success it starts a 60-second countdown
 * on that button. The reset button validates all three inputs and calls DataHub.ResetPwd; success
 * shows a toast and closes the screen, and failure shows the returned message. Each input enlarges
 * its text to 20 while focused and returns to 13 when focus leaves, and Enter in the code field
 * moves focus to the password field.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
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
import com.dalmeno.newsapp.util.CountDownUtil;
import com.dalmeno.newsapp.util.DataHub;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码
 */
public class FindPwdActivity extends Activity {
    public Context mContext;
    public Activity mActivity;
    /**
     * The click handlers fill these from the inputs, and sendMsg and ResetPwd read them, so those
     * calls must come after the assignments.
     */
    public String phone = "";
    public String code = "";
    public String password = "";
    public boolean isShowPwd = false;
    public LinearLayout find_pwd_back_btn;
    public EditText find_pwd_phone_edittext;
    public TextView find_pwd_send_msg_btn;
    public EditText find_pwd_code_edittext;
    public EditText find_pwd_pwd_edittext;
    public Button find_pwd_register_btn;

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_layout);
        mContext = this;
        mActivity = this;

        initView();
    }

    private void initView()
    {
        find_pwd_back_btn = findViewById(R.id.find_pwd_back_btn);
        find_pwd_phone_edittext = findViewById(R.id.find_pwd_phone_edittext);
        find_pwd_send_msg_btn = findViewById(R.id.find_pwd_send_msg_btn);
        find_pwd_code_edittext = findViewById(R.id.find_pwd_code_edittext);
        find_pwd_pwd_edittext = findViewById(R.id.find_pwd_pwd_edittext);
        find_pwd_register_btn = findViewById(R.id.find_pwd_register_btn);
        find_pwd_back_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                mActivity.finish();
            }
        });

        find_pwd_phone_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus==true){
                    find_pwd_phone_edittext.setTextSize(20);
                }else {
                    find_pwd_phone_edittext.setTextSize(13);
                }

            }
        });

        find_pwd_code_edittext.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acting only on key-down keeps one Enter press from moving focus twice. Returning
                // true consumes the key, so Enter moves focus to the password field.
                if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
                    // The password field is made focusable in touch mode first so that
                    // requestFocus can succeed while the user is typing on a touch screen.
                    find_pwd_pwd_edittext.setFocusable(true);
                    find_pwd_pwd_edittext.setFocusableInTouchMode(true);
                    find_pwd_pwd_edittext.requestFocus();
                    find_pwd_pwd_edittext.findFocus();
                    return true;
                }
                // Other keys, and Enter's key-up, are not consumed, so the field handles them
                // normally.
                return false;
            }
        });

        find_pwd_code_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus==true){
                    find_pwd_code_edittext.setTextSize(20);
                }else {
                    find_pwd_code_edittext.setTextSize(13);
                }
            }
        });

        find_pwd_pwd_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus==true){
                    find_pwd_pwd_edittext.setTextSize(20);
                }else {
                    find_pwd_pwd_edittext.setTextSize(13);
                }
            }
        });

        find_pwd_send_msg_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // Only the phone is needed to request a code; an invalid number does nothing here
                // and shows no message.
                phone = find_pwd_phone_edittext.getText().toString();
                if(checkMobileNumber(phone)){
                    sendMsg();
                }
            }
        });

        find_pwd_register_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                phone = find_pwd_phone_edittext.getText().toString();
                code = find_pwd_code_edittext.getText().toString();
                password = find_pwd_pwd_edittext.getText().toString();
                // checkAccountPwd shows its own toast on failure, so this handler reports nothing.
                if(checkAccountPwd(phone,password,code)){
                    ResetPwd();
                }
            }
        });
    }

    public void ResetPwd(){
        // Only onSuccessObj and onFailed react; onSuccess with an array does nothing, so that
        // reply leaves the screen open with no message.
        DataHub.Instance().ResetPwd(mContext, phone, code, password, new DataHub.DataHubCallback() {
            @Override public void onSuccessObj(JSONObject jsonObj) {
                Toast.makeText(mContext,"修改密码成功！",Toast.LENGTH_SHORT).show();
                mActivity.finish();
            }
            @Override public void onSuccess(JSONArray jsonArray) {
            }
            @Override public void onFailed(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendMsg(){
        DataHub.Instance().ForgetPwdGetMsg(mContext, phone, new DataHub.DataHubCallback() {
            @Override public void onSuccessObj(JSONObject jsonObj) {
                // The countdown starts only after the request succeeds, so after a failed send the
                // button can be used again at once.
                SendMsgCount();
                Toast.makeText(mContext,"验证码已发送",Toast.LENGTH_SHORT).show();
            }
            @Override public void onSuccess(JSONArray jsonArray) {
            }
            @Override public void onFailed(String msg) {
                Toast.makeText(mContext,"获取验证码失败："+msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    //验证手机号码是否正确
    public boolean checkMobileNumber(String mobileNumber) {
        // TextUtils.isEmpty returns true for null and for "", so both fail before the regex.
        if (TextUtils.isEmpty(mobileNumber))
            return false;
        // The pattern needs a 1 followed by exactly ten digits, eleven in all, and matches() tests
        // the whole string: 10000000000 passes, while 1000000000 (ten digits) or a number with a
        // leading + fails.
        Pattern p = Pattern.compile("^1\\d{10}");
        Matcher m = p.matcher(mobileNumber);
        return m.matches();
    }

    //短信验证码---倒计时
    public void SendMsgCount() {
        // CountDownUtil drives the send button for 60000 ms, or 60 seconds, using the two colour
        // resources passed to it; the click listener handed to it makes the phone field
        // unfocusable.
        CountDownUtil countDownUtil = new CountDownUtil(find_pwd_send_msg_btn);
        countDownUtil.setCountDownMillis(60000L)
                .setCountDownColor(android.R.color.holo_blue_light, android.R.color.darker_gray)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        find_pwd_phone_edittext.setFocusable(false);
                    }
                })
                .start();
    }

    public boolean checkAccountPwd(String phone,String pwd,String code){
        //验证账号和密码
        if(phone.length()==0||pwd.length()==0){
            Toast.makeText(mContext,"账号或密码不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }else if(pwd.length()<6||pwd.length()>16){
            Toast.makeText(mContext,"密码长度必须是6-16位",Toast.LENGTH_SHORT).show();
            return false;
        }else{
            if(checkMobileNumber(phone)==false){
                Toast.makeText(mContext,"你输入的手机号格式不正确",Toast.LENGTH_SHORT).show();
                return false;
            }else if(code.equals("")){
                Toast.makeText(mContext,"验证码不能为空",Toast.LENGTH_SHORT).show();
                return false;
            }
            else{
                return true;
            }

        }
    }

    /**
     * 友盟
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
