/*
 * Bottom bar for one news item: it shows the comment count and favorite star, opens the comment
 * screen, lets a logged-in user type a reply in an inline panel, toggles the favorite, and shares
 * the item to WeChat or the clipboard. The host fills the public fields through the setters before
 * the user taps, and onClick routes each tap to its action. Comment and favorite calls go through
 * DataHub; on success a NewsMetaChangedMessage posted on EventBus lets every attached instance for
 * the same news_id, the sender included, refresh its star and count. KeyBoardEventBus callbacks
 * collapse the reply panel when the soft keyboard hides.
 */
package com.dalmeno.newsapp.Sections.Components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.util.DataHub;
import com.norvino.keyboardlib.callback.IkeyBoardCallback;
import com.norvino.keyboardlib.core.KeyBoardEventBus;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

// 带快捷评论的component
public class CommentAreaView extends LinearLayout implements View.OnClickListener, IkeyBoardCallback {
    /**
     * Byte limit for the JPEG thumbnail that compressImage produces: 32 * 1024 = 32768 bytes.
     */
    public static final int IMAGE_SIZE = 32 * 1024;
    public TextView CommentArea_Meta_Comment;
    public Button CommentArea_Cancel;
    public Button CommentArea_Confirm;
    public ImageView CommentArea_Meta_Favorit;
    public ImageView COmmentArea_Meta_Share;
    public RelativeLayout CommentArea_Meta_CommentLayout;
    public TextView CommentArea_Meta_CommentCount;
    public ImageView CommentArea_Meta_CommentIcon;
    /**
     * Reply input, found under R.id.CommentArea_ContentInput; its trimmed text is what
     * submitComment sends.
     */
    public EditText yourEditText;
    /**
     * Key of the item this bar belongs to; OnQueueChangedEvent ignores any message whose Id does
     * not equal it, and it is sent with comments, favorites and the comment-screen intent.
     */
    public String news_id = "";
    /**
     * Favorite state as a string: "0" shows the empty star and any other value the filled one;
     * addFav and OnQueueChangedEvent write only "0" or "1".
     */
    public String is_collect = "0";
    /**
     * Count text as given to setCommentCount; only the TextView gets the formatted form. It starts
     * empty, so it must be set to an integer before a comment-change message for this item
     * arrives.
     */
    public String commentCount = "";
    /**
     * Name placed after the reply prefix that AddComment writes into the input.
     */
    public String puser_name = "";
    /**
     * Sent with each comment by submitComment; it starts as "0".
     */
    public String pid = "0";
    /**
     * shareUrl, title, content and image are read inside the share worker threads when they run,
     * after the tap, so their values at that moment are what gets shared.
     */
    public String shareUrl ="";
    public String title = "";
    public String content = "";
    /**
     * URL of the share thumbnail; an empty string makes the share threads use the bundled
     * R.mipmap.temp_header instead of downloading.
     */
    public String image = "";
    public String nocomm = "";
    /**
     * Called after each successful submitComment without a null check, so the host must set it
     * before a comment can be sent.
     */
    public CommentSuccListener succListener;
    /**
     * WeChat API handle, created and registered once per view in initView and used by every WeChat
     * share button to check that the client is installed and to send requests.
     */
    public IWXAPI api;
    public PopupWindow sharePopWindow;
    public View mainView = null;
    // 是否可以把弹出输入框关闭
    public boolean canClose = false;
    /**
     * Guards EventBus registration so a repeated attach does not register again; greenrobot
     * EventBus throws if the same subscriber registers twice.
     */
    private boolean eventRegisted = false;


    /**
     * Host callback run on the DataHub success path of submitComment, after the input is cleared
     * and the change message posted.
     */
    public interface CommentSuccListener {
        void success();
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getShareUrl() {
        return shareUrl;
    }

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

    public String getPuser_name() {
        return puser_name;
    }

    public void setPuser_name(String puser_name) {
        this.puser_name = puser_name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getNocomm() {
        return nocomm;
    }

    public void setNocomm(String nocomm) {
        this.nocomm = nocomm;
    }

    /**
     * Each constructor inflates the layout through initView and then registers for keyboard
     * show/hide callbacks; onDetachedFromWindow removes that registration.
     */
    public CommentAreaView(Context context) {
        super(context);
        initView(context, null);

        KeyBoardEventBus.getDefault().register(this);

    }

    public CommentSuccListener getSuccListener() {
        return succListener;
    }

    public void setSuccListener(CommentSuccListener succListener) {
        this.succListener = succListener;
    }

    /**
     * Stores the state and updates the star at once, so the views must already be inflated, which
     * every constructor does first.
     */
    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
        if(this.is_collect.equals("0")){
            CommentArea_Meta_Favorit.setImageResource(R.mipmap.ic_star);
        }else{
            CommentArea_Meta_Favorit.setImageResource(R.mipmap.star_click);
        }
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
        // Only the exact string "0" shows the empty-comment icon and hides the number.
        if(commentCount.equals("0")){
            this.CommentArea_Meta_CommentIcon.setImageResource(R.mipmap.no_comment_icon);
            this.CommentArea_Meta_CommentCount.setText("");
        }else {
            this.CommentArea_Meta_CommentIcon.setImageResource(R.mipmap.comment_icon);
            // Other values are formatted by CommentCountHandle, so they must be an integer or
            // already contain 万; "2500" shows "2.5k".
            this.CommentArea_Meta_CommentCount.setText(CommentCountHandle(this.commentCount));
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public CommentAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        KeyBoardEventBus.getDefault().register(this);
    }

    public CommentAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        KeyBoardEventBus.getDefault().register(this);
    }

    /**
     * Opens the inline reply panel, but only when NewsApi reports the user logged in: the meta row
     * is hidden, the panel shown, and the input focused before showSoftInput so the keyboard
     * targets it.
     */
    public void AddComment() {
        if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
            LinearLayout CommentArea_Meta = (LinearLayout)findViewById(R.id.CommentArea_Meta);
            CommentArea_Meta.setVisibility(GONE);
            RelativeLayout CommentArea_AddComment = (RelativeLayout)findViewById(R.id.CommentArea_AddComment);
            CommentArea_AddComment.setVisibility(VISIBLE);
            yourEditText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);

            // Arms onKeyBoardHidden so that when the keyboard goes away the panel collapses back
            // through closeInput.
            canClose = true;

            // Replaces any earlier draft with the reply prefix and puser_name; with an empty name
            // only the prefix and a trailing space remain.
            yourEditText.setText("回复：" + puser_name + " ");
        }
    }

    private void initView(Context mContext, AttributeSet attrs) {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.component_comment_area, this, true);
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        CommentArea_Meta_Comment = (TextView)findViewById(R.id.CommentArea_Meta_Comment);
        CommentArea_Cancel = (Button)findViewById(R.id.CommentArea_Cancel);
        CommentArea_Confirm = (Button)findViewById(R.id.CommentArea_Confirm);
        CommentArea_Meta_Favorit = (ImageView)findViewById(R.id.CommentArea_Meta_Favorit);
        COmmentArea_Meta_Share = (ImageView)findViewById(R.id.COmmentArea_Meta_Share);
        CommentArea_Meta_CommentLayout = (RelativeLayout)findViewById(R.id.CommentArea_Meta_CommentLayout);
        CommentArea_Meta_CommentCount = (TextView)findViewById(R.id.CommentArea_Meta_CommentCount);
        CommentArea_Meta_CommentIcon = (ImageView)findViewById(R.id.CommentArea_Meta_CommentIcon);
        yourEditText = (EditText)findViewById(R.id.CommentArea_ContentInput);
        // All six controls share this view as listener; onClick tells them apart by id.
        CommentArea_Meta_Comment.setOnClickListener(this);
        CommentArea_Cancel.setOnClickListener(this);
        CommentArea_Confirm.setOnClickListener(this);
        CommentArea_Meta_Favorit.setOnClickListener(this);
        CommentArea_Meta_CommentLayout.setOnClickListener(this);
        COmmentArea_Meta_Share.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.CommentArea_Meta_Comment){
            // Only the comment button checks login before opening NewsCommentActivity; the count
            // area below opens the same screen without the check.
            if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                // kick to comment wnd
                Intent intent = new Intent();
                // Both entry points pass the same extras, with is_collect sent under the key
                // collect_status.
                intent.putExtra("news_id", news_id);
                intent.putExtra("collect_status", is_collect);
                intent.putExtra("shareUrl", shareUrl);
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                intent.putExtra("nocomm", nocomm);
                intent.setClass(getContext(), NewsCommentActivity.class);
                getContext().startActivity(intent);
            }
        }else if(view.getId() == R.id.CommentArea_Cancel){
            // close comment area
            if (yourEditText.hasFocus()) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null)
                    inputManager.hideSoftInputFromWindow(yourEditText.getWindowToken(), 0);
            }
            // Swaps the panel back for the meta row after hiding the keyboard; unlike closeInput
            // this branch leaves canClose unchanged.
            LinearLayout CommentArea_Meta = (LinearLayout)findViewById(R.id.CommentArea_Meta);
            CommentArea_Meta.setVisibility(VISIBLE);
            RelativeLayout CommentArea_AddComment = (RelativeLayout)findViewById(R.id.CommentArea_AddComment);
            CommentArea_AddComment.setVisibility(GONE);
        }else if (view.getId() == R.id.CommentArea_Confirm){
            submitComment();
        }else if (view.getId() == R.id.CommentArea_Meta_CommentLayout){
            // kick to command list
            Intent intent = new Intent();
            intent.putExtra("news_id", news_id);
            intent.putExtra("collect_status", is_collect);
            intent.putExtra("shareUrl", shareUrl);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("nocomm", nocomm);
            intent.setClass(getContext(), NewsCommentActivity.class);
            getContext().startActivity(intent);
        }else if(view.getId() == R.id.CommentArea_Meta_Favorit){
            // Requires login; the star is re-applied for the current state, and the icon flips
            // only once the DataHub call in addFav succeeds.
            if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                // favorit storage
                if(is_collect.equals("0")){
                    CommentArea_Meta_Favorit.setImageResource(R.mipmap.ic_star);
                }else{
                    CommentArea_Meta_Favorit.setImageResource(R.mipmap.star_click);
                }
                addFav();
            }
        }else if (view.getId() == R.id.COmmentArea_Meta_Share){
            // The tapped share icon is passed so the popup can anchor to its root view.
            sharePopWindow(view);
        }

    }

    /**
     * Collapses the reply panel; called by onKeyBoardHidden and after a successful submit.
     * Resetting canClose keeps a later keyboard hide from collapsing it again until AddComment or
     * onKeyBoardShow re-arms it.
     */
    public void closeInput() {
        if (yourEditText.hasFocus()) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(yourEditText.getWindowToken(), 0);
        }
        LinearLayout CommentArea_Meta = (LinearLayout)findViewById(R.id.CommentArea_Meta);
        CommentArea_Meta.setVisibility(VISIBLE);
        RelativeLayout CommentArea_AddComment = (RelativeLayout)findViewById(R.id.CommentArea_AddComment);
        CommentArea_AddComment.setVisibility(GONE);

        canClose = false;
    }

    /**
     * Sends the typed text as a reply to pid. On success the panel closes, the comment count goes
     * up through EventBus and the host is told.
     */
    public void submitComment() {
        // This local shadows the content field, so the share description keeps its value;
        // whitespace-only input trims to empty and is rejected with a toast before any DataHub
        // call.
        String content = yourEditText.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(getContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The panel stays open and the typed text kept until onSuccessObj runs; on failure neither
        // is reset and nothing is shown.
        DataHub.Instance().AddComment(getContext(), news_id, pid, content, new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject obj) {
                yourEditText.setText("");
                closeInput();
                // The message carries a +1 comment change and the server reply as commentInfo;
                // this view is itself subscribed, so OnQueueChangedEvent raises its own count as
                // well as that of any other bar showing the same news_id.
                NewsMetaChangedMessage msg = new NewsMetaChangedMessage(news_id, 0, "", "", 0);
                msg.commentChangedCount = 1;
                msg.commentInfo = obj.toString();
                msg.setCommentChanged();
                EventBus.getDefault().post(msg);
                succListener.success();
            }

            @Override
            public void onSuccess(JSONArray list) {

            }

            @Override
            public void onFailed(String errMsg) {

            }
        });
    }

    //添加收藏
    public void addFav(){
        // Sends the collect request and, on success, flips is_collect locally and broadcasts the
        // new state; on failure the state and star are left unchanged.
        DataHub.Instance().CollectNews(this.getContext(),this.news_id,new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject obj) {


                NewsMetaChangedMessage msg = new NewsMetaChangedMessage(news_id, 0, "", "", 0);

                // The flip uses is_collect as it is when the reply arrives: "0" becomes "1" with
                // the filled star, anything else becomes "0" with the empty one.
                if (is_collect.equals("0")) {
                    is_collect = "1";
                    CommentArea_Meta_Favorit.setImageResource(R.mipmap.star_click);

                    msg.isFavorite = true;
                    msg.setFavoriteChanged();
                }else {
                    is_collect = "0";
                    CommentArea_Meta_Favorit.setImageResource(R.mipmap.ic_star);

                    msg.isFavorite = false;
                    msg.setFavoriteChanged();
                }
                // Other bars for this news_id pick up isFavorite in OnQueueChangedEvent; this view
                // receives it too and sets the value it already holds.
                EventBus.getDefault().post(msg);

            }
            @Override
            public void onSuccess(JSONArray list) {

            }
            @Override
            public void onFailed(String errMsg) {

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration follows attachment so the view receives messages only while it is in a
        // window.
        if (!eventRegisted) {
            EventBus.getDefault().register(this);
            eventRegisted = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (eventRegisted) {
            EventBus.getDefault().unregister(this);
            eventRegisted = false;
        }
        // Also drops the keyboard callbacks registered by the constructor.
        KeyBoardEventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes ImageView and TextView content, whichever thread
     * posted the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnQueueChangedEvent(NewsMetaChangedMessage msg) {
        // Messages for other items are ignored; for a match, both the star and the count are
        // redrawn even if only one of them changed.
        if (news_id.equals(msg.Id)) {
            // Integer.parseInt throws NumberFormatException if commentCount is still empty or
            // holds formatted text such as 万; with "12" and commentChangedCount 1 it becomes "13".
            if (msg.getCommentChanged()) {
                // commentCount holds the plain count; only the shown text is formatted.
                commentCount = "" + (Integer.parseInt(commentCount) + msg.commentChangedCount);
            }
            if (msg.getFavoriteChanged()) {
                is_collect = msg.isFavorite ? "1" : "0";
            }

            if(is_collect.equals("0")){
                CommentArea_Meta_Favorit.setImageResource(R.mipmap.ic_star);
            }else{
                CommentArea_Meta_Favorit.setImageResource(R.mipmap.star_click);
            }
            if(commentCount.equals("0")){
                CommentArea_Meta_CommentIcon.setImageResource(R.mipmap.no_comment_icon);
                CommentArea_Meta_CommentCount.setText("");
            }else {
                CommentArea_Meta_CommentIcon.setImageResource(R.mipmap.comment_icon);
                CommentArea_Meta_CommentCount.setText(CommentCountHandle(commentCount));
            }
        }
    }

    /**
     * 评论处理，超过10000的时候，处理成10.1w
     * @param count
     */
    public String CommentCountHandle(String count){
        // Text already containing 万 is taken as formatted and returned unchanged; anything else
        // must parse as an int, or Integer.valueOf throws NumberFormatException.
        if(count.contains("万"))
            return count;
        else{
            int commCount = Integer.valueOf(count).intValue();
            return getDataSize(commCount);
        }
    }

    /**
     * 将长度转化为友好字符串
     * @param size
     * @return
     */
    public static String getDataSize(long size) {
        // Pattern ###0.0 always prints one decimal, rounding half-even, which is DecimalFormat's
        // default.
        DecimalFormat formater = new DecimalFormat("###0.0");
        // Below 1000 the number is shown as is: 999 gives "999".
        if (size < 1000)
            return "" + size;
        else if (size < 10000)
        {
            // Thousands: 2500 gives 2.5 and "2.5k"; 9999 gives 9.999, shown as "10.0k".
            float kSize = size / 1000f;
            return formater.format(kSize) + "k";
        }
        else
        {
            // From 10000 up the divisor is 10000: 15300 gives about 1.53 and "1.5w"; 10100 gives
            // "1.0w".
            float wSize = size / 10000f;
            return formater.format(wSize) + "w";
        }
    }


    /**
     * 弹出分享窗口
     */
    public void sharePopWindow(View v) {
        // The popup is anchored to the root view of the tapped share icon: the mainView that
        // screens hand in through setMainView is inflated apart and has no window to anchor it.
        final View withview = v.getRootView();
        // The popup and its click handlers are built only while sharePopWindow is null.
        if (sharePopWindow == null) {
            // Inflated with a null parent because the PopupWindow, not this view, hosts it.
            final View popView = LayoutInflater.from(getContext()).inflate(R.layout.share_pop_layout, null);
            RelativeLayout share_pop_wxpy = (RelativeLayout) popView
                    .findViewById(R.id.share_pop_wxpy);
            RelativeLayout share_pop_wxpyq = (RelativeLayout) popView
                    .findViewById(R.id.share_pop_wxpyq);
            RelativeLayout share_copy_link = (RelativeLayout) popView
                    .findViewById(R.id.share_copy_link);
            RelativeLayout share_pop_collect = (RelativeLayout) popView
                    .findViewById(R.id.share_pop_collect);
            LinearLayout share_pop_mask = (LinearLayout) popView.findViewById(R.id.share_pop_mask);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            final int statusBarHeight;
            //获取status_bar_height资源的ID
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
            }else{
                statusBarHeight = 0;
            }

            // On a notched screen the height adds the status bar, otherwise it subtracts it: with
            // screenHeight 2000 and a 60 px bar that is 2060 or 1940.
            int popHeight = 0;
            // Requires the view's context to be an Activity, here and in every window call below,
            // or the cast throws ClassCastException.
            if(NewsApi.getInstance(getContext()).hasNotchInScreen((Activity)getContext())){
                popHeight = screenHeight + statusBarHeight;
            } else {
                popHeight = screenHeight - statusBarHeight;
            }


            // Sized to the full display width and the height chosen above.
            final PopupWindow mPopupWindow = new PopupWindow(popView, screenWidth, popHeight);
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the activity window to half opacity. Every button in the popup restores alpha 1
            // and clears FLAG_DIM_BEHIND before dismissing; the back key dismisses with no button,
            // so the dismissal restores them too.
            setBackgroundAlpha(0.5f, getContext());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f, getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            // Focusable lets the popup take key events, so the back key dismisses it and runs the
            // dismiss listener.
            mPopupWindow.setFocusable(true);
            // Shown at the bottom of the window that holds the tapped icon.
            mPopupWindow.showAtLocation(withview, Gravity.BOTTOM, 0, 0);

            // 重置背景色
            share_pop_mask.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Tapping the mask restores full opacity and clears the dim flag before
                    // dismissing; the dismiss listener then repeats the same restore.
                    setBackgroundAlpha(1f, getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });
            share_pop_wxpy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without the WeChat client the tap only shows a toast and returns, leaving
                    // the popup open.
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getContext(),"您尚未安装微信客户端",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The share runs on a new thread because getBitmap opens a network connection,
                    // which Android forbids on the main thread; the popup is dismissed right after
                    // start without waiting.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            // Descriptions take at most the first 100 characters of content and
                            // then strip HTML, so a 250-character text yields at most 100
                            // characters, fewer when tags are removed.
                            if (content.length() > 100) {
                                msg.description = Html.fromHtml(content.substring(0, 100)).toString();
                            } else {
                                msg.description = Html.fromHtml(content).toString();
                            }
                            Bitmap sourbitmap;
                            if (image.equals("")) {
                                sourbitmap = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.temp_header);
                            } else {
                                sourbitmap = getBitmap(image);
                            }

                            // The chat share draws the thumbnail on white; compressImage then
                            // recycles that copy, and its bytes become thumbData.
                            Bitmap bitmap = drawableBitmapOnWhiteBg(getContext(), sourbitmap);
                            msg.setThumbImage(bitmap);
                            byte[] datas = compressImage(bitmap);
                            msg.thumbData = datas;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds serves as the request's transaction
                            // id.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            // WXSceneSession sends to a chat; the other two WeChat buttons use the
                            // timeline and favorite scenes.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            api.sendReq(req);
                        }
                    });
                    thread.start();

                    setBackgroundAlpha(1f, getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });
            share_pop_wxpyq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getContext(),"您尚未安装微信客户端",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            if (content.length() > 100) {
                                msg.description = Html.fromHtml(content.substring(0, 100)).toString();
                            } else {
                                msg.description = Html.fromHtml(content).toString();
                            }
                            Bitmap bitmap;
                            if (image.equals("")) {
                                bitmap = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.temp_header);
                            } else {
                                bitmap = getBitmap(image);
                            }

                            // Timeline and favorite shares draw the thumbnail on the
                            // R.color.charity background instead of white.
                            bitmap = drawableBitmapOnGrayBg(getContext(), bitmap);
                            byte[] datas = compressImage(bitmap);
                            msg.thumbData = datas;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                        }
                    });

                    thread.start();

                    setBackgroundAlpha(1f, getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });

            share_pop_collect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getContext(),"您尚未安装微信客户端",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            if (content.length() > 100) {
                                msg.description = Html.fromHtml(content.substring(0, 100)).toString();
                            } else {
                                msg.description = Html.fromHtml(content).toString();
                            }
                            Bitmap bitmap;
                            if (image.equals("")) {
                                bitmap = BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.temp_header);
                            } else {
                                bitmap = getBitmap(image);
                            }

                            bitmap = drawableBitmapOnGrayBg(getContext(), bitmap);
                            byte[] datas = compressImage(bitmap);
                            msg.thumbData = datas;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneFavorite;
                            api.sendReq(req);
                        }
                    });

                    thread.start();
                    setBackgroundAlpha(1f, getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });

            share_copy_link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the android.text ClipboardManager, whose setText stores shareUrl as
                    // plain text; this button needs no WeChat client.
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(shareUrl);
                    Toast.makeText(getContext(), "复制连接成功！!", Toast.LENGTH_LONG).show();
                    setBackgroundAlpha(1f, getContext());
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mPopupWindow.dismiss();
                }
            });

        }
    }

    /**
     * 设置窗口背景透明度
     * @param bgAlpha
     * @param mContext
     */
    public static void setBackgroundAlpha(float bgAlpha, Context mContext) {
        // Needs an Activity context; window alpha runs from 0 (transparent) to 1 (opaque), and the
        // share popup uses 0.5 while open and 1 to restore.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(params);
    }

    /**
     * 合成白色背景
     * @param c
     * @param bitmap
     * @return
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context c, Bitmap bitmap) {
        // Copies the bitmap at its own size onto an opaque fill, so transparent pixels take the
        // background color before JPEG encoding, which has no alpha channel; the source bitmap is
        // left as it is.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(c.getResources().getColor(R.color.white));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return output;
    }

    /**
     * 合成Gray背景
     * @param c
     * @param bitmap
     * @return
     */
    public static Bitmap drawableBitmapOnGrayBg(Context c, Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Same as drawableBitmapOnWhiteBg, with R.color.charity as the fill.
        canvas.drawColor(c.getResources().getColor(R.color.charity));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return output;
    }



    /**
     * 压缩为不超过IMAGE_SIZE的JPEG数据，并回收bitmap
     * @param bitmap
     * @return
     */
    public static byte[] compressImage(Bitmap bitmap) {
        byte[] datas = null;
        try{
            ByteArrayOutputStream baos = null;
            baos = new ByteArrayOutputStream();
            //先压缩一次，再循环
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            // Each pass re-encodes from the original bitmap, not from the previous JPEG, and
            // lowers quality by 10 afterwards: a 50 KB first result is re-encoded at 100, then 90,
            // 80 and so on until the bytes fit in 32768.
            int quality = 100;
            // If quality drops below 0 before the data fits, Bitmap.compress throws
            // IllegalArgumentException, the catch swallows it, and null is returned with the
            // bitmap not recycled.
            while ( baos.toByteArray().length > IMAGE_SIZE) {
                //清空baos
                baos.reset();
                bitmap.compress( Bitmap.CompressFormat.JPEG, quality, baos );
                quality -= 10;
            }

            // The input bitmap is recycled here, so callers must not draw it afterwards.
            bitmap.recycle();
            datas = baos.toByteArray();
            baos.close();
        }catch (Exception e){
        }

        return datas;
    }



    /**
     * 下载网络图片
     * @param url
     */
    public Bitmap getBitmap(String url) {
        // Blocking download, called from the share worker threads; any exception is swallowed and
        // falls through to the placeholder.
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
            // getContentLength returns -1 when the server sends no length; the buffer below then
            // keeps its default size.
            int length = http.getContentLength();
            conn.connect();
            // 获得图像的字符流
            InputStream is = conn.getInputStream();
            // A known length sizes the buffer to the whole image, e.g. 20480 bytes for a 20 KB
            // response.
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            // decodeStream returns null when the data is not a decodable image.
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
        }
        // A failed download or undecodable data gives the bundled placeholder, as an empty URL does.
        return bm != null ? bm : BitmapFactory.decodeResource(getResources(), R.mipmap.temp_header);
    }

    /**
     * A keyboard shown by any means arms canClose, so a later hide collapses the panel.
     */
    @Override
    public void onKeyBoardShow() {
        canClose = true;
    }

    @Override
    public void onKeyBoardHidden() {
        // Collapses the panel only when armed by onKeyBoardShow or AddComment; closeInput then
        // disarms it.
        if(canClose){
            closeInput();
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5 = 28.0, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
