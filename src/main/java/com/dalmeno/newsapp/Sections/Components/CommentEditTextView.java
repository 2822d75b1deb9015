/*
 * A comment bar that switches between a collapsed meta row and an input panel, then submits
 * comments through DataHub. Setting pid to "0" makes a top-level comment, and any other value
 * makes a reply to puser_name, which setPid should supply before opening. Opening and closing
 * change the visibility of the two panels, show or hide the soft keyboard and report the state to
 * the host through CommentTogglableInterface when the input's context implements it. The view
 * registers on KeyBoardEventBus when built and unregisters on detach, and a keyboard-hidden event
 * collapses the panel while canClose is set. A successful submit passes the server JSON and
 * position to the listener, then posts a NewsMetaChangedMessage on EventBus.
 */
package com.dalmeno.newsapp.Sections.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Comment.CommentTogglableInterface;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.util.DataHub;
import com.norvino.keyboardlib.callback.IkeyBoardCallback;
import com.norvino.keyboardlib.core.KeyBoardEventBus;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentEditTextView extends LinearLayout implements View.OnClickListener, IkeyBoardCallback {

    /**
     * Assigned in initView, so it is set before any constructor registers for keyboard events.
     */
    public EditText CommentEditText_ContentInput;
    /**
     * Must be set through setListener before a submit succeeds, because onSuccessObj calls it
     * without a null check.
     */
    public CommentFinish listener;
    public String news_id = "";
    /**
     * "0" routes opening to the top-level path, and any other value routes it through
     * commentOther. Cancel and CloseWindow reset it to "0", but a successful submit and closeInput
     * leave it unchanged.
     */
    public String pid = "0";
    public String puser_name = "";
    /**
     * Gates onKeyBoardHidden. It is set when the panel opens from a click or commentOther, or when
     * the keyboard shows, and only closeInput clears it.
     */
    public boolean canClose = false;
    /**
     * Passed back unchanged to the listener and to the change message.
     */
    public int position = 0;

    public CommentEditTextView(Context context){
        super(context);
        initView(context,null);
        // Registration happens only in the constructors, so a view that is detached and then
        // reattached no longer receives keyboard events.
        KeyBoardEventBus.getDefault().register(this);
    }
    public CommentEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
        KeyBoardEventBus.getDefault().register(this);
    }

    public CommentEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        KeyBoardEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the constructor's register call, so the bus does not hold this view after it
        // leaves the window.
        KeyBoardEventBus.getDefault().unregister(this);
    }

    public interface CommentFinish{
        public void finishComment(String json,int position);
    }

    public void setListener(CommentFinish listener) {
        this.listener = listener;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    /**
     * Both values should be set before opening, since puser_name goes into the reply hint.
     */
    public void setPid(String pid,String puser_name) {
        this.pid = pid;
        this.puser_name = puser_name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void initView(Context context, AttributeSet attrs){
        // Attaching to this LinearLayout makes the inflated views its children. The three
        // clickable views wired next all go to onClick.
        LayoutInflater.from(context).inflate(R.layout.component_comment_edittext, this, true);
        ((TextView)findViewById(R.id.CommentEditText_Meta_Comment)).setOnClickListener(this);
        ((Button)findViewById(R.id.CommentEditText_Cancel)).setOnClickListener(this);
        ((Button)findViewById(R.id.CommentEditText_Confirm)).setOnClickListener(this);
        CommentEditText_ContentInput = (EditText) findViewById(R.id.CommentEditText_ContentInput);
    }

    /**
     * Opens the panel in reply mode and discards any draft text. The login check is done by
     * onClick and openIntput before they call it, not here.
     */
    public void commentOther(){
        ((LinearLayout)findViewById(R.id.CommentEditText_Meta)).setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.VISIBLE);
        CommentEditText_ContentInput.requestFocus();
        // Focus is requested first so the keyboard has a focused field to attach to.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(CommentEditText_ContentInput,InputMethodManager.SHOW_IMPLICIT);
        }
        CommentEditText_ContentInput.setHint("回复" + puser_name + ":");
        canClose = true;
        // The host is told through the input's context. If that context does not implement
        // CommentTogglableInterface, nothing is reported.
        Context context = CommentEditText_ContentInput.getContext();
        if (context instanceof CommentTogglableInterface){
            ((CommentTogglableInterface) context).commentBarToggled(true);
        }
        CommentEditText_ContentInput.setText("");
    }

    /**
     * Fully resets to top-level mode: it clears pid, the name, the hint and the text, and it
     * notifies the host. Unlike closeInput, it leaves canClose as it was.
     */
    public void CloseWindow(){
        if (CommentEditText_ContentInput.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(CommentEditText_ContentInput.getWindowToken(), 0);
            }
        }
        ((LinearLayout)findViewById(R.id.CommentEditText_Meta)).setVisibility(View.VISIBLE);
        ((RelativeLayout)findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.GONE);
        pid = "0";
        puser_name = "";
        CommentEditText_ContentInput.setHint("输入你想发表的内容");
        Context context = CommentEditText_ContentInput.getContext();
        if (context instanceof CommentTogglableInterface){
            ((CommentTogglableInterface) context).commentBarToggled(false);
        }
        CommentEditText_ContentInput.setText("");
    }

    @Override
    public void onClick(View v) {
        // The meta row opens the panel, Cancel collapses it and Confirm submits. Opening requires
        // a logged-in user, so the method returns early otherwise.
        if(v.getId() == R.id.CommentEditText_Meta_Comment){
            if(!NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                return;
            }
            //弹出评论输入框
            if (pid.equals("0")) {
                ((LinearLayout) findViewById(R.id.CommentEditText_Meta)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.VISIBLE);
                CommentEditText_ContentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(CommentEditText_ContentInput, InputMethodManager.SHOW_IMPLICIT);
                }
                canClose = true;
                Context context = CommentEditText_ContentInput.getContext();
                if (context instanceof CommentTogglableInterface) {
                    ((CommentTogglableInterface) context).commentBarToggled(true);
                }
            } else{
                //对特定用户进行评论
                commentOther();
            }

        }else if (v.getId() == R.id.CommentEditText_Cancel){
            //取消评论
            if (CommentEditText_ContentInput.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(CommentEditText_ContentInput.getWindowToken(), 0);
                }
            }
            ((LinearLayout)findViewById(R.id.CommentEditText_Meta)).setVisibility(View.VISIBLE);
            ((RelativeLayout)findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.GONE);
            // Unlike CloseWindow, Cancel keeps the typed text and leaves canClose alone, so a
            // later keyboard-hidden event can still run closeInput.
            Context context = CommentEditText_ContentInput.getContext();
            if (context instanceof CommentTogglableInterface){
                ((CommentTogglableInterface) context).commentBarToggled(false);
            }
            CommentEditText_ContentInput.setHint("输入你想发表的内容");
            pid = "0";
            puser_name = "";
        }else if (v.getId() == R.id.CommentEditText_Confirm){
            //确认评论
            ((Button)findViewById(R.id.CommentEditText_Confirm)).setEnabled(false);
            // Confirm is disabled first to block repeat taps. It is re-enabled on an empty input,
            // on success and on failure.
            submitComment();
        }
    }

    /**
     * Only collapses the panel. It keeps pid, the text and the hint, and it does not notify the
     * host. Clearing canClose stops later keyboard-hidden events from running it again.
     */
    public void closeInput(){
        if (CommentEditText_ContentInput.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(CommentEditText_ContentInput.getWindowToken(), 0);
            }
        }

        ((LinearLayout) findViewById(R.id.CommentEditText_Meta)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.GONE);
        canClose = false;
    }

    /**
     * The top-level branch neither sets canClose nor notifies the host. canClose becomes true
     * through onKeyBoardShow once the keyboard appears.
     */
    public void openIntput(){
        if(!NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
            return;
        }

        if (pid.equals("0")) {
            //弹出评论输入框
            ((LinearLayout) findViewById(R.id.CommentEditText_Meta)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.VISIBLE);
            CommentEditText_ContentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(CommentEditText_ContentInput, InputMethodManager.SHOW_IMPLICIT);
            }
        } else{
            //对特定用户进行评论
            commentOther();
        }
    }

    public void submitComment(){
        // The text is trimmed, so input of only spaces counts as empty: "  " gives length 0, and
        // the toast is shown.
        String content = CommentEditText_ContentInput.getText().toString().trim();

        if(content.length() == 0){

            Toast.makeText(getContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
            ((Button)findViewById(R.id.CommentEditText_Confirm)).setEnabled(true);

        }else{

            // Sends news_id, pid and the trimmed content. The reply target is not reset on
            // success, so the next opening stays in reply mode unless Cancel or CloseWindow runs
            // first.
            DataHub.Instance().AddComment(getContext(), news_id, pid, content, new DataHub.DataHubCallback() {
                @Override
                public void onSuccessObj(JSONObject obj) {

                    Context context = CommentEditText_ContentInput.getContext();
                    if (context instanceof CommentTogglableInterface){
                        ((CommentTogglableInterface) context).commentBarToggled(false);
                    }
                    if (CommentEditText_ContentInput.hasFocus()) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(CommentEditText_ContentInput.getWindowToken(), 0);
                        }
                    }

                    ((LinearLayout)findViewById(R.id.CommentEditText_Meta)).setVisibility(View.VISIBLE);
                    ((RelativeLayout)findViewById(R.id.CommentEditText_AddComment)).setVisibility(View.GONE);

                    CommentEditText_ContentInput.setText("");
                    CommentEditText_ContentInput.setHint("输入你想发表的内容");
                    ((Button)findViewById(R.id.CommentEditText_Confirm)).setEnabled(true);

                    // The listener is called before the broadcast, with the same JSON string that
                    // the message carries.
                    listener.finishComment(obj.toString(), position);

                    // The message marks one added comment for this news item and position and
                    // carries the server JSON in commentInfo.
                    NewsMetaChangedMessage msg = new NewsMetaChangedMessage(news_id, 0,"","",position);
                    msg.commentChangedCount = 1;
                    msg.commentInfo = obj.toString();
                    msg.setCommentChanged();
                    EventBus.getDefault().post(msg);
                }

                @Override
                public void onSuccess(JSONArray array) {

                }

                // Only the button is re-enabled. The panel and the typed text stay, so the user
                // can retry.
                @Override
                public void onFailed(String msg) {
                    ((Button)findViewById(R.id.CommentEditText_Confirm)).setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onKeyBoardShow() {
        // Setting this here lets a later keyboard-hidden event collapse a panel opened through
        // openIntput.
        canClose = true;
    }

    @Override
    public void onKeyBoardHidden() {
        // Collapses the panel only while canClose is set, and closeInput then clears it.
        if (canClose){
            closeInput();
        }
    }
}
