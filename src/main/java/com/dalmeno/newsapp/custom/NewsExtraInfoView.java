/*
 * Drives a bar of like, comment, favorite and share controls for one news item. Callers fill the
 * public fields through the setters, which redraw icons and counts. Taps then reach onClick, which
 * sends like and favorite requests through DataHub, opens NewsCommentActivity with the item's
 * fields, or opens a share popup. Successful like and favorite replies update the fields and post
 * a NewsMetaChangedMessage on the default EventBus. Share actions build a WeChat web-page message
 * on a background thread, fetching and flattening a thumbnail and shrinking it under IMAGE_SIZE
 * before handing it to the SDK client made in initView; the hosting Context must be an Activity
 * for the popup and its dimming.
 */
package com.dalmeno.newsapp.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.util.DataHub;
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
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for the four controls wired in initView, so onClick dispatches on
 * the tapped view's id.
 */
public class NewsExtraInfoView extends LinearLayout implements View.OnClickListener{

    /**
     * Child views looked up in initView right after the layout is inflated; the setters below
     * redraw them directly.
     */
    public ImageView NewsExtraInfo_zan_icon;
    public TextView NewsExtraInfo_zan_num;
    public ImageView NewsExtraInfo_comment_icon;
    public TextView NewsExtraInfo_comment_num;
    public ImageView NewsExtraInfo_collect_icon;
    public ImageView NewsExtraInfo_share_icon;
    public LinearLayout NewsExtraInfo_zan_layout;
    public RelativeLayout NewsExtraInfo_collect_layout;
    public RelativeLayout NewsExtraInfo_share_layout;
    public LinearLayout NewsExtraInfo_comment_layout;

    /**
     * Item state, all kept as strings: counts hold decimal digits and statuses hold "1" for set
     * and "0" for unset. Each is empty until a caller sets it, and null would throw wherever
     * equals or Integer.valueOf is called on it.
     */
    public String good_count = "";
    public String comment_count = "";
    public String good_status = "";
    public String collect_status = "";
    public String shareUrl = "";
    public String news_id = "";
    public String title = "";
    public String content = "";
    public String image = "";
    public String nocomm = "";

    public View mainView = null;

    /**
     * WeChat Open SDK client created and registered in initView and shared by every share handler,
     * including those running on background threads.
     */
    public IWXAPI api;

    public String getGood_status() {
        return good_status;
    }

    /**
     * Only "1" shows the clicked icon; any other value, including "0" or "", shows the plain one,
     * and null throws NullPointerException from equals.
     */
    public void setGood_status(String good_status) {
        this.good_status = good_status;
        if (good_status.equals("1")) {
            NewsExtraInfo_zan_icon.setImageResource(R.mipmap.hot_click);
        } else {
            NewsExtraInfo_zan_icon.setImageResource(R.mipmap.hot);
        }
    }

    public String getImage() {
        return image;
    }

    /**
     * The image string is fetched as a URL by getBitmap at share time; an empty string makes the
     * share use the bundled header picture instead.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getCollect_status() {
        return collect_status;
    }

    public String getNocomm() {
        return nocomm;
    }

    public void setNocomm(String nocomm) {
        this.nocomm = nocomm;
    }

    /**
     * Same rule as setGood_status: only "1" shows the filled star.
     */
    public void setCollect_status(String collect_status) {
        this.collect_status = collect_status;
        if (collect_status.equals("1")) {
            NewsExtraInfo_collect_icon.setImageResource(R.mipmap.star_click);
        } else {
            NewsExtraInfo_collect_icon.setImageResource(R.mipmap.ic_star);
        }
    }

    public String getGood_count() {

        return good_count;
    }

    /**
     * The value must parse as an int, since handleGoodCount calls Integer.valueOf on it; e.g.
     * "12345" is stored as given but displayed as 1.2W.
     */
    public void setGood_count(String good_count) {

        this.good_count = good_count;
        NewsExtraInfo_zan_num.setText(handleGoodCount());
    }

    public String getComment_count() {
        return comment_count;
    }

    /**
     * Unlike the like count, the comment count is displayed exactly as given, with no k/w/W
     * shortening.
     */
    public void setComment_count(String _count) {

        this.comment_count = _count;

        NewsExtraInfo_comment_num.setText(comment_count);
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * This URL becomes the web page link in every share message and the text put on the clipboard
     * by the copy row.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public View getMainView() {
        return mainView;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /**
     * Each constructor hands off to initView, so every creation path inflates the layout, creates
     * the SDK client and binds the children.
     */
    public NewsExtraInfoView(Context context) {
        super(context);
        initView(context, null);
    }

    public NewsExtraInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NewsExtraInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // attachToRoot true makes the inflated views children of this LinearLayout, which is why
        // the findViewById calls below, made on this view, can find them.
        LayoutInflater.from(context).inflate(R.layout.news_extra_info_layout, this, true);


        // The same id string is passed to createWXAPI and registerApp, and the client is ready
        // before any share tap can reach it.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        // This view is never added to the hierarchy, so it has no window to anchor the share
        // popup; the tapped share button anchors it.
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.login_layout, null);

        // These lookups must follow the inflate above; before it they would return null and the
        // casts and setters would fail.
        NewsExtraInfo_zan_icon = (ImageView) findViewById(R.id.NewsExtraInfo_zan_icon);
        NewsExtraInfo_zan_num = (TextView) findViewById(R.id.NewsExtraInfo_zan_num);
        NewsExtraInfo_comment_icon = (ImageView) findViewById(R.id.NewsExtraInfo_comment_icon);
        NewsExtraInfo_comment_num = (TextView) findViewById(R.id.NewsExtraInfo_comment_num);
        NewsExtraInfo_collect_icon = (ImageView) findViewById(R.id.NewsExtraInfo_collect_icon);
        NewsExtraInfo_share_icon = (ImageView) findViewById(R.id.NewsExtraInfo_share_icon);
        NewsExtraInfo_zan_layout = (LinearLayout) findViewById(R.id.NewsExtraInfo_zan_layout);
        NewsExtraInfo_collect_layout = (RelativeLayout) findViewById(R.id.NewsExtraInfo_collect_layout);
        NewsExtraInfo_share_layout = (RelativeLayout) findViewById(R.id.NewsExtraInfo_share_layout);

        NewsExtraInfo_zan_layout.setOnClickListener(this);
        // Only the comment icon takes comment taps, while like, favorite and share listen on their
        // whole surrounding layouts.
        NewsExtraInfo_comment_icon.setOnClickListener(this);
        NewsExtraInfo_collect_layout.setOnClickListener(this);
        NewsExtraInfo_share_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A like needs a passed login check and then fires only when good_status is exactly "0",
        // so a liked item, or one whose status was never set, ignores the tap; there is no unlike
        // path here.
        if (v.getId() == R.id.NewsExtraInfo_zan_layout) {
            if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                if (good_status.equals("0")) {
                    SubmitNewsGood();
                }
            }
        } else if (v.getId() == R.id.NewsExtraInfo_comment_icon) {
            // Hands the item's strings to NewsCommentActivity as extras under their field names;
            // an item that was never filled sends empty strings.
            Intent _intent = new Intent();
            _intent.putExtra("news_id", news_id);
            _intent.putExtra("collect_status", collect_status);
            _intent.putExtra("shareUrl", shareUrl);
            _intent.putExtra("title", title);
            _intent.putExtra("content", content);
            _intent.putExtra("nocomm", nocomm);
            _intent.setClass(getContext(), NewsCommentActivity.class);
            getContext().startActivity(_intent);
        } else if (v.getId() == R.id.NewsExtraInfo_collect_layout) {
            // Favorite checks login but not the current status and calls SubmitNewsCollect in
            // either state; its reply handler decides which way the status flips.
            if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                SubmitNewsCollect();
            }
        } else if (v.getId() == R.id.NewsExtraInfo_share_layout) {
            sharePopWindow(v);
        }
    }

    /**
     * Sends the like through DataHub. Only onSuccessObj changes anything, so a failure or an array
     * reply leaves icon, count and status as they were. On success the count is bumped locally,
     * e.g. "41" becomes "42", rather than read from the reply.
     */
    public void SubmitNewsGood() {
        DataHub.Instance().NewsGood(getContext(), news_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject json) {
                NewsExtraInfo_zan_icon.setImageResource(R.mipmap.hot_click);
                // good_count keeps its unshortened integer form here; only the label text goes
                // through handleGoodCount.
                good_count = (Integer.valueOf(good_count) + 1) + "";
                NewsExtraInfo_zan_num.setText(handleGoodCount());
                good_status = "1";
                // The lists that show this item update their copy, so a rebound row keeps the like.
                NewsMetaChangedMessage msg = new NewsMetaChangedMessage(news_id, 0, "", "", 0);
                msg.rateChangedCount = 1;
                msg.setRateChanged();
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onSuccess(JSONArray array) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * On success collect_status flips: "0" becomes "1", and any other value, "1" or "", becomes
     * "0". Failures and array replies change nothing.
     */
    public void SubmitNewsCollect() {
        DataHub.Instance().CollectNews(getContext(), news_id, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject json) {
                if (collect_status.equals("0")) {
                    collect_status = "1";
                    NewsExtraInfo_collect_icon.setImageResource(R.mipmap.star_click);
                } else {
                    collect_status = "0";
                    NewsExtraInfo_collect_icon.setImageResource(R.mipmap.ic_star);
                }
                NewsMetaChangedMessage msg = new NewsMetaChangedMessage(news_id, 0, "", "", 0);
                // The message carries the new state as a boolean rather than a toggle, so
                // receivers get the exact value.
                msg.isFavorite = collect_status.equals("1");
                msg.setFavoriteChanged();
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onSuccess(JSONArray array) {

            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Strings already holding the 万 unit pass through unchanged; anything else must parse as an
     * int and goes through getDataSize, e.g. "2500" becomes 2.5k.
     */
    public String CommentCountHandle(String count) {
        if (count.contains("万")) {
            return count;
        }

        int commentCount = Integer.valueOf(count);
        return NewsExtraInfoView.getDataSize(commentCount);
    }

    /**
     * Below 1000 the number is printed as is; below 10000 it is divided by 1000 with one decimal
     * and a k suffix, otherwise divided by 10000 with a w suffix. E.g. 999 gives 999, 1234 gives
     * 1.2k, 15000 gives 1.5w. The pattern ###0.0 always keeps one decimal, so 3000 gives 3.0k.
     */
    public static String getDataSize(long size){
        DecimalFormat format = new DecimalFormat("###0.0");
        if (size<1000)return size+"";
        else if(size<10000)
            return format.format(size/1000f)+"k";
        else
            return format.format(size/10000f)+"w";

    }

    public void showShare() {
        // Shows share_layout in a MaterialDialog with chat and timeline targets; in this code only
        // the cancel row's handler dismisses it, so the dialog stays open after a share starts.
        final MaterialDialog _dialog = new MaterialDialog.Builder(getContext())
                .backgroundColor(Color.WHITE)
                .customView(R.layout.share_layout, false)
                .show();

        RelativeLayout share_pop_cancel_layout = (RelativeLayout) _dialog.findViewById(R.id.share_pop_cancel_layout);
        RelativeLayout share_pop_wxpy = (RelativeLayout) _dialog.findViewById(R.id.share_pop_wxpy);
        RelativeLayout share_pop_wxpyq = (RelativeLayout) _dialog.findViewById(R.id.share_pop_wxpyq);

        share_pop_cancel_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });

        share_pop_wxpy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install check runs on the main thread so the toast can be shown directly;
                // the message itself is built on a new thread because getBitmap does a blocking
                // network read.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(getContext(), "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;

                            String desc_tmp = content;

                            // Content is cut to its first 100 chars before HTML is stripped, so
                            // markup counts toward the limit and the visible description can be
                            // shorter than 100 chars.
                            if (desc_tmp.length() > 100) {
                                msg.description = Html.fromHtml(desc_tmp.substring(0, 100)).toString();
                            } else {
                                msg.description = Html.fromHtml(desc_tmp).toString();
                            }


                            Bitmap thumb = null;

                            // An empty image string skips the download and uses the bundled header
                            // picture.
                            if (image.equals("")) {
                                // 頭像
                                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                            } else {
                                thumb = getBitmap(image);
                            }

                            // The thumbnail is drawn onto white before JPEG encoding, since JPEG
                            // keeps no alpha channel.
                            thumb = drawableBitmapOnWhiteBg(getContext(), thumb);

                            // thumbData gets the JPEG bytes shrunk to at most IMAGE_SIZE, or null
                            // when compressImage's encoding throws.
                            msg.thumbData = compressImage(thumb);
                            msg.setThumbImage(thumb);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction id is the send time in milliseconds, so requests
                            // made in different milliseconds get distinct ids.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            // WXSceneSession sends to a chat; the timeline handler below differs
                            // in its scene and in how it builds the thumbnail.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);
                        }
                    }).start();
                }
            }
        });


        share_pop_wxpyq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(getContext(), "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;

                            String desc_tmp = content;

                            if (desc_tmp.length() > 100) {
                                msg.description = Html.fromHtml(desc_tmp.substring(0, 100)).toString();
                            } else {
                                msg.description = Html.fromHtml(desc_tmp).toString();
                            }

                            // The timeline share here uses the app icon on the charity-colored
                            // background instead of the article image, so no download happens on
                            // this path.
                            Bitmap thumb = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.app_icon);
                            msg.thumbData = compressImage(drawableBitmapOnGrayBg(getContext(), thumb));

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;   // 分享到朋友圈
                            api.sendReq(req);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Builds a full-screen PopupWindow, dims the Activity behind it and shows it at the bottom of
     * the tapped view's root, so the tapped view must sit in an Activity window. Building happens
     * only while the sharePopWindow field is null. Each share row starts its send thread and
     * closes the popup at once, without waiting for the send to finish.
     */
    public void sharePopWindow(View v) {
        View rootView = v.getRootView();
        if (sharePopWindow == null) {
            final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.share_pop_layout, null);

            RelativeLayout share_pop_wxpy = (RelativeLayout) contentView.findViewById(R.id.share_pop_wxpy);
            RelativeLayout share_pop_wxpyq = (RelativeLayout) contentView.findViewById(R.id.share_pop_wxpyq);
            RelativeLayout share_pop_wxcopy = (RelativeLayout) contentView.findViewById(R.id.share_copy_link);
            RelativeLayout share_pop_wxcollect = (RelativeLayout) contentView.findViewById(R.id.share_pop_collect);

            LinearLayout share_pop_mask = (LinearLayout) contentView.findViewById(R.id.share_pop_mask);


            DisplayMetrics dm = getResources().getDisplayMetrics();

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;


            // getIdentifier returns 0 when the platform has no status_bar_height dimen, and that
            // case falls through to a height of 0 below.
            int statusBarHeight = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            boolean hasNotch = NewsApi.getInstance(getContext()).hasNotchInScreen((Activity) getContext());

            if (statusBarHeight > 0) {
                statusBarHeight = getContext().getResources().getDimensionPixelSize(statusBarHeight);
            } else {
                statusBarHeight = 0;
            }

            // Example: with heightPixels 2160 and a 72 px status bar, a notched screen gets a 2232
            // px popup and any other screen a 2088 px one.
            if (hasNotch) {
                screenHeight += statusBarHeight;
            } else {
                screenHeight -= statusBarHeight;
            }

            final PopupWindow mPopupWindow = new PopupWindow(contentView,
                    screenWidth,
                    screenHeight);


            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Lowers the Activity window alpha to 0.5 while the popup is up, on top of the
            // FLAG_DIM_BEHIND added just before.
            setBackgroundAlpha(Float.parseFloat("0.5"), getContext());
            mPopupWindow.setFocusable(true);
            // Back or a tap outside dismisses it too: every way out takes the dim off.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(Float.parseFloat("1"), getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            // share_pop_mask is the dimmed part of the full-screen content; tapping it resets
            // alpha and flag itself before dismissing, and the dismiss listener then resets them
            // again.
            share_pop_mask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBackgroundAlpha(Float.parseFloat("1"), getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });

            share_pop_wxpy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors showShare's chat share: article image or header picture on white,
                    // scene WXSceneSession.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getContext(), "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareUrl;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;

                                String desc_tmp = content;

                                if (desc_tmp.length() > 100) {
                                    msg.description = Html.fromHtml(desc_tmp.substring(0, 100)).toString();
                                } else {
                                    msg.description = Html.fromHtml(desc_tmp).toString();
                                }

                                Bitmap thumb = null;

                                if (image.equals("")) {
                                    // 頭像
                                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                                } else {
                                    thumb = getBitmap(image);
                                }

                                thumb = drawableBitmapOnWhiteBg(getContext(), thumb);

                                msg.thumbData = compressImage(thumb);
                                msg.setThumbImage(thumb);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                            }
                        }).start();

                        // These resets run on the main thread right after the thread starts,
                        // before the send has finished.
                        setBackgroundAlpha(Float.parseFloat("1"), getContext());
                        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mPopupWindow.dismiss();
                    }
                }
            });

            share_pop_wxpyq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getContext(), "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareUrl;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;

                                String desc_tmp = content;

                                if (desc_tmp.length() > 100) {
                                    msg.description = Html.fromHtml(desc_tmp.substring(0, 100)).toString();
                                } else {
                                    msg.description = Html.fromHtml(desc_tmp).toString();
                                }


                                Bitmap thumb = null;

                                // Unlike showShare's timeline share, this one downloads the
                                // article image when there is one and draws it on the
                                // charity-colored background.
                                if (image.equals("")) {
                                    // 頭像
                                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                                } else {
                                    thumb = getBitmap(image);
                                }


                                msg.thumbData = compressImage(drawableBitmapOnGrayBg(getContext(), thumb));

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;   // 分享到朋友圈
                                api.sendReq(req);
                            }
                        }).start();

                        setBackgroundAlpha(Float.parseFloat("1"), getContext());
                        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mPopupWindow.dismiss();
                    }
                }
            });

            // Builds the same message as the timeline row but sends it with scene WXSceneFavorite.
            share_pop_wxcollect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getContext(), "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = shareUrl;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;

                                String desc_tmp = content;

                                if (desc_tmp.length() > 100) {
                                    msg.description = Html.fromHtml(desc_tmp.substring(0, 100)).toString();
                                } else {
                                    msg.description = Html.fromHtml(desc_tmp).toString();
                                }

                                Bitmap thumb = null;

                                if (image.equals("")) {
                                    // 頭像
                                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
                                } else {
                                    thumb = getBitmap(image);
                                }

                                msg.thumbData = compressImage(drawableBitmapOnGrayBg(getContext(), thumb));

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneFavorite;   // 分享到收藏
                                api.sendReq(req);
                            }
                        }).start();

                        setBackgroundAlpha(Float.parseFloat("1"), getContext());
                        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        mPopupWindow.dismiss();
                    }
                }
            });

            share_pop_wxcopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the older android.text.ClipboardManager to put shareUrl on the
                    // clipboard as plain text; this row needs no WeChat client and closes the
                    // popup directly.
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(shareUrl);
                    Toast.makeText(getContext(), "复制连接成功！!", Toast.LENGTH_LONG).show();

                    setBackgroundAlpha(Float.parseFloat("1"), getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Sets the alpha of the whole Activity window, so 0.5 fades everything under the popup and 1
     * restores it. The context must be an Activity or the cast throws ClassCastException.
     */
    public static void setBackgroundAlpha(float bgAlpha, Context context) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }


    /**
     * Copies the bitmap onto a new ARGB_8888 bitmap of the same size filled with the white color
     * resource, so transparent pixels become white. The input bitmap is left as is, and a null
     * input throws.
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawColor(context.getResources().getColor(R.color.white));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());

        return output;
    }

    /**
     * Encodes as JPEG at quality 100, then, while the bytes exceed IMAGE_SIZE, re-encodes at the
     * current quality and lowers it by 10. The first retry still uses 100, so the sequence runs
     * 100, 100, 90, 80 and so on. If output at quality 0 is still too large, the next call gets
     * -10, which Bitmap.compress rejects; that exception, or any other such as a null image,
     * yields null. The input bitmap is recycled on success.
     */
    public static byte[] compressImage(Bitmap image) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            int quality = 100;

            while (baos.toByteArray().length > IMAGE_SIZE) { //循环判断如果压缩后图片是否大于32kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality，把压缩后的数据存放到baos中
                quality -= 10;  //每次都减少10
            }


            //释放bitmap的内存
            image.recycle();

            byte[] result = baos.toByteArray();
            baos.close();

            return result; //返回byte数组
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocking network read, so it must run off the main thread, as the share threads do. When
     * the picture can't be had, it returns the default header picture, as an empty image does.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;

            // A positive content length sizes the read buffer to the whole body; -1, sent when the
            // server gives no length, falls back to the default buffer size.
            int length = http.getContentLength();

            conn.connect();
            // 获得图像的字符流
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {

        }
        return bm != null ? bm : BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
    }

    /**
     * Same as drawableBitmapOnWhiteBg, but the background is filled with the charity color
     * resource.
     */
    public static Bitmap drawableBitmapOnGrayBg(Context context, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawColor(context.getResources().getColor(R.color.charity));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());

        return output;
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: at density 3, 10.2 dp gives 30.6 + 0.5 =
     * 31.1, truncated to 31.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    // 处理点赞
    public String handleGoodCount() {
        // good_count must be a plain integer string or Integer.valueOf throws
        // NumberFormatException. Values up to 9999 return the original string; larger ones are
        // divided by 10000 and formatted with pattern .0, so 12345 gives 1.2W and 10000 gives
        // 1.0W.
        int goodCount = Integer.valueOf(good_count);

        if (goodCount > 9999) {
            DecimalFormat df         = new DecimalFormat(".0");
            return df.format(goodCount / 10000f) + "W";
        } else {
            return good_count;
        }
    }

    /**
     * Checked by sharePopWindow(View), which builds and shows a popup only while this field is
     * null.
     */
    public PopupWindow sharePopWindow;

    /**
     * Byte ceiling for share thumbnails in compressImage: 32 * 1024 = 32768 bytes.
     */
    public static final int IMAGE_SIZE = 32 * 1024;
}
