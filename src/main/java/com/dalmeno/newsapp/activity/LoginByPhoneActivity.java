/*
 * Phone-number login screen: the user types a mobile number, asks for a verification code, then
 * submits the number and code to sign in. A send-code click goes through checkMobileNumber and
 * SendMsgRequest, which either hands the number to the registration screen or starts a 60-second
 * countdown on the send button. A login click goes through checkAccountCode, showLoading and
 * Login. A successful login stores the phone and token in the "user_info" preferences, fills the
 * UserInfo singleton and the DataHub token, inserts a UserEntity into the database, returns
 * RESULT_OK with the launching intent, closes the screen and posts a login-changed message on the
 * EventBus.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.util.CountDownUtil;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginByPhoneActivity extends Activity implements View.OnClickListener{


    /**
     *  views
     * */
    private Context mContext;//上下文
    private Activity mActivity;//活动
    /**
     * The intent that started this activity; it is passed back to setResult, so the caller
     * receives its own intent together with RESULT_OK.
     */
    private Intent lastIntent;//传话
    private LinearLayout  login_by_phone_back_btn;//回退按钮
    private TextView  login_by_phone_send_msg_btn,login_by_phone_by_account;//发信息按钮 ，账户
    private EditText  login_by_phone_phone_edittext,login_by_phone_code_edittext;//电话号码，验证码
    private Button  login_by_phone_login_btn;//登陆按钮
    /**
     * Overlay shown together with login_loading_layout while the login request runs; Login's
     * onFailed hides both again.
     */
    private View login_phone_mask;
    private LinearLayout  login_loading_layout;//登陆加载


    /**
     *  values
     * */
    private String  phone="";
    private String  code = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_by_phone_layout);
        mContext = this;
        mActivity = this;
        // Kept so that Login and loadHomeData can hand it back through setResult.
        lastIntent = this.getIntent();
        InitView();//初始化
    }



    /**
     *  event
     * */
    private void  InitView(){

        // Every view is looked up here, so this must run after setContentView or findViewById
        // returns null; the four clickable views all share this activity as listener.
        login_by_phone_back_btn    =(LinearLayout) findViewById(R.id.login_by_phone_back_btn);
        login_by_phone_send_msg_btn=(TextView)     findViewById(R.id.login_by_phone_send_msg_btn);
        login_by_phone_by_account  =(TextView)     findViewById(R.id.login_by_phone_by_account);
        login_by_phone_phone_edittext=(EditText)   findViewById(R.id.login_by_phone_phone_edittext);
        login_by_phone_code_edittext =(EditText)   findViewById(R.id.login_by_phone_code_edittext);

        login_by_phone_login_btn   =(Button) findViewById(R.id.login_by_phone_login_btn);
        login_phone_mask           = findViewById(R.id.login_phone_mask);
        login_loading_layout       =(LinearLayout) findViewById(R.id.login_phone_loading_layout);

        login_by_phone_back_btn.setOnClickListener(this);
        login_by_phone_send_msg_btn.setOnClickListener(this);
        login_by_phone_by_account.setOnClickListener(this);
        login_by_phone_login_btn.setOnClickListener(this);

        // Enter on the phone field moves focus to the code field instead of being typed. Only
        // ACTION_DOWN is consumed by returning true; the matching key-up falls through with false.
        login_by_phone_phone_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyCode ==KeyEvent.KEYCODE_ENTER && keyEvent.getAction()==KeyEvent.ACTION_DOWN ){
                    login_by_phone_code_edittext.setFocusable(true);
                    login_by_phone_code_edittext.setFocusableInTouchMode(true);
                    login_by_phone_code_edittext.requestFocus();
                    login_by_phone_code_edittext.findFocus();
                    return true;
                }
                return false;
            }
        });

        // The focused field grows to text size 20 and shrinks back to 13 when focus leaves; the
        // code field below uses the same pair of sizes.
        login_by_phone_phone_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    login_by_phone_phone_edittext.setTextSize(20);
                }else{
                    login_by_phone_phone_edittext.setTextSize(13);
                }
            }
        });

        login_by_phone_code_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    login_by_phone_code_edittext.setTextSize(20);
                }else{
                    login_by_phone_code_edittext.setTextSize(13);
                }
            }
        });

        // Enter in the code field makes it non-focusable, which drops focus out of it; it stays
        // that way until Enter in the phone field makes it focusable again.
        login_by_phone_code_edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode ==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN ){
                    login_by_phone_code_edittext.setFocusable(false);
                    login_by_phone_code_edittext.setFocusableInTouchMode(false);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public  void onClick(View view){

        // The ids here are those of the four views given this listener in InitView.
        switch (view.getId()) {

            case R.id.login_by_phone_back_btn://响应返回键
                mActivity.finish();
                break;

            // Switching to account login starts LoginActivity and finishes this screen without
            // calling setResult.
            case R.id.login_by_phone_by_account://切换到账号登录
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                mActivity.finish();
                break;

            // A code is requested only when the number passes checkMobileNumber; an invalid number
            // is ignored here without a toast, unlike the login path.
            case R.id.login_by_phone_send_msg_btn://响应发送
                phone = login_by_phone_phone_edittext.getText().toString();
                if(checkMobileNumber(phone)){
                       SendMsgRequest();
                }
                break;

            // checkAccountCode shows its own toast when it fails; only a passing check shows the
            // overlay and sends the request.
            case R.id.login_by_phone_login_btn://响应登陆
                phone = login_by_phone_phone_edittext.getText().toString();
                code  = login_by_phone_code_edittext.getText().toString();
                if(checkAccountCode(phone,code)){
                        showLoading();//加载登陆界面
                        Login();//登陆请求
                }
                break;
            default:
                break;
        }


    }


    /**
     * Hides the soft keyboard for both fields through their window tokens, then shows the mask and
     * loading layout; they stay visible until Login fails or the activity finishes.
     */
    public void  showLoading(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        if(imm!=null){
            imm.hideSoftInputFromWindow(login_by_phone_phone_edittext.getWindowToken(), 0);
        }
        imm.hideSoftInputFromWindow(login_by_phone_code_edittext.getWindowToken(), 0);

        login_phone_mask.setVisibility(View.VISIBLE);
        login_loading_layout.setVisibility(View.VISIBLE);

    }


    /**
     *  校验账号，密码
     * */
    public boolean  checkAccountPwd(String account ,String pwd){
        // Emptiness is checked first, so an empty password gets the empty message rather than the
        // length one; for length, 5 characters fail and 6 or 16 pass.
        if(account.length() ==0 ||pwd.length()==0){
            Toast.makeText(mContext,"账号或密码不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }else if(pwd.length() < 6 || pwd.length() > 16){
            Toast.makeText(mContext,"密码长度必须是6-16位",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 发送验证码倒计时
     * */
    public void  SendMsgCount(){
        // The countdown is bound to the send button and runs 60*1000 = 60000 ms with the two
        // system colours; the listener handed to it makes the phone field non-focusable.
        CountDownUtil countDownUtil=new CountDownUtil(login_by_phone_send_msg_btn);
        countDownUtil.setCountDownMillis(60*1000)
                .setCountDownColor(android.R.color.holo_blue_light, android.R.color.darker_gray)
                .setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        login_by_phone_phone_edittext.setFocusable(false);
                    }
                })
                .start();

    }


    /**
     *  请求发送获取信息
     * */
    public void  SendMsgRequest(){
        // The reply's "isreg" decides the branch: "1" sends the number to RegisterActivity as the
        // "phone_num" extra and closes this screen, and any other value starts the countdown and
        // shows a toast. A missing "isreg" throws JSONException, which is caught and ignored, so
        // the user sees nothing.
        DataHub.Instance().LoginGetMsg(mContext, phone, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject object) {
                try {
                    String isReg  = object.getString("isreg");
                    if(isReg.equals("1")){//为1 执行注册动作
                        //注册资料页面---------------------------------------
                        Intent  intentReg =  new Intent();
                        intentReg.putExtra("phone_num",phone);
                        //指定跳转界面
                        intentReg.setClass(mContext,RegisterActivity.class);
                        //开始活动
                        mContext.startActivity(intentReg);
                        mActivity.finish();
                    }else{//否则发送验证码
                        //判断发送完成，然后启动倒计时,发送成功
                        SendMsgCount();
                        Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                  }
                } catch (JSONException e) {}
            }
            @Override
            public void onSuccess(JSONArray array) {}
            @Override
            public void onFailed(String msg) {
                // Shows the failure text after a fixed prefix.
                Toast.makeText(mContext,"获取验证码失败："+msg,Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     *  请求登陆
     * */
    public void Login() {

        // Only the object callback carries the login reply; the array callback is left empty.
        DataHub.Instance().LoginByCode(mContext, phone, code, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray array) {}
            @Override
            public void onSuccessObj(JSONObject object) {
                Log.d("登录:", "登录成功！");
                try {
                    // The reply must hold data.token and data.user with all nine string keys read
                    // below. getString throws if any key is missing, and the catch routes that
                    // into onFailed, which hides the overlay and shows the JSON error text.
                    JSONObject dataObject = object.getJSONObject("data");
                    String login_token = dataObject.getString("token");
                    JSONObject userObject = dataObject.getJSONObject("user");
                    String loginPhone = userObject.getString("phone");
                    String userID = userObject.getString("id");
                    String userName = userObject.getString("name");
                    String userHeader = userObject.getString("avatar");
                    String userSex = userObject.getString("sex");
                    String userIntro = userObject.getString("intro");
                    String userInviteCode = userObject.getString("invite_code");
                    String userEmail = userObject.getString("email");
                    String userLocation = userObject.getString("areaName");
                    // Preferences file "user_info" opened in mode 0 (private); commit writes
                    // synchronously before the code goes on.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("user_info", 0).edit();
                    editor.putString("phone", loginPhone);
                    editor.putString("token", login_token);
                    editor.commit();
                    // The UserInfo singleton receives id, phone, nickname, header, sex, intro and
                    // invite code; email and area name go only to the database entity built below.
                    UserInfo.getUserInfo().setId(userID);
                    UserInfo.getUserInfo().setPhone(loginPhone);
                    UserInfo.getUserInfo().setNickname(userName);
                    UserInfo.getUserInfo().setHeader(userHeader);
                    UserInfo.getUserInfo().setSex(userSex);
                    UserInfo.getUserInfo().setIntro(userIntro);
                    UserInfo.getUserInfo().setInvite_code(userInviteCode);
                    DataHub.Instance().setToken(login_token);
                    UserEntity user = new UserEntity();
                    user.setUserId(userID);
                    user.setUserNickName(userName);
                    user.setUserHeader(userHeader);
                    user.setUserSex(userSex);
                    user.setUserIntro(userIntro);
                    user.setUserLocation(userLocation);
                    user.setUserPhone(loginPhone);
                    user.setUserEmail(userEmail);
                    DBManager.getInstance(mContext).insertUser(user);
                    // The result is set before finish so that the caller receives RESULT_OK along
                    // with its own launching intent.
                    setResult(Activity.RESULT_OK, lastIntent);
                    mActivity.finish();
                    //广播发送
                    NewsMetaChangedMessage msg = new NewsMetaChangedMessage("", 0, "", "", 0);
                    msg.loginStatus = true;
                    msg.setLoginStatusChanged();
                    EventBus.getDefault().post(msg);
                } catch (JSONException e) {
                    onFailed(e.getMessage());
                }
            }
            @Override
            public void onFailed(String msg) {
                // Undoes showLoading's overlay so the user can try again; the keyboard stays
                // hidden.
                login_phone_mask.setVisibility(View.GONE);
                login_loading_layout.setVisibility(View.GONE);

                Toast.makeText(mContext,"登录失败："+msg,Toast.LENGTH_SHORT).show();
            }
        });
    }


    //获取频道列表并缓存各频道首页数据
    public   void   getSectionData(){

        // Fetches page 1 of the channel list at 10 per page, records channel ids in section and
        // starts loadHomeData for each id. A JSON error stops the loop and is ignored, and a
        // failed request does nothing.
        DataHub.Instance().GetChannelsList(mContext, 1, 10, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray array) {
                int i = 0;
                try {
                    for (i = 0; i < array.length(); i++) {
                        section = new String[array.length()];
                        JSONObject channelObject = array.getJSONObject(i);
                        section[i] = channelObject.getString("id");
                        loadHomeData(section[i]);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onSuccessObj(JSONObject object) {}
            @Override
            public void onFailed(String msg) {}
        });

    }



    /**
     * Each channel's news array is saved as JSON text in the "home_data" preferences, keyed by
     * channel id. The screen closes with RESULT_OK when the reply being handled belongs to the
     * last id in section, whatever order the replies arrive in.
     */
    public  void  loadHomeData(final String channel_id){
        DataHub.Instance().GetNewsList(mContext, channel_id, 1, 10, "", "", "", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray array) {
                SharedPreferences.Editor editor = mContext.getSharedPreferences("home_data", 0).edit();
                editor.putString(channel_id, array.toString());
                editor.commit();
                if(section[section.length-1].equals(channel_id)){
                    setResult(Activity.RESULT_OK,lastIntent);
                    mActivity.finish();
                }
            }
            @Override
            public void onSuccessObj(JSONObject object) {

            }
            @Override
            public void onFailed(String msg) {}
        });
    }


    /**
     * Channel ids filled by getSectionData; loadHomeData compares against its last entry.
     */
    private  String[] section;

    /**
     *  检验手机号码
     * */
    public  boolean  checkMobileNumber(String  mobileNum){
        // Null or empty input returns false before matching. Otherwise the whole string must be a
        // 1 followed by exactly 10 digits: "12345678901" passes, while "1234567890" (10 digits)
        // and "22345678901" fail.
        if(TextUtils.isEmpty(mobileNum)){
            return  false;
        }else{
            return  mobileNum.matches("^1\\d{10}");
        }
    }


    /*账户校验*/
    public  boolean   checkAccountCode(String  account,String  verifyCode){
        // Three checks run in order (empty number, number format, empty code), and each failure
        // shows one toast and returns false, so only the first problem is reported. The code is
        // checked only for being empty, not for its length.
        if(account.length() ==0){
            Toast.makeText(mContext,"账号或密码不能为空",Toast.LENGTH_SHORT).show();
            return  false;
        }
        if(!checkMobileNumber(account)) {
            Toast.makeText(mContext, "你输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
            return  false;
        }
        if(verifyCode.equals("")){
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return  false;
        }
        return  true;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics SDK's session tracking; onPause below ends it.
        MobclickAgent.onResume(this);//友盟统计sdk
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计sdk
    }
}//end
