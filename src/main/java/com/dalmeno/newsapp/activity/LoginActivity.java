/*
 * Runs the password login screen. It wires the inputs and the links to other screens, checks the
 * typed phone and password locally, then calls DataHub.Login. On success, the token and user
 * fields go to four places: the user_info preferences, the UserInfo singleton, DataHub and a
 * UserEntity row through DBManager. The activity then returns RESULT_OK with its launching intent
 * and finishes. Login success also starts a channel fetch whose news lists are cached per channel
 * id in home_data preferences, while a failed login hides the loading mask and toasts the reason.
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
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks; InitView looks up each view once and the listeners and callbacks below
 * reuse those fields.
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private EditText login_phone_edittext,login_pwd_edittext;
	private Button login_login_btn;
	private TextView login_find_pwd,login_register_btn,login_login_by_account;
	private boolean isShowPwd = false;
	private Activity mActivity;
	private Context mContext;
	private Intent lastIntent;
	/**
	 * Request code that onActivityResult matches; a RESULT_OK under it is passed on to this
	 * screen's own caller.
	 */
	public static final int TO_LOGIN=0X003;
	private LinearLayout login_back_btn,login_loading_layout;
	private View login_mask;
	/**
	 * Both start empty and are refilled from the text fields on each login tap.
	 */
	private String phone="",password="";
	/**
	 * Channel ids from the latest channel list in response order; loadHomeData compares each
	 * finished channel with the last entry.
	 */
	public String[] section;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mContext=this;
		mActivity=this;
		// Kept so every success path can return the result together with the intent that started
		// this activity.
		lastIntent=getIntent();
		// Must follow setContentView, since findViewById searches the layout inflated there.
		InitView();
	}
	private void InitView() {
		login_back_btn=(LinearLayout) findViewById(R.id.login_back_btn);
		login_register_btn=(TextView) findViewById(R.id.login_register_btn);
		login_phone_edittext=(EditText)findViewById(R.id.login_phone_edittext);
		login_pwd_edittext=(EditText) findViewById(R.id.login_pwd_edittext);
		login_login_btn=(Button) findViewById(R.id.login_login_btn);
		login_find_pwd=(TextView) findViewById(R.id.login_find_pwd);
		login_login_by_account=(TextView) findViewById(R.id.login_login_by_account);
		login_mask=findViewById(R.id.login_mask);
	    login_loading_layout=(LinearLayout) findViewById(R.id.login_loading_layout);
		login_back_btn.setOnClickListener(this);
		login_register_btn.setOnClickListener(this);
		login_login_btn.setOnClickListener(this);
		login_find_pwd.setOnClickListener(this);
		login_login_by_account.setOnClickListener(this);
		// Enter on key down moves focus to the password field and returns true to consume the
		// event; other keys return false and keep default handling.
		login_phone_edittext.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode==KeyEvent.KEYCODE_ENTER)&&(event.getAction()==KeyEvent.ACTION_DOWN)) {
					login_pwd_edittext.setFocusable(true);
					login_pwd_edittext.setFocusableInTouchMode(true);
					login_pwd_edittext.requestFocus();
					login_pwd_edittext.findFocus();
					return true;
				}
				return false;
			}
		});
		// The focused field grows to text size 20 and drops to 13 when focus leaves; the
		// one-argument setTextSize uses sp units.
		login_phone_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					login_phone_edittext.setTextSize(20);
				}else {
					login_phone_edittext.setTextSize(13);
				}
			}
		});
		login_pwd_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					login_pwd_edittext.setTextSize(20);
				}else {
					login_pwd_edittext.setTextSize(13);
				}
			}
		});
	}

	/**
	 * Multiplies by scaledDensity and adds 0.5 before truncating, so it rounds to the nearest
	 * pixel, e.g. 13 sp at scale 1.5 is 19.5 + 0.5 = 20 px.
	 */
	public static int sp2px(Context context, float value) {
		final float scale=context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(value * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens registration with an empty phone_num extra and finishes this screen, so back
			// does not return here.
			case R.id.login_register_btn: {
				Intent intent=new Intent();
				intent.putExtra("phone_num","");
				intent.setClass(mContext, RegisterActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
				break;
			}
			// Only when checkAccountPwd passes are the mask shown and the network login started; a
			// failed check leaves the form editable.
			case R.id.login_login_btn:
				phone=login_phone_edittext.getText().toString();
				password= login_pwd_edittext.getText().toString();
				if (checkAccountPwd(phone,password)){
					showLoading();
					Login(phone,password);
				}
				break;
			// This case and login_login_by_account both switch screens and finish this one.
			case R.id.login_find_pwd:
				Intent intent=new Intent();
				intent.setClass(mContext,FindPwdActivity.class);
				mContext.startActivity(intent);
				mActivity.finish();
				break;
			case R.id.login_back_btn:
				mActivity.finish();
				break;
			case R.id.login_login_by_account:
				Intent intent1=new Intent(mContext,LoginByPhoneActivity.class);
				mContext.startActivity(intent1);
				mActivity.finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful TO_LOGIN result is forwarded and closes this screen; any other result
		// leaves it open.
		if (resultCode==RESULT_OK&&requestCode==TO_LOGIN){
			setResult(RESULT_OK,lastIntent);
			mActivity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the soft keyboard for both fields, then covers the form with the mask and loading
	 * layout; onFailed in Login hides them again.
	 */
	public void showLoading(){
		InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(login_phone_edittext.getWindowToken(),0);
		}
		inputMethodManager.hideSoftInputFromWindow(login_pwd_edittext.getWindowToken(),0);
		login_mask.setVisibility(View.VISIBLE);
		login_loading_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty input is rejected first, then a password outside 6 to 16 characters, e.g. length 5 or
	 * 17 fails while 6 and 16 pass; each rejection shows a short toast.
	 */
	public boolean checkAccountPwd(String tel, String pwd){
		if ((tel.length()==0)||(pwd.length()==0)){
			Toast.makeText(mContext,"账号或密码不能为空",Toast.LENGTH_SHORT).show();
			return false;
		}else if (pwd.length()<6||pwd.length()>16){
			Toast.makeText(mContext,"密码长度必须是6-16位",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Null or empty returns false at once; matches needs the whole string to fit, so 13800000000
	 * passes but a 10-digit or 12-digit number fails.
	 */
	public boolean checkMobileNumber(String mobileNum){
		if (TextUtils.isEmpty(mobileNum)) {
			return false;
		}
		return mobileNum.matches("^1\\d{10}");
	}

	public void Login(String tel,String pwd){
		DataHub.Instance().Login(mContext, tel, pwd, new DataHub.DataHubCallback() {
			@Override
			public void onSuccessObj(JSONObject jsonObject) {
				Log.d("登录:", "登录成功！");
				try {
					JSONObject json = jsonObject.getJSONObject("data");
					String token = json.getString("token");
					JSONObject userObj = json.getJSONObject("user");
					String phone = userObj.getString("phone");
					String id = userObj.getString("id");
					String nickName = userObj.getString("name");
					String header = userObj.getString("avatar");
					String sex = userObj.getString("sex");
					String intro = userObj.getString("intro");
					String invite_code = userObj.getString("invite_code");
					String area_id = userObj.getString("areaId");
					String area_name=userObj.getString("areaName");
					String email = userObj.getString("email");
					String realName = userObj.getString("retype");
					// Mode 0 is MODE_PRIVATE; commit writes synchronously, so phone and token are
					// stored before the activity finishes.
					SharedPreferences user_info=mContext.getSharedPreferences("user_info",0);
					SharedPreferences.Editor editor=user_info.edit();
					editor.putString("phone",phone);
					editor.putString("token",token);
					editor.commit();
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("user_id", id);
					// Analytics event signin carries the user id as its only parameter.
					MobclickAgent.onEvent(mContext,"signin",param);
					UserInfo.getUserInfo().setId(id);
					UserInfo.getUserInfo().setPhone(phone);
					UserInfo.getUserInfo().setNickname(nickName);
					UserInfo.getUserInfo().setHeader(header);
					UserInfo.getUserInfo().setSex(sex);
					UserInfo.getUserInfo().setIntro(intro);
					UserInfo.getUserInfo().setInvite_code(invite_code);
					UserInfo.getUserInfo().setAreaId(area_id);
					UserInfo.getUserInfo().setAreaName(area_name);
					UserInfo.getUserInfo().setRetype(realName);
					UserInfo.getUserInfo().setEmail(email);
					// setToken runs before getSectionData, so the channel request is made only
					// after DataHub holds the new token.
					DataHub.Instance().setToken(token);
					getSectionData();
					UserEntity userEntity=new UserEntity();
					userEntity.setUserId(id);
					userEntity.setUserNickName(nickName);
					userEntity.setUserHeader(header);
					userEntity.setUserSex(sex);
					userEntity.setUserIntro(intro);
					userEntity.setUserLocation(area_name);
					userEntity.setUserPhone(phone);
					userEntity.setUserEmail(email);
					DBManager.getInstance(mContext).insertUser(userEntity);
					// The result is set and the activity finished right after the channel fetch
					// starts, without waiting for its callbacks.
					setResult(RESULT_OK,lastIntent);
					mActivity.finish();
				} catch (JSONException e) {
					onFailed(e.getMessage());
				}
			}
			@Override
			public void onSuccess(JSONArray jsonArray) {

			}
			@Override
			public void onFailed(String reason) {
				login_mask.setVisibility(View.GONE);
				login_loading_layout.setVisibility(View.GONE);
				Toast.makeText(mContext,"登录失败：" + reason,Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Rebuilds section from the returned array and starts one loadHomeData request per channel as
	 * each id is read; a JSONException ends the loop and leaves later slots null.
	 */
	public void getSectionData(){
		DataHub.Instance().GetChannelsList(mContext, 1, 10, new DataHub.DataHubCallback() {
			@Override
			public void onSuccessObj(JSONObject jsonObject) {
			}
			@Override
			public void onSuccess(JSONArray jsonArray) {
				int i;
				try{
					section=new String[jsonArray.length()];
					for (i = 0; i < jsonArray.length(); i++) {
						section[i] = jsonArray.getJSONObject(i).getString("id");
						loadHomeData(section[i]);
					}}catch (JSONException e){
				}
			}
			@Override
			public void onFailed(String s) {
			}
		});
	}
	/**
	 * Stores the response's data array as a JSON string under the channel id in home_data
	 * preferences, replacing any earlier entry; parse errors and failures leave the cache
	 * unchanged.
	 */
	public void loadHomeData(final String channel_id) {
		DataHub.Instance().GetNewsList(mContext, channel_id, 1, 10, "0", "", "", new DataHub.DataHubCallback() {
			@Override
			public void onSuccessObj(JSONObject jsonobj) {
				try {
					JSONArray jsonArray = jsonobj.getJSONArray("data");
					SharedPreferences homeData = mContext.getSharedPreferences("home_data", 0);
					SharedPreferences.Editor editor = homeData.edit();
					editor.putString(channel_id, jsonArray.toString());
					editor.commit();
					// once the last channel's news is cached, report success and close
					if (section[section.length-1].equals(channel_id)){
						setResult(RESULT_OK,lastIntent);
						mActivity.finish();
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void onSuccess(JSONArray jsonArray) {
			}
			@Override
			public void onFailed(String s) {
			}
		});
	}
	@Override
	public void onResume() {
		// The onResume and onPause MobclickAgent calls are paired so analytics brackets the time
		// this screen is in the foreground.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
