/*
 * Routes every text the view shows through EmojiconHandler: init reads the emoji size, alignment
 * and system-default flag from XML attributes, then re-sets the current text, and the setText
 * override wraps each non-empty text in a SpannableStringBuilder before handing it on.
 */
package com.dalmeno.newsapp.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalmeno.newsapp.R;

/**
 * A TextView that shows the emoji of its text through EmojiconHandler.
 */
public class EmojiconTextView extends AppCompatTextView {

    private int mEmojiconSize;

    private int mEmojiconAlignment;

    private int mEmojiconTextSize;

    /**
     * While true, setText still copies the text, but addEmojis returns before adding or removing
     * spans.
     */
    private boolean mUseSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        init(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The text size is read only once, so a later setTextSize does not change how emoji are
        // centred.
        mEmojiconTextSize = (int) getTextSize();
        // Without attributes the alignment stays 0, which is DynamicDrawableSpan.ALIGN_BOTTOM;
        // from XML the default is ALIGN_BASELINE.
        if (attrs == null) {
            mEmojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
            mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
            mEmojiconAlignment = a.getInt(R.styleable.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
            mUseSystemDefault = a.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
            a.recycle();
        }
        // The super constructor already called setText before these fields were read, so the text
        // is set again to rebuild its spans with the real size and alignment.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text goes straight to the superclass unchanged.
        if (!TextUtils.isEmpty(text)) {
            // The spans go on a new builder, so the caller's own text is not marked; the
            // BufferType is passed on as given.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mEmojiconAlignment,
                    mEmojiconTextSize, mUseSystemDefault);
            text = builder;
        }
        super.setText(text, type);
    }
}
