/*
 * Shows one discussion topic and lets the user share it. On creation the activity looks up a
 * cached topic row in the local database, or fetches the topic from the server when nothing is
 * cached. Either path fills the title, intro, image and share-URL fields and then calls initView,
 * which hands them to the list view and wires the buttons. The share popup reads the same fields.
 * For the WeChat targets it builds a web-page message on a worker thread, downloading the image as
 * a thumbnail and squeezing it under IMAGE_SIZE bytes as JPEG before sending it through the SDK.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.TalkDetailEntity;
import com.dalmeno.newsapp.util.DataHub;
import com.midelix.ydyl.greendao.gen.DBManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    话题详情
     */
public class TalkDetailActivity extends Activity {
    private ImageView talk_detail_back,talk_detail_image,talk_detail_share,talk_detail_add;
    private TextView talk_detail_title,talk_detail_name,talk_detail_intro;
    private TalkDetailListView talk_detail_listview;
    /**
     * These start empty and are filled before initView runs, either from the local row or from the
     * server reply. While talk_image is still empty, the share handlers use the bundled header
     * image as the thumbnail.
     */
    private String talk_id = "", talk_title = "", talk_intro = "", talk_image = "", talk_share_url = "";
    private RelativeLayout talk_detail_title_layout,talk_detail_header_layout;
    private Context mContext;
    /**
     * sharePopWindow() builds and shows a popup only while this field is null.
     */
    public PopupWindow sharePopWindow;
    //微信分享
    public IWXAPI api;
    // 图片压缩大小限制
    public static final int IMAGE_SIZE = 32768;//32k
    /**
     * Running sum of every dy the list reports since initView attached the listener. It
     * approximates how far the list has scrolled from its top and drives the header's visibility.
     */
    private int DyTotal = 0;
    private Activity mActivtiy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_detail_layout);
        // Both hold this activity. Later code casts mContext back to Activity to reach the window.
        mContext = this;
        mActivtiy = this;
        // The app is registered with the SDK here, before any share handler calls api.
        api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        talk_id = getIntent().getStringExtra("talk_id");
        talk_detail_listview = (TalkDetailListView)findViewById(R.id.talk_detail_listview);
        talk_detail_back = (ImageView)findViewById(R.id.talk_detail_back);
        talk_detail_title = (TextView)findViewById(R.id.talk_detail_title);
        talk_detail_image = (ImageView)findViewById(R.id.talk_detail_image);
        talk_detail_name = (TextView)findViewById(R.id.talk_detail_name);
        talk_detail_intro = (TextView)findViewById(R.id.talk_detail_intro);
        talk_detail_add = (ImageView)findViewById(R.id.talk_detail_add);
        talk_detail_share = (ImageView)findViewById(R.id.talk_detail_share);
        talk_detail_title_layout = (RelativeLayout)findViewById(R.id.talk_detail_title_layout);
        talk_detail_header_layout = (RelativeLayout)findViewById(R.id.talk_detail_header_layout);
        // The local database is checked first, and only the first matching row is read.
        List<TalkDetailEntity> talk_list = DBManager.getInstance(mContext).queryTalkDetail(talk_id);
        // With no cached row the view stays unset until the server reply arrives, because
        // getTalkInfo calls initView from its success callback.
        if(talk_list.size()==0){
            getTalkInfo();
        }else {
            TalkDetailEntity info = talk_list.get(0);
            talk_title = info.getTalk_title();
            talk_intro = info.getTalk_intro();
            talk_image = info.getTalk_image();
            talk_share_url = info.getTalk_shareUrl();
            initView();
        }
    }
    /**
     * Must run only after the four talk fields are set, since it copies them into the list view
     * and the header views.
     */
    private void initView(){
        talk_detail_listview.setLayoutManager(new LinearLayoutManager(mContext));
        talk_detail_listview.setTalk_id(talk_id);
        talk_detail_listview.setTalk_image(talk_image);
        talk_detail_listview.setTalk_intro(talk_intro);
        talk_detail_listview.setTalk_title(talk_title);
        talk_detail_listview.setTalk_share_url(talk_share_url);
        talk_detail_listview.setEmptyView(R.layout.empty_layout);
        // Loads the list from its cache right after the topic data and empty layout are set.
        talk_detail_listview.loadCacheData();
        talk_detail_listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                DyTotal += dy;
                // With a density of 2.75, Dp2Px gives 50 * 2.75 + 0.5 = 138 pixels. The header
                // hides once the list has moved more than 138 px down and reappears when it
                // scrolls back above that.
                if(DyTotal>Dp2Px(mContext,50)){
                    talk_detail_header_layout.setVisibility(View.GONE);
                }else {
                    talk_detail_header_layout.setVisibility(View.VISIBLE);
                }
                Log.d("Scroll_dy",""+dy);
            }
        });
        talk_detail_title.setText(talk_title);
        talk_detail_name.setText(talk_title);
        talk_detail_intro.setText(talk_intro);
        // Images whose URL ends in .gif go through Glide's GIF path so they animate; other images
        // load as still pictures.
        if (talk_image.endsWith(".gif")) {
            Glide.with(mContext).load(talk_image).asGif().into(talk_detail_image);
        } else {
            Glide.with(mContext).load(talk_image).into(talk_detail_image);
        }
        talk_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivtiy.finish();
            }
        });
        talk_detail_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-news screen opens only when the login check passes and receives this
                // topic's id.
                if(NewsApi.getInstance(mContext).checkLoginStatus(mContext)){
                    Intent intent = new Intent();
                    intent.setClass(mContext, AddNewsActivity.class);
                    intent.putExtra("talk_id",talk_id);
                    mContext.startActivity(intent);
                }
            }
        });
        talk_detail_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopWindow(v);
            }
        });
    }
    /**
     * Requests the topic by talk_id and reads name, abstract, image and share_url from the reply's
     * data object. If any of these keys is missing, getString throws, initView is skipped and the
     * screen stays unfilled. A failure callback does nothing.
     */
    public void getTalkInfo(){
        DataHub.Instance().GetTalkInfo(mContext, talk_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    talk_title = data.getString("name");
                    talk_intro = data.getString("abstract");
                    talk_image = data.getString("image");
                    talk_share_url = data.getString("share_url");
                    initView();
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }
    /**
     * Builds a full-screen popup with four actions, dims the activity window to half opacity and
     * shows the popup at the bottom of the root view. Every action except the mask tap closes the
     * popup itself, and the mask tap only closes it. Each of these paths restores the window alpha
     * to 1.0 and clears FLAG_DIM_BEHIND.
     */
    public void sharePopWindow(final View parent){
        final View view = parent.getRootView();
        // 一个自定义的布局，作为显示的内容
        if (sharePopWindow == null) {
            // The content view is inflated without a parent because the popup itself hosts it.
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.share_pop_layout, null);
            RelativeLayout share_pop_wxpy = (RelativeLayout) contentView.findViewById(R.id.share_pop_wxpy);// 微信
            RelativeLayout share_pop_wxpyq = (RelativeLayout) contentView.findViewById(R.id.share_pop_wxpyq);//微信朋友圈
            RelativeLayout share_copy_link = (RelativeLayout) contentView.findViewById(R.id.share_copy_link);//复制连接
            RelativeLayout share_pop_collect = (RelativeLayout) contentView.findViewById(R.id.share_pop_collect);//收藏
            LinearLayout share_pop_mask = (LinearLayout) contentView.findViewById(R.id.share_pop_mask);//遮罩布局
            //屏幕宽度
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;

            //屏幕高度
            int screenHeight = dm.heightPixels;

            int statusBarHeight = 0;
            //获取状态栏高度
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            }
            // On screens with a notch the status bar height is added to the popup height;
            // otherwise it is subtracted. For example, with 2000 px and a 72 px bar the popup is
            // 2072 px tall on a notched screen and 1928 px otherwise.
            boolean hasNotchInScreen = NewsApi.getInstance(mContext).hasNotchInScreen((Activity)mContext);
            if(hasNotchInScreen){
                screenHeight = screenHeight+statusBarHeight;
            }else {
                screenHeight = screenHeight-statusBarHeight;
            }

            final PopupWindow mPopupWindow = new PopupWindow(contentView,
                    screenWidth,screenHeight);
            ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the activity window behind the popup; the handlers below undo this before
            // dismissing.
            TalkDetailActivity.setBackgroundAlpha(0.5f,mContext);
            // Focusable so the popup receives touches and key events ahead of the activity.
            mPopupWindow.setFocusable(true);
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // A tap on the mask area outside the share buttons closes the popup without sharing.
            share_pop_mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TalkDetailActivity.setBackgroundAlpha(1.0f,mContext);
                    ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });
            share_pop_wxpy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the WeChat client a toast is shown and the popup stays open.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(mContext, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Runs on a worker thread because getBitmap downloads the image over the
                        // network, which Android does not allow on the main thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = talk_share_url;
                                WXMediaMessage msg = new WXMediaMessage(webpage);

                                msg.title = talk_title;
                                String mdesc = talk_intro;
                                // The description keeps at most the first 100 characters of the
                                // intro, and HTML markup is stripped to plain text. For example, a
                                // 250-character intro is cut to 100 characters before conversion.
                                if (mdesc.length()>100){
                                    mdesc = mdesc.substring(0,100);
                                    msg.description = Html.fromHtml(mdesc).toString();
                                }else {
                                    msg.description = Html.fromHtml(mdesc).toString();
                                }

                                Bitmap thumb;

                                // An empty image URL, or an image getBitmap fails to fetch (it
                                // returns null), falls back to the bundled header image.
                                if (talk_image.equals("")) {
                                    thumb = BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.temp_header);
                                } else {
                                    thumb = getBitmap(talk_image);
                                }
                                if (thumb == null) thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                                // The thumbnail for a chat message is drawn over white.
                                Bitmap mThumb = TalkDetailActivity.drawableBitmapOnWhiteBg(mContext, thumb);
                                //分享缩略图压缩，最多32k，否则缩略图不显示
                                msg.thumbData = compressImage(mThumb);
                                //分享缩略图
                                msg.setThumbImage(mThumb);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The current time in milliseconds tags each request.
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                // Sends the page to a single chat.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                            }
                        }).start();
                        // The popup closes right away on the main thread, without waiting for the
                        // worker thread to finish sending.
                        TalkDetailActivity.setBackgroundAlpha(1.0f,mContext);
                        ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mPopupWindow.dismiss();
                    }
                }
            });
            share_pop_wxpyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(mContext, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = talk_share_url;
                                WXMediaMessage msg = new WXMediaMessage(webpage);

                                msg.title = talk_title;
                                String mdesc = talk_intro;
                                if (mdesc.length()>100){
                                    mdesc = mdesc.substring(0,100);
                                    msg.description = Html.fromHtml(mdesc).toString();
                                }else {
                                    msg.description = Html.fromHtml(mdesc).toString();
                                }

                                Bitmap thumb;

                                if (talk_image.equals("") ) {
                                    thumb = BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.temp_header);
                                } else {
                                    thumb = getBitmap(talk_image);
                                }
                                if (thumb == null) thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                                // The Moments and favourite thumbnails are drawn over
                                // R.color.charity instead of white, and no setThumbImage call
                                // follows.
                                Bitmap mThumb = TalkDetailActivity.drawableBitmapOnGrayBg(mContext, thumb);
                                //分享缩略图压缩，只支持32k
                                msg.thumbData = compressImage(mThumb);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                // Posts the page to the Moments timeline.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                api.sendReq(req);
                            }
                        }).start();
                        TalkDetailActivity.setBackgroundAlpha(1.0f,mContext);
                        ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mPopupWindow.dismiss();
                    }
                }
            });
            //收藏
            share_pop_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(mContext, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = talk_share_url;
                                WXMediaMessage msg = new WXMediaMessage(webpage);

                                msg.title = talk_title;
                                String mdesc = talk_intro;
                                if (mdesc.length()>100){
                                    mdesc = mdesc.substring(0,100);
                                    msg.description = Html.fromHtml(mdesc).toString();
                                }else {
                                    msg.description = Html.fromHtml(mdesc).toString();
                                }

                                Bitmap thumb;

                                if (talk_image.equals("")) {
                                    thumb = BitmapFactory.decodeResource(getResources(),
                                            R.mipmap.temp_header);
                                } else {
                                    thumb = getBitmap(talk_image);
                                }
                                if (thumb == null) thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                                Bitmap mThumb = TalkDetailActivity.drawableBitmapOnGrayBg(mContext, thumb);
                                //分享缩略图压缩，只支持32k
                                msg.thumbData = compressImage(mThumb);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                // Saves the page to WeChat favourites; apart from the scene, this
                                // handler builds the same message as the Moments one.
                                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                                api.sendReq(req);
                            }
                        }).start();
                        TalkDetailActivity.setBackgroundAlpha(1.0f,mContext);
                        ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mPopupWindow.dismiss();
                    }
                }
            });
            //复制分享连接
            share_copy_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the share URL as plain text, and this action does not need the WeChat
                    // client.
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(talk_share_url);
                    Toast.makeText(mContext, "复制连接成功！!",Toast.LENGTH_LONG).show();
                    TalkDetailActivity.setBackgroundAlpha(1.0f,mContext);
                    ((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });

        }

    }
    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public static void setBackgroundAlpha(float bgAlpha, Context mBaseContext) {
        // mBaseContext must be an Activity, because the cast fails otherwise. The alpha applies to
        // the whole window: 0.5 dims it while the popup is shown and 1.0 restores it.
        Activity activity = (Activity) mBaseContext;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Downloads and decodes an image from a URL on the calling thread. It returns null if the URL
     * is malformed, the connection fails, the stream cannot be decoded or anything else throws.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // The declared content length becomes the buffer size; a missing length (-1) or zero
            // falls back to the default buffer.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {

        }
        // Null here makes the share handlers fall back to the bundled header image.
        return bm;
    }

    /**
     * Copies the bitmap onto an ARGB_8888 canvas of the same size filled with R.color.charity.
     * Transparent pixels then carry that colour before compressImage encodes the bitmap as JPEG,
     * which has no alpha channel.
     */
    public static Bitmap drawableBitmapOnGrayBg(Context context, Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(context.getResources().getColor(R.color.charity));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint());
        return output;
    }
    /**
     * Same as drawableBitmapOnGrayBg, but the background is filled with R.color.white.
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(context.getResources().getColor(R.color.white));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint());
        return output;
    }
    // 这里提供了一种压缩方法，有需要也可以用其他方法
    public static byte[] compressImage(Bitmap image) {
        try {
            // Encodes the bitmap as JPEG into memory, lowering quality until the bytes fit
            // IMAGE_SIZE.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;

            // Each pass re-encodes at the current quality and then lowers it by 10. If the first
            // encode is 40000 bytes, the loop tries 100, then 90, then 80 and so on until the
            // output is 32768 bytes or less.
            while (baos.toByteArray().length > IMAGE_SIZE) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            // The input bitmap is recycled here, so it must not be drawn after this call.
            image.recycle();
            byte[] bitmaparray = baos.toByteArray();
            baos.close();
            return bitmaparray;
        } catch (Exception e) {
            // Any exception, including one from closing the stream, returns null, and the message
            // is then sent with null thumbData.
            return null;
        }

    }
    /**
     * Rounds dp times density to the nearest pixel: for 50 dp at a density of 3.0 this gives
     * 150.5, truncated to 150.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
