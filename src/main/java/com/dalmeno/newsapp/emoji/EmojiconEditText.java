/*
 * Extends AppCompatEditText so that every text change hands the current text to
 * EmojiconHandler.addEmojis with an emoji size, alignment, text size and system-default flag. The
 * constructors that take attributes read these from the Emojicon styled attributes, falling back
 * to the text size, ALIGN_BASELINE and false.
 */
package com.dalmeno.newsapp.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalmeno.newsapp.R;

public class EmojiconEditText extends AppCompatEditText {

    private int mEmojiconSize;

    private int mEmojiconAlignment;

    private int mEmojiconTextSize;

    private boolean mUseSystemDefault = false;

    /**
     * Skips init, so the alignment keeps the int default 0 instead of ALIGN_BASELINE and the flag
     * stays false.
     */
    public EmojiconEditText(final Context context) {
        super(context);
        mEmojiconSize = (int) getTextSize();
        mEmojiconTextSize = (int) getTextSize();
    }

    public EmojiconEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconEditText(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.Emojicon);
        mEmojiconSize = (int) ta.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        mEmojiconAlignment = ta.getInt(R.styleable.Emojicon_emojiconAlignment,
                DynamicDrawableSpan.ALIGN_BASELINE);
        mUseSystemDefault = ta.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        // Recycled only after all three attributes are read, since a TypedArray must not be used
        // after recycle.
        ta.recycle();
        // Captured once here; a later setTextSize does not change it.
        mEmojiconTextSize = (int) getTextSize();
        // Setting the text to itself triggers onTextChanged, so the current text is processed with
        // the values just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
                                 int after) {
        updateText();
    }

    /**
     * Applies at once by running updateText on the current text.
     */
    public void setEmojiconSize(int size) {
        mEmojiconSize = size;
        updateText();
    }

    private void updateText() {
        EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize,
                mEmojiconAlignment, mEmojiconTextSize, mUseSystemDefault);
    }

    /**
     * Does not call updateText, so the new flag takes effect only on the next text change.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }
}
