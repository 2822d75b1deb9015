/*
 * Implements a comment bar that sits collapsed as a summary row and opens into a text box. Inside
 * the open bar there is a row of eight recently used emojis and a full emoji panel. The text is
 * posted either as a comment on a news item or as a reply to another comment. Clicks and keyboard
 * events move the bar between its collapsed, keyboard and panel states through ShowInput,
 * ShowEmoji, ShowInputEmoji, commentOther, closeInput and CloseWindow, which share the isEmoji and
 * canClose flags and the reply target held in pid and puser_name. Sending goes through
 * submitComment, which calls DataHub and, on success, clears the box, tells the CommentFinish
 * listener and posts a NewsMetaChangedMessage on EventBus. Recently used emojis are kept, most
 * recent first, both in CacheEmojis and in a private SharedPreferences file, and the static
 * filterEmoji helper replaces chars outside the allowed text ranges with a marker.
 */
package com.dalmeno.newsapp.Sections.Components;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Comment.CommentTogglableInterface;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.emoji.EmojiLayout;
import com.dalmeno.newsapp.emoji.Emojicon;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.util.DataHub;
import com.norvino.keyboardlib.callback.IkeyBoardCallback;
import com.norvino.keyboardlib.core.KeyBoardEventBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with KeyBoardEventBus for keyboard show and hide callbacks and with its
 * EmojiLayout for add, send and delete callbacks, so one instance handles every input event of the
 * bar.
 */
public class CommentNewEditTextView extends LinearLayout implements View.OnClickListener, IkeyBoardCallback, EmojiLayout.EmojiAddListener, EmojiLayout.emojiSendListener, EmojiLayout.emojiDeleteListener {

    /**
     * The listener receives the server's JSON reply after a successful post; it must be set before
     * any comment succeeds, because the success callback calls it without a null check.
     */
    public void setListener(CommentEditTextView.CommentFinish mListener) {
        this.listener = mListener;
    }

    public CommentEditTextView.CommentFinish listener;// 创建监听权
    public TextView comment_edittext_meta_comment;
    public RelativeLayout comment_edittext_meta;
    public ImageView comment_edittext_emoji;
    public LinearLayout comment_edittext_addComment;
    public EditText comment_edittext_input;
    public ImageView comment_edittext_input_emoji;
    public LinearLayout comment_edittext_input_emoji_list;
    public EmojiLayout comment_edittext_input_emoji_layout;

    /**
     * Sent to DataHub.AddComment and put into the change message; it stays empty until setNews_id
     * is called.
     */
    public String news_id = "";
    /**
     * The value "0" means a top-level comment; any other value puts the bar into reply mode
     * through commentOther and is sent as the parent id. CloseWindow resets it to "0".
     */
    public String pid = "0";
    /**
     * Used only to build the reply hint; CloseWindow clears it.
     */
    public String puser_name = "";

    /**
     * When true, a keyboard-hidden event collapses the bar through closeInput; the panel paths set
     * it false, so hiding the keyboard to show the panel leaves the bar open.
     */
    public boolean canClose = false;
    /**
     * True while the full EmojiLayout panel takes the keyboard's place; onClick flips it before
     * calling a show method, so the show methods read the new state.
     */
    public boolean isEmoji = false;
    /**
     * Handed back unchanged to the listener and to the change message.
     */
    public int position = 0;

    public TextView comment_edittext_emoji_1;
    public TextView comment_edittext_emoji_2;
    public TextView comment_edittext_emoji_3;
    public TextView comment_edittext_emoji_4;
    public TextView comment_edittext_emoji_5;
    public TextView comment_edittext_emoji_6;
    public TextView comment_edittext_emoji_7;
    public TextView comment_edittext_emoji_8;

    public RelativeLayout comment_edittext_emoji_list_1;
    public RelativeLayout comment_edittext_emoji_list_2;
    public RelativeLayout comment_edittext_emoji_list_3;
    public RelativeLayout comment_edittext_emoji_list_4;
    public RelativeLayout comment_edittext_emoji_list_5;
    public RelativeLayout comment_edittext_emoji_list_6;
    public RelativeLayout comment_edittext_emoji_list_7;
    public RelativeLayout comment_edittext_emoji_list_8;

    /**
     * Eight recent emojis with index 0 the most recent, mirrored to preference keys emoji1 to
     * emoji8 and shown in the eight quick slots in the same order.
     */
    public String[] CacheEmojis = new String[8];

    /**
     * Only stores the reply target; the bar enters reply mode on the next show call, which finds
     * pid other than "0" and goes to commentOther.
     */
    public void setPid(String pid, String puser_name, int position) {
        this.pid = pid;
        this.puser_name = puser_name;
        this.position = position;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    /**
     * Each constructor builds the views first and then registers for keyboard events;
     * onDetachedFromWindow removes that registration.
     */
    public CommentNewEditTextView(Context context) {
        super(context);
        this.initView(context, null);
        KeyBoardEventBus.getDefault().register(this);
    }

    public CommentNewEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
        KeyBoardEventBus.getDefault().register(this);
    }

    public CommentNewEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
        KeyBoardEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the constructor registration, so the bus stops delivering keyboard callbacks
        // to a view that has left the window.
        KeyBoardEventBus.getDefault().unregister(this);
    }

    /**
     * Inflates the layout into this view, binds the children, wires the listeners and loads the
     * emoji history. getHistoryEmoji must run after the eight slot TextViews are found, because it
     * writes their text through setEmojiList.
     */
    private void initView(final Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.component_new_comment_edittext, this, true);
        comment_edittext_meta_comment = (TextView) this.findViewById(R.id.comment_edittext_meta_comment);
        comment_edittext_meta = (RelativeLayout) this.findViewById(R.id.comment_edittext_meta);
        comment_edittext_emoji = (ImageView) this.findViewById(R.id.comment_edittext_emoji);
        comment_edittext_addComment = (LinearLayout) this.findViewById(R.id.comment_edittext_addComment);
        comment_edittext_input = (EditText) this.findViewById(R.id.comment_edittext_input);
        comment_edittext_input_emoji = (ImageView) this.findViewById(R.id.comment_edittext_input_emoji);
        comment_edittext_input_emoji_list = (LinearLayout) this.findViewById(R.id.comment_edittext_input_emoji_list);
        comment_edittext_input_emoji_layout = (EmojiLayout) this.findViewById(R.id.comment_edittext_input_emoji_layout);

        // The multi-line flag together with setSingleLine(false) lets long text wrap over several
        // lines instead of scrolling sideways.
        comment_edittext_input.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        comment_edittext_input.setSingleLine(false);

        // The panel's callbacks point at this view before initData fills the panel.
        comment_edittext_input_emoji_layout.setListener(this);
        comment_edittext_input_emoji_layout.setDeleteListener(this);

        comment_edittext_emoji_list_1 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_1);
        comment_edittext_emoji_list_2 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_2);
        comment_edittext_emoji_list_3 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_3);
        comment_edittext_emoji_list_4 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_4);
        comment_edittext_emoji_list_5 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_5);
        comment_edittext_emoji_list_6 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_6);
        comment_edittext_emoji_list_7 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_7);
        comment_edittext_emoji_list_8 = (RelativeLayout) findViewById(R.id.comment_edittext_emoji_list_8);

        comment_edittext_emoji_1 = (TextView) findViewById(R.id.comment_edittext_emoji_1);
        comment_edittext_emoji_2 = (TextView) findViewById(R.id.comment_edittext_emoji_2);
        comment_edittext_emoji_3 = (TextView) findViewById(R.id.comment_edittext_emoji_3);
        comment_edittext_emoji_4 = (TextView) findViewById(R.id.comment_edittext_emoji_4);
        comment_edittext_emoji_5 = (TextView) findViewById(R.id.comment_edittext_emoji_5);
        comment_edittext_emoji_6 = (TextView) findViewById(R.id.comment_edittext_emoji_6);
        comment_edittext_emoji_7 = (TextView) findViewById(R.id.comment_edittext_emoji_7);
        comment_edittext_emoji_8 = (TextView) findViewById(R.id.comment_edittext_emoji_8);

        comment_edittext_input_emoji_layout.setEmojiAddListener(this);
        comment_edittext_input_emoji_layout.initData();

        comment_edittext_meta_comment.setOnClickListener(this);
        comment_edittext_emoji.setOnClickListener(this);
        comment_edittext_input_emoji.setOnClickListener(this);
        comment_edittext_emoji_list_1.setOnClickListener(this);
        comment_edittext_emoji_list_2.setOnClickListener(this);
        comment_edittext_emoji_list_3.setOnClickListener(this);
        comment_edittext_emoji_list_4.setOnClickListener(this);
        comment_edittext_emoji_list_5.setOnClickListener(this);
        comment_edittext_emoji_list_6.setOnClickListener(this);
        comment_edittext_emoji_list_7.setOnClickListener(this);
        comment_edittext_emoji_list_8.setOnClickListener(this);

        getHistoryEmoji();

        // A send action from the keyboard posts and then closes; submitComment must run first,
        // because it reads the text that CloseWindow then clears. Other actions return false, so
        // the EditText handles them as usual.
        comment_edittext_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment();
                    CloseWindow();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The summary row always opens with the keyboard, while the two emoji buttons flip isEmoji
        // on each press, so repeated presses alternate between panel and keyboard.
        switch (v.getId()) {
            case R.id.comment_edittext_meta_comment:
                isEmoji = false;
                ShowInput();
                break;
            case R.id.comment_edittext_emoji:
                if (isEmoji)
                    isEmoji = false;
                else
                    isEmoji = true;
                ShowEmoji();
                break;
            case R.id.comment_edittext_input:
                if (isEmoji)
                    isEmoji = false;
                else
                    isEmoji = true;
                ShowInput();
                break;
            case R.id.comment_edittext_input_emoji:
                if (isEmoji)
                    isEmoji = false;
                else
                    isEmoji = true;
                ShowInputEmoji();
                break;

            // Each quick slot appends its emoji and moves it to the front of the history.
            // setHistoryEmoji reloads CacheEmojis, so the slot labels shift after the click: with
            // slots A to H, pressing slot 4 leaves D,A,B,C,E,F,G,H.
            case R.id.comment_edittext_emoji_list_1:
                ChooseEmojiList(CacheEmojis[0]);
                setHistoryEmoji(CacheEmojis[0]);
                break;
            case R.id.comment_edittext_emoji_list_2:
                ChooseEmojiList(CacheEmojis[1]);
                setHistoryEmoji(CacheEmojis[1]);
                break;
            case R.id.comment_edittext_emoji_list_3:
                ChooseEmojiList(CacheEmojis[2]);
                setHistoryEmoji(CacheEmojis[2]);
                break;
            case R.id.comment_edittext_emoji_list_4:
                ChooseEmojiList(CacheEmojis[3]);
                setHistoryEmoji(CacheEmojis[3]);
                break;
            case R.id.comment_edittext_emoji_list_5:
                ChooseEmojiList(CacheEmojis[4]);
                setHistoryEmoji(CacheEmojis[4]);
                break;
            case R.id.comment_edittext_emoji_list_6:
                ChooseEmojiList(CacheEmojis[5]);
                setHistoryEmoji(CacheEmojis[5]);
                break;
            case R.id.comment_edittext_emoji_list_7:
                ChooseEmojiList(CacheEmojis[6]);
                setHistoryEmoji(CacheEmojis[6]);
                break;
            case R.id.comment_edittext_emoji_list_8:
                ChooseEmojiList(CacheEmojis[7]);
                setHistoryEmoji(CacheEmojis[7]);
                break;
        }
    }

    /**
     * Posts the trimmed text with news_id and pid. Text that is empty after trimming, such as
     * three spaces, only shows a toast and sends nothing. The text is copied into inputText before
     * the async call, so CloseWindow clearing the box right after does not change what is sent.
     */
    public void submitComment() {
        final String inputText = comment_edittext_input.getText().toString().trim();
        if (inputText.length() == 0) {
            Toast.makeText(this.getContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            DataHub.Instance().AddComment(this.getContext(), this.news_id, this.pid, inputText, new DataHub.DataHubCallback() {
                @Override
                public void onSuccess(JSONArray response) {

                }

                @Override
                public void onSuccessObj(JSONObject result) {
                    Context context = comment_edittext_input.getContext();
                    // The host is only notified when the view's context implements
                    // CommentTogglableInterface; any other context is skipped without error. The
                    // same check guards every later notification.
                    if (context instanceof CommentTogglableInterface) {
                        ((CommentTogglableInterface) context).commentBarToggled(false);
                    }
                    if (comment_edittext_input.hasFocus()) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);

                        if (imm != null) {
                            imm.hideSoftInputFromWindow(comment_edittext_input.getWindowToken(), 0);
                        }
                    }
                    comment_edittext_input.setText("");
                    comment_edittext_input.setHint("输入你想发表的内容");
                    listener.finishComment(result.toString(), position);

                    // Only the comment fields are filled: the count change of one and the reply
                    // JSON, keyed by news id and list position so a subscriber can find the item
                    // to update.
                    NewsMetaChangedMessage newsMetaChangedMessage = new NewsMetaChangedMessage(news_id, 0, "", "", position);
                    newsMetaChangedMessage.commentChangedCount = 1;
                    newsMetaChangedMessage.commentInfo = result.toString();
                    newsMetaChangedMessage.setCommentChanged();
                    EventBus.getDefault().post(newsMetaChangedMessage);
                }

                // The bar was closed and its text cleared when the comment was sent, so a refused
                // comment is told and its text put back.
                @Override
                public void onFailed(String reason) {
                    Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
                    comment_edittext_input.setText(inputText);
                }
            });
        }
    }

    /**
     * Appends at the end of the text, not at the cursor position.
     */
    public void ChooseEmojiList(String str) {
        comment_edittext_input.setText(comment_edittext_input.getText().toString() + str);
        //将光标追踪到内容的最后
        comment_edittext_input.setSelection(comment_edittext_input.getText().length());
    }

    /**
     * Toggles inside the open bar. With isEmoji true, the full panel replaces the quick row and
     * the keyboard, and the button shows the keyboard icon; otherwise the quick row returns and
     * the keyboard is requested. canClose ends false, so a hide caused by opening the panel does
     * not collapse the bar.
     */
    public void ShowInputEmoji() {
        if (isEmoji) {
            comment_edittext_input_emoji.setImageResource(R.mipmap.keyboard_icon);
            comment_edittext_meta.setVisibility(GONE);
            comment_edittext_addComment.setVisibility(VISIBLE);
            comment_edittext_input_emoji_list.setVisibility(GONE);
            comment_edittext_input_emoji_layout.setVisibility(VISIBLE);
            if (comment_edittext_input.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(comment_edittext_input.getWindowToken(), 0);
                }
            }
        } else {
            comment_edittext_input_emoji.setImageResource(R.mipmap.emoji_icom);
            comment_edittext_meta.setVisibility(GONE);
            comment_edittext_addComment.setVisibility(VISIBLE);
            comment_edittext_input_emoji_list.setVisibility(VISIBLE);
            comment_edittext_input_emoji_layout.setVisibility(GONE);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(comment_edittext_input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // In reply mode commentOther resets the bar to the quick row with the keyboard, and it
        // also empties the input.
        if (this.pid.equals("0")) {
            comment_edittext_input.requestFocus();
        } else {
            commentOther();
        }
        Context context = comment_edittext_input.getContext();
        if (context instanceof CommentTogglableInterface) {
            ((CommentTogglableInterface) context).commentBarToggled(true);
        }
        this.canClose = false;
    }

    /**
     * Opens the collapsed bar straight into the panel, but does nothing unless checkLoginStatus
     * reports a login. In reply mode commentOther shows the quick row and requests the keyboard
     * instead, and the focus check below then asks for the keyboard to be hidden.
     */
    public void ShowEmoji() {
        if (!NewsApi.getInstance(this.getContext()).checkLoginStatus(this.getContext())) {
            return;
        }
        if (isEmoji) {
            comment_edittext_input_emoji.setImageResource(R.mipmap.keyboard_icon);
        } else {
            comment_edittext_input_emoji.setImageResource(R.mipmap.emoji_icom);
        }
        if (this.pid.equals("0")) {
            comment_edittext_meta.setVisibility(GONE);
            comment_edittext_addComment.setVisibility(VISIBLE);
            comment_edittext_input_emoji_list.setVisibility(GONE);
            comment_edittext_input_emoji_layout.setVisibility(VISIBLE);
            comment_edittext_input.requestFocus();
        } else {
            commentOther();
        }
        // Runs after both branches, since each one gives the input focus, so the keyboard is
        // hidden whenever the input holds focus at this point.
        if (comment_edittext_input.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(comment_edittext_input.getWindowToken(), 0);
            }
        }

        Context context = comment_edittext_input.getContext();
        if (context instanceof CommentTogglableInterface) {
            ((CommentTogglableInterface) context).commentBarToggled(true);
        }
        this.canClose = false;
    }

    /**
     * Copies CacheEmojis to the slot labels in index order; it runs after every history load.
     */
    public void setEmojiList() {
        comment_edittext_emoji_1.setText(CacheEmojis[0]);
        comment_edittext_emoji_2.setText(CacheEmojis[1]);
        comment_edittext_emoji_3.setText(CacheEmojis[2]);
        comment_edittext_emoji_4.setText(CacheEmojis[3]);
        comment_edittext_emoji_5.setText(CacheEmojis[4]);
        comment_edittext_emoji_6.setText(CacheEmojis[5]);
        comment_edittext_emoji_7.setText(CacheEmojis[6]);
        comment_edittext_emoji_8.setText(CacheEmojis[7]);
    }

    /**
     * Opens the bar for typing after the login check, with isEmoji choosing between the panel and
     * the quick row. For a top-level comment it requests the keyboard, sets canClose so a later
     * hide collapses the bar, and tells the host the bar opened. In reply mode, commentOther does
     * all of that and also sets the reply hint.
     */
    public void ShowInput() {
        if (!NewsApi.getInstance(this.getContext()).checkLoginStatus(this.getContext())) {
            return;
        }
        if (isEmoji) {
            comment_edittext_input_emoji.setImageResource(R.mipmap.keyboard_icon);
            comment_edittext_meta.setVisibility(GONE);
            comment_edittext_addComment.setVisibility(VISIBLE);
            comment_edittext_input_emoji_list.setVisibility(GONE);
            comment_edittext_input_emoji_layout.setVisibility(VISIBLE);
        } else {
            comment_edittext_input_emoji.setImageResource(R.mipmap.emoji_icom);
            comment_edittext_meta.setVisibility(GONE);
            comment_edittext_addComment.setVisibility(VISIBLE);
            comment_edittext_input_emoji_list.setVisibility(VISIBLE);
            comment_edittext_input_emoji_layout.setVisibility(GONE);
        }
        comment_edittext_input.requestFocus();
        if (!this.pid.equals("0")) {
            commentOther();
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(comment_edittext_input, InputMethodManager.SHOW_IMPLICIT);
            }
            this.canClose = true;
            Context context = comment_edittext_input.getContext();
            if (context instanceof CommentTogglableInterface) {
                ((CommentTogglableInterface) context).commentBarToggled(true);
            }
        }
    }

    /**
     * Collapses the bar to the summary row but keeps the text, reply target and hint, and does not
     * notify the host; the keyboard-hidden callback uses it while canClose is true.
     */
    public void closeInput() {
        if (comment_edittext_input.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(comment_edittext_input.getWindowToken(), 0);
            }
        }
        comment_edittext_meta.setVisibility(VISIBLE);
        comment_edittext_addComment.setVisibility(GONE);
        this.canClose = false;
    }

    /**
     * Reply mode shows the quick row with the keyboard, builds the hint from puser_name, sets
     * canClose and notifies the host. The input is emptied last, so text typed before switching
     * target is dropped.
     */
    public void commentOther() {
        comment_edittext_meta.setVisibility(GONE);
        comment_edittext_addComment.setVisibility(VISIBLE);
        comment_edittext_input_emoji_list.setVisibility(VISIBLE);
        comment_edittext_input_emoji_layout.setVisibility(GONE);
        comment_edittext_input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(comment_edittext_input, InputMethodManager.SHOW_IMPLICIT);
        }
        comment_edittext_input.setHint("回复" + this.puser_name + ":");
        this.canClose = true;
        Context context = comment_edittext_input.getContext();
        if (context instanceof CommentTogglableInterface) {
            ((CommentTogglableInterface) context).commentBarToggled(true);
        }
        comment_edittext_input.setText("");
    }

    /**
     * Full reset after sending or cancelling. It sets isEmoji false and restores the emoji icon,
     * hides the keyboard and collapses the bar. It also puts the reply target back to "0" with the
     * default hint, tells the host the bar closed, and empties the text.
     */
    public void CloseWindow() {
        isEmoji = false;
        if (isEmoji) {
            comment_edittext_emoji.setImageResource(R.mipmap.keyboard_icon);
        } else {
            comment_edittext_emoji.setImageResource(R.mipmap.emoji_icom);
        }
        if (comment_edittext_input.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(InputMethodService.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(comment_edittext_input.getWindowToken(), 0);
            }
        }
        comment_edittext_meta.setVisibility(VISIBLE);
        comment_edittext_addComment.setVisibility(GONE);


        this.pid = "0";
        this.puser_name = "";
        comment_edittext_input.setHint("输入你想发表的内容");
        Context context = comment_edittext_input.getContext();
        if (context instanceof CommentTogglableInterface) {
            ((CommentTogglableInterface) context).commentBarToggled(false);
        }
        comment_edittext_input.setText("");
    }

    /**
     * Any keyboard appearance sets canClose, so a later hide collapses the bar unless a panel path
     * clears the flag first.
     */
    @Override
    public void onKeyBoardShow() {
        this.canClose = true;
    }

    @Override
    public void onKeyBoardHidden() {
        if (this.canClose) {
            this.closeInput();
        }
    }

    @Override
    public void EmojiIndex(int index, Emojicon[] emojis, int page) {
        String str = comment_edittext_input.getText().toString();
        str += emojis[index + page * 20].getEmoji();
        comment_edittext_input.setText(str);
        setHistoryEmoji(emojis[index + page * 20].getEmoji());
        //将光标追踪到内容的最后
        comment_edittext_input.setSelection(comment_edittext_input.getText().length());
    }

    /**
     * Loads the eight history slots from the private emoji_history file, falling back to a fixed
     * default for each missing key, then refreshes the slot labels.
     */
    public void getHistoryEmoji() {
        SharedPreferences mSharedPreferences = getContext().getSharedPreferences("emoji_history", Context.MODE_PRIVATE);

        CacheEmojis[0] = mSharedPreferences.getString("emoji1", "\ud83d\ude04");
        CacheEmojis[1] = mSharedPreferences.getString("emoji2", "\ud83d\ude03");
        CacheEmojis[2] = mSharedPreferences.getString("emoji3", "\ud83d\ude00");
        CacheEmojis[3] = mSharedPreferences.getString("emoji4", "\ud83d\ude0a");
        CacheEmojis[4] = mSharedPreferences.getString("emoji5", "\u263a");
        CacheEmojis[5] = mSharedPreferences.getString("emoji6", "\ud83d\ude09");
        CacheEmojis[6] = mSharedPreferences.getString("emoji7", "\ud83d\ude0d");
        CacheEmojis[7] = mSharedPreferences.getString("emoji8", "\ud83d\ude18");

        setEmojiList();
    }

    /**
     * Moves emoji to the front of the history. If it is already among the eight, it is lifted out
     * and the others keep their order; otherwise it goes first and the last entry drops off. With
     * A to H, picking D gives D,A,B,C,E,F,G,H, and a new X gives X,A,B,C,D,E,F,G.
     */
    public void setHistoryEmoji(String emoji) {
        SharedPreferences mSharedPreferences = getContext().getSharedPreferences("emoji_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();

        boolean isAppeared = false;
        for (int index = 0; index < CacheEmojis.length; index++) {
            if (emoji.equals(CacheEmojis[index]))
                isAppeared = true;
        }

        // Holds the chosen emoji followed by the other entries, so indexes 1 to 7 fill keys emoji2
        // to emoji8; this relies on the eight cached entries being distinct.
        List historyEmoji = new ArrayList();
        if (isAppeared) {
            historyEmoji.add(emoji);
            for (int index = 0; index < CacheEmojis.length; index++) {
                if (!CacheEmojis[index].equals(emoji))
                    historyEmoji.add(CacheEmojis[index]);
            }
        }

        if (!isAppeared) {
            edit.putString("emoji1", emoji);
            edit.putString("emoji2", CacheEmojis[0]);
            edit.putString("emoji3", CacheEmojis[1]);
            edit.putString("emoji4", CacheEmojis[2]);
            edit.putString("emoji5", CacheEmojis[3]);
            edit.putString("emoji6", CacheEmojis[4]);
            edit.putString("emoji7", CacheEmojis[5]);
            edit.putString("emoji8", CacheEmojis[6]);
        } else {
            edit.putString("emoji1", emoji);
            edit.putString("emoji2", (String) historyEmoji.get(1));
            edit.putString("emoji3", (String) historyEmoji.get(2));
            edit.putString("emoji4", (String) historyEmoji.get(3));
            edit.putString("emoji5", (String) historyEmoji.get(4));
            edit.putString("emoji6", (String) historyEmoji.get(5));
            edit.putString("emoji7", (String) historyEmoji.get(6));
            edit.putString("emoji8", (String) historyEmoji.get(7));
        }
        // commit writes before returning; getHistoryEmoji then reloads CacheEmojis and the labels
        // from the preferences in the new order.
        edit.commit();

        getHistoryEmoji();
    }

    @Override
    public void send() {
        submitComment();
        CloseWindow();
    }

    @Override
    public void delete() {
        KeyEvent deleteKeyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        this.comment_edittext_input.dispatchKeyEvent(deleteKeyEvent);
    }

    /**
     * 将emoji表情替换成[表情]
     *
     * @param source
     * @return 过滤后的字符串
     */
    public static String filterEmoji(String source) {
        // Works on single UTF-16 chars. A character outside the basic plane is stored as two
        // surrogate chars and becomes two markers, so "a" followed by one such emoji gives
        // "a[表情][表情]". Control chars other than tab, line feed and carriage return are replaced
        // too.
        if (!containsEmoji(source)) {
            return source;// 如果不包含，直接返回
        }
        // 到这里铁定包含
        StringBuilder buf = null;

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }
                buf.append(codePoint);
            } else {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }
                buf.append("[表情]");
            }
        }
        if (buf == null) {
            return "";
        } else {
            if (buf.length() == len) {// 这里的意义在于尽可能少的toString，因为会重新生成字符串
                buf = null;
                return source;
            } else {
                return buf.toString();
            }
        }
    }

    /**
     * 检测是否有emoji表情
     */
    private static boolean containsEmoji(String source) {
        // Stops at the first match; an empty string returns false, so filterEmoji hands it back
        // unchanged.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (isEmojiCharacter(codePoint)) {
                // 判断到了这里表明，确认有表情字符
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint
     *            比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // A char counts as emoji when it lies outside the allowed set: tab, line feed, carriage
        // return, 0x20 to 0xD7FF, and 0xE000 to 0xFFFD. Because a char is 16 bits, the surrogate
        // halves 0xD800 to 0xDFFF fall outside every allowed range and count.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }


}
