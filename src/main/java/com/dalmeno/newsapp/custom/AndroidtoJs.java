package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.dalmeno.newsapp.core.NewsApi;

/**
 * The object an article page reaches as window.android. Its calls arrive on the WebView's
 * JavaBridge thread and are handed to the main thread.
 */
public class AndroidtoJs {

    public interface CommentInterface {
        void addComment(String target_id, String reply_id, String reply_user_name);
    }

    public interface LoginSuccListener {
        void loginSucc();
    }

    private Context mContext;
    private CommentInterface commentInterface;
    private LoginSuccListener loginSuccListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AndroidtoJs(Context context, CommentInterface commentInterface, LoginSuccListener loginSuccListener) {
        this.mContext = context;
        this.commentInterface = commentInterface;
        this.loginSuccListener = loginSuccListener;
    }

    /**
     * Opens the reply box of the page's comment area for the comment reply_id of reply_user_name.
     */
    @JavascriptInterface
    public void addComment(final String target_id, final String reply_id, final String reply_user_name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                commentInterface.addComment(target_id, reply_id, reply_user_name);
            }
        });
    }

    /**
     * Asks for a log-in; when the user is already logged in, the page is told so through the
     * listener.
     */
    @JavascriptInterface
    public void login() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NewsApi.getInstance(mContext).checkLoginStatus(mContext))
                    loginSuccListener.loginSucc();
            }
        });
    }
}
