/*
 * Hosts the app's main tabbed screen. A tab bar swaps four lazily built fragments into one frame.
 * Its add tab instead opens an overlay that, for logged-in users, launches one of three posting
 * screens. On creation it starts two background threads that report the device and its last usage
 * interval by HTTP GET, loads the ad list and the user's profile through DataHub, then selects the
 * first tab. onResume and onPause stamp start and end times, in Unix seconds, into the
 * "action_timer" preferences, which GetActionThread reads on the next launch. A version check
 * compares the installed versionName with the server's number and shows an update dialog when the
 * server's is higher.
 */
package com.dalmeno.newsapp

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.dalmeno.newsapp.Sections.Home.AddNewEditActivity
import com.dalmeno.newsapp.Sections.Home.AddNewsLinkActivity
import com.dalmeno.newsapp.Sections.Home.AddNewsPictureActivity
import com.dalmeno.newsapp.Sections.Home.HomeFragment
import com.dalmeno.newsapp.Sections.Mine.MineFragment
import com.dalmeno.newsapp.Sections.Topic.TopicFragment
import com.dalmeno.newsapp.Sections.Video.VideoFragment
import com.dalmeno.newsapp.bean.UserInfo
import com.dalmeno.newsapp.core.NewsApi
import com.dalmeno.newsapp.custom.CustomUpdateBtn
import com.dalmeno.newsapp.util.DataHub
import com.dalmeno.newsapp.util.ICInternetEngine
import com.dalmeno.ui_component.TKTabBar
import com.umeng.analytics.MobclickAgent

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * The view fields are resolved by findViewById on first access, so nothing may touch them
     * before setContentView in onCreate.
     */
    val tabbar by lazy {findViewById<TKTabBar>(R.id.MainActivity_Tab)}
    val fragmentLayout by lazy {findViewById<FrameLayout>(R.id.MainActivity_FragmentLayout)}

    /**
     * Each fragment is built once on first use and reused afterwards, so switching tabs replaces
     * the frame's content with the same instance each time.
     */
    val home by lazy { HomeFragment() }
    val mine by lazy { MineFragment() }
    val video by lazy { VideoFragment() }
    val topic by lazy { TopicFragment() }

    val mask by lazy {findViewById<View>(R.id.main_mask)}
    /**
     * The add overlay: addLayout holds the three choice rows below and is shown together with
     * mask; tapping addLayout itself hides both again.
     */
    val addLayout by lazy{findViewById<RelativeLayout>(R.id.add_news_content_layout)}
    val addTextView by lazy {findViewById<RelativeLayout>(R.id.add_news_edit_layout)}
    val addPicView by lazy {findViewById<RelativeLayout>(R.id.add_news_photo_layout)}
    val addLinkView by lazy {findViewById<RelativeLayout>(R.id.add_news_link_layout)}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("TKF","MainActivity const")
        setContentView(R.layout.activity_main)

        // Both threads start before the views are wired and run in parallel with the rest of
        // onCreate; they only do network and preference work.
        val thread = GetStartThread()
        thread.start()

        val actthread = GetActionThread()
        actthread.start()



        initView()
        initViewEvent()

        // Ad loading runs without waiting for any tab to appear; its result goes into DataHub, not
        // into this activity.
        getListAd()

        // Runs after initViewEvent so the tab handlers are already set when index 0 is selected.
        tabbar.selectTabAtIndex(0)

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Session start in whole seconds since the epoch, stored as a string; onPause copies it
        // into laststarttime next to the matching end time.
        getSharedPreferences("action_timer", 0).edit().putString("startTime", (System.currentTimeMillis() / 1000).toString()).apply()
        //修改navigationBar颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Lets the layout draw behind the navigation bar and under a fullscreen layout while
            // keeping insets stable; the bar itself is painted black.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.navigationBarColor = Color.BLACK
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        val spf = getSharedPreferences("action_timer", 0)
        val now = (System.currentTimeMillis() / 1000).toString()
        // Writes the current pause time both as endTime and as lastendtime, and copies startTime
        // into laststarttime, so GetActionThread finds a complete start/end pair on the next
        // launch. Example: resumed at 1000, paused at 1300, so laststarttime=1000 and
        // lastendtime=1300.
        spf.edit().putString("endTime", now).putString("laststarttime", spf.getString("startTime", "")).putString("lastendtime", now).apply()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode)
        {
            // Back sends the app to the home screen instead of finishing it
            KeyEvent.KEYCODE_BACK -> {
                val homeIntent = Intent(Intent.ACTION_MAIN)

                homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                homeIntent.addCategory(Intent.CATEGORY_HOME)
                startActivity(homeIntent)

                // Returning true consumes the back press, so the default handling that would
                // finish this activity never runs.
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun initView()
    {
    }

    private fun initViewEvent()
    {
        // Returning false for the add item keeps the current tab selected; the add item only opens
        // the overlay through onAddTapped.
        tabbar.onShouldSelectItem = { item ->
            var ret = true

            if(item.id == R.id.MainActivity_Tab_Add){
                ret = false

                onAddTapped()
            }

            ret
        }

        tabbar.onSelectedItem = { last, cur ->
            var transaction = fragmentManager.beginTransaction()

            when (cur.id)
            {
                R.id.MainActivity_Tab_Home -> {
                    transaction?.replace(R.id.MainActivity_FragmentLayout,home)
                }

                R.id.MainActivity_Tab_Video ->{
                    transaction?.replace(R.id.MainActivity_FragmentLayout,video)
                }

                R.id.MainActivity_Tab_Add -> {

                }

                R.id.MainActivity_Tab_Topic -> {
                    transaction?.replace(R.id.MainActivity_FragmentLayout,topic)
                }

                R.id.MainActivity_Tab_Mine -> {
                    transaction?.replace(R.id.MainActivity_FragmentLayout,mine)
                }

                else -> {
                    // An unknown tab id puts an empty fragment in the frame, so the previous page
                    // is not left showing.
                    transaction?.replace(R.id.MainActivity_FragmentLayout,Fragment())
                }
            }
            // The add tab shows no page, so nothing is committed for it
            if (cur.id != R.id.MainActivity_Tab_Add) {
                transaction?.commit()
            }
        }

        // The profile request is sent once, during setup, whatever tab is chosen later.
        getPersonalInf()
    }

    private fun  onAddTapped()
    {
        // The overlay opens only when checkLoginStatus returns true; otherwise a tap on the add
        // tab does nothing here.
        if(NewsApi.getInstance(this).checkLoginStatus(this))
        {
            mask.visibility = View.VISIBLE
            addLayout.visibility = View.VISIBLE

            // The click listeners are set again on every tap; each set replaces the previous
            // listener, so only one handler per row stays active.
            addTextView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent()
                    intent.setClass(this@MainActivity,AddNewEditActivity::class.java)
                    // Starts the text editor with flag "0" and empty url, title and talk_id
                    // extras.
                    intent.putExtra("flag","0")
                    intent.putExtra("url","")
                    intent.putExtra("title","")
                    intent.putExtra("talk_id","")
                    startActivity(intent)

                }
            })
            addPicView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent()
                    intent.setClass(this@MainActivity,AddNewsPictureActivity::class.java)
                    intent.putExtra("talk_id","")
                    startActivity(intent)
                }
            })
            addLinkView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent()
                    intent.setClass(this@MainActivity,AddNewsLinkActivity::class.java)
                    intent.putExtra("talk_id","")
                    startActivity(intent)
                }
            })
            addLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mask.visibility = View.GONE
                    addLayout.visibility = View.GONE
                }

            })
        }
    }


    private fun getPersonalInf()
    {
        // run only executes the block at once; the request itself is asynchronous and its callback
        // fills in the user data later.
        run {
            DataHub.Instance().GetPersonalInfo(baseContext, DataHub.Instance().getToken(), object : DataHub.DataHubCallback {
                override fun onSuccess(obj: JSONArray) {

                }

                override fun onFailed(failedReason: String) {

                }

                override fun onSuccessObj(obj: JSONObject) {

                    try {
                        // All fields are read before any is assigned, so a missing key throws
                        // JSONException before UserInfo changes and leaves it untouched.
                        val dataObj = obj.getJSONObject("data")

                        val id = dataObj.getString("id")
                        val name = dataObj.getString("name")
                        val phone = dataObj.getString("phone")
                        val nickname = dataObj.getString("nickname")
                        val token = dataObj.getString("token")
                        val header = dataObj.getString("header")
                        val sex = dataObj.getString("sex")
                        val intro = dataObj.getString("intro")
                        val invite_code = dataObj.getString("invite_code")

                        // Only some of the parsed values are copied into the object returned by
                        // UserInfo.getUserInfo().
                        val userInfo = UserInfo.getUserInfo()
                        userInfo.id = id
                        userInfo.phone = phone
                        userInfo.nickname = nickname

                        userInfo.header = header
                        userInfo.sex = sex
                        userInfo.intro = intro

                        userInfo.invite_code = invite_code

                    } catch (e: JSONException) {

                    }
                }
            })
        }
    }
    fun CheckVersion(context:Context){
        val version = getLocalVersion()
        //检查版本信息
        DataHub.Instance().CheckVersion(context,version,object : DataHub.DataHubCallback{
            override fun onSuccess(obj: JSONArray) {

            }

            override fun onFailed(failedReason: String) {
            }

            override fun onSuccessObj(obj: JSONObject) {
                try {

                    val data = obj.getJSONObject("data")
                    val content = data.getString("content")
                    val isUpdate = data.getString("is_update")
                    val url = data.getString("url")
                    val serverVersion = data.getString("number")

                    // A negative result means the server number is higher. A malformed segment
                    // makes toInt throw NumberFormatException, which is caught below as
                    // IllegalArgumentException. So is the fallback text from getLocalVersion, and
                    // in both cases no dialog appears.
                    val isUpdateflag = VersionComparison(version,serverVersion)
                    if(isUpdateflag < 0){
                        // is_update decides whether the dialog forces an exit or can be dismissed.
                        showUpdateWindow(content,isUpdate,url,serverVersion);
                    }
                }
                catch (e:JSONException)  {
                }
                catch (e:IllegalArgumentException)  {
                }
            }

        })
    }
    fun getLocalVersion():String {
        val packageManager: PackageManager? = packageManager;
        val packageInfo: PackageInfo
        // Fallback message returned when the package lookup fails; it is not a numeric version.
        var version: String = "无法获取当前包版本号"
        try {
            packageInfo = packageManager!!.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (e: Exception) {

        }
        return  version
    }
    /**
     * Compares dot-separated numeric segments from left to right and returns at the first unequal
     * pair: -1 if the local segment is smaller, 1 if larger. Example: "1.2.10" against "1.3" gives
     * equal firsts (1, 1), then 2 < 3, so -1. "2.0" against "1.9" returns 1 on the first segment.
     */
    fun VersionComparison(versionLocal:String?, versionServer:String?): Int {
        // Check parameters
        if ( versionLocal == null || versionLocal.length == 0 ||
                versionServer == null || versionServer.length == 0) {
            // Null or empty input throws here. CheckVersion catches this as
            // IllegalArgumentException.
            throw IllegalArgumentException("Invalid parameter!")
        }

        var index1 = 0
        var index2 = 0
        while (index1 < versionLocal.length && index2 < versionServer.length) {
            val num1 = getValue(versionLocal, index1)
            val num2 = getValue(versionServer, index2)
            if (num1[0] < num2[0])
                return -1
            else if (num1[0] > num2[0])
                return 1
            else{
                // getValue returns the index of the dot that ended the segment, so +1 moves each
                // cursor to the first character of the next segment.
                index1 = num1[1] + 1
                index2 = num2[1] + 1
            }
        }

        if (index1 == versionLocal.length && index2 == versionServer.length)
            return 0

        if (index1 < versionLocal.length) {
            return 1
        } else {
            return -1
        }
    }

    /**
     * Reads digits from index up to the next dot or the string end. It returns the parsed number
     * in slot 0 and the stopping index in slot 1. Example: ("1.2.10", 2) gives [2, 3]. An empty or
     * non-numeric segment throws NumberFormatException from toInt.
     */
    fun getValue(version: String, index: Int): IntArray {
        val value = IntArray(2)
        val sb = StringBuilder()
        var i = index
        while (i < version.length && version[i] != '.') {
            sb.append(version[i])
            i++
        }
        value[0] = sb.toString().toInt()

        value[1] = i

        return value
    }

    fun showUpdateWindow(content:String, isUpdate:String,downloadUrl:String,version:String){
        val  dialog = MaterialDialog.Builder(this)
                .backgroundColor(Color.WHITE)
                .customView(R.layout.version_check_layout,false)
                .show()
        // The dialog is already shown before its views are looked up, so the texts and listeners
        // below are applied to a visible dialog.
        val  btn = dialog.findViewById(R.id.version_exit_btn) as Button
        val  notice = dialog.findViewById(R.id.version_update_notice) as TextView
        val  title = dialog.findViewById(R.id.version_update_title) as TextView
        val  updateBtn = dialog.findViewById(R.id.version_download_btn) as CustomUpdateBtn
        //强制升级
        if(isUpdate=="1"){
            btn.text = "退出"

        }else{
            //提示升级
            btn.text = "暂不更新"
            title.text = "当前有版本更新，快来体验最新版。"
        }
        // The server's content is rendered as HTML, so markup in it is shown formatted rather than
        // as raw tags.
        notice.text = Html.fromHtml(content)
        btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(isUpdate=="1"){
                    System.exit(0)
                }else{
                    dialog.dismiss()
                }
            }

        })
        updateBtn.InitData("0","youtiao","",downloadUrl)
       updateBtn.setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View?) {

           }

       })
    }
    fun getListAd(){
         DataHub.Instance().GetNewsAdList(baseContext,object: DataHub.DataHubCallback{
             override fun onSuccessObj(obj: JSONObject) {
                 try {
                     // Each array element is kept as its JSON text; the list reaches DataHub only
                     // if the whole array parsed, since an exception skips setAdList.
                     val items = ArrayList<String>()

                     val arrays = obj.getJSONArray("data")

                     for(i in 0 until arrays.length())
                     {
                         val item = arrays.getJSONObject(i)

                         val textString = item.toString()
                         items.add(textString)

                     }
                     DataHub.Instance().setAdList(items)
                 }
                 catch (e: JSONException)
                 {

                 }
             }

             override fun onSuccess(obj: JSONArray) {
             }

             override fun onFailed(failedReason: String) {
             }
         })
    }
    /**
     * Returns the telephony device id, or ANDROID_ID when that is null. The result is "" when
     * permission is missing or any exception occurs. It is called from the background threads
     * below.
     */
    fun getDeviceId(context: Context):String{
        var deviceId = ""
        try {
            val tm = context
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (tm != null) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // When permission is missing, it asks for it and returns "" for this call. The
                    // cast needs an Activity context, otherwise it throws ClassCastException,
                    // which the outer catch swallows.
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_PHONE_STATE), 1);
                }else {
                    if (tm.getDeviceId() != null) {
                        deviceId = tm.getDeviceId();
                    } else {
                        deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
                Log.d("deviceId--->", deviceId)
            }

        }catch (e:Exception){

        }

        return deviceId
    }

    inner class GetStartThread:Thread(){
        override fun run() {
            try {
                // Registers the device once per launch: imei and model are URL-encoded, while
                // channel and device are fixed query values.
                val imei = getDeviceId(this@MainActivity)
                val model = android.os.Build.MODEL
                var url = ""
                if("http://stats.example/api/sg_stat.php?".contains("dw_zc")){
                    url = ICInternetEngine.getServerUrl(baseContext) + "/api/sg_stat_dw_zc.php?type=add&imei="+URLEncoder.encode(imei, "utf-8") + "&model=" + URLEncoder.encode(model, "utf-8")+"&channel=xunwang&device=1"
                }else{
                    url = ICInternetEngine.getServerUrl(baseContext) + "/api/sg_stat.php?type=add&imei="+URLEncoder.encode(imei, "utf-8") + "&model=" + URLEncoder.encode(model, "utf-8")+"&channel=xunwang&device=1"
                }

                var backStr = ""
                val xmlUrl = URL(url)
                val urlConnection = xmlUrl.openConnection() as HttpURLConnection
                // The method must be set before getResponseCode, because that call sends the
                // request.
                urlConnection.setRequestMethod("GET") //注意，是先setRequestMethod，
                var responseCode = urlConnection.getResponseCode() //再getResponseCode
                // Only a 200 response has its body read; the text is just printed, and other codes
                // are ignored.
                if (responseCode == 200) {
                    val `is` = urlConnection.getInputStream()
                    //这里是对`is`流进行读取，就跟普通读取文件流没区别，不懂的就先去了解一下IO流
                    val br = BufferedReader(InputStreamReader(`is`))
                    var line: String? = br.readLine()
                    while (line != null) {
                        backStr += line + "\n"
                        line = br.readLine()
                    }
                    println("get方法取回内容：" + backStr)
                }

            }catch (e: Exception) {

            }
        }
    }

    /**
     * Reports one usage interval per launch from the "action_timer" values left by earlier
     * onResume and onPause calls. An uncleared last pair wins; otherwise the current start/end
     * pair is sent if an end time exists.
     */
    inner class GetActionThread:Thread(){
        override fun run() {
            val imei = getDeviceId(this@MainActivity)
            val model = android.os.Build.MODEL
            var spf = baseContext.getSharedPreferences("action_timer",0);

            val startTime = spf.getString("laststarttime","")
            val endTime = spf.getString("lastendtime","")
            val startTimeCur = spf.getString("startTime","")
            val endTimeCur = spf.getString("endTime","")
            try {
                var url = ""
                // laststarttime stays set until an upload of that pair gets a 200 reply, so a
                // failed report is retried on the next launch.
                if(startTime!=""){//上次timemap有值,先上传这个值
                    if("http://stats.example/api/sg_stat.php?".contains("dw_zc")){
                        // The times are appended unencoded; they hold the second counts written by
                        // onResume and onPause.
                        url = ICInternetEngine.getServerUrl(baseContext) + "/api/sg_stat_dw_zc.php?type=action&imei="+URLEncoder.encode(imei, "utf-8") + "&model=" + URLEncoder.encode(model, "utf-8")+"&starttime="+startTime+"&endtime="+endTime+"&channel=xunwang&device=1"
                    }else{
                        url = ICInternetEngine.getServerUrl(baseContext) + "/api/sg_stat.php?type=action&imei="+URLEncoder.encode(imei, "utf-8") + "&model=" + URLEncoder.encode(model, "utf-8")+"&starttime="+startTime+"&endtime="+endTime+"&channel=xunwang&device=1"
                    }

                    var backStr = ""
                    val xmlUrl = URL(url)
                    val urlConnection = xmlUrl.openConnection() as HttpURLConnection
                    urlConnection.setRequestMethod("GET") //注意，是先setRequestMethod，
                    var responseCode = urlConnection.getResponseCode() //再getResponseCode
                    if (responseCode == 200) {
                        val `is` = urlConnection.getInputStream()
                        //这里是对`is`流进行读取，就跟普通读取文件流没区别，不懂的就先去了解一下IO流
                        val br = BufferedReader(InputStreamReader(`is`))
                        var line: String? = br.readLine()
                        while (line != null) {
                            backStr += line + "\n"
                            line = br.readLine()
                        }
                        println("get方法取回内容：" + backStr)

                        var mEditor = spf.edit()
                        // Clearing both keys after success makes the next launch fall through to
                        // the current startTime/endTime pair instead.
                        mEditor.putString("laststarttime","")
                        mEditor.putString("lastendtime","")
                        mEditor.apply()
                    }

                }else if(endTimeCur!=""){//开始到结束间隔需要上传
                    if("http://stats.example/api/sg_stat.php?".contains("dw_zc")){
                        url = ICInternetEngine.getServerUrl(baseContext) + "/api/sg_stat_dw_zc.php?type=action&imei="+URLEncoder.encode(imei, "utf-8") + "&model=" + URLEncoder.encode(model, "utf-8")+"&starttime="+startTimeCur+"&endtime="+endTimeCur+"&channel=xunwang&device=1"
                    }else{
                        url = ICInternetEngine.getServerUrl(baseContext) + "/api/sg_stat.php?type=action&imei="+URLEncoder.encode(imei, "utf-8") + "&model=" + URLEncoder.encode(model, "utf-8")+"&starttime="+startTimeCur+"&endtime="+endTimeCur+"&channel=xunwang&device=1"
                    }

                    var backStr = ""
                    val xmlUrl = URL(url)
                    val urlConnection = xmlUrl.openConnection() as HttpURLConnection
                    urlConnection.setRequestMethod("GET") //注意，是先setRequestMethod，
                    var responseCode = urlConnection.getResponseCode() //再getResponseCode
                    if (responseCode == 200) {
                        val `is` = urlConnection.getInputStream()
                        //这里是对`is`流进行读取，就跟普通读取文件流没区别，不懂的就先去了解一下IO流
                        val br = BufferedReader(InputStreamReader(`is`))
                        var line: String? = br.readLine()
                        while (line != null) {
                            backStr += line + "\n"
                            line = br.readLine()
                        }
                        println("get方法取回内容：" + backStr)
                    }
                }

            }catch (e: IOException){

            }
        }
    }

}
