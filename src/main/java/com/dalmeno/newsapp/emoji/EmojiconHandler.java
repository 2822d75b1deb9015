/*
 * Finds the emoji of a text and marks each with a span that draws it as an image. A lookup set is
 * built once from People.DATA when the class loads; addEmojis removes any spans it set before,
 * then walks the text one code point at a time and marks each code point found in the set. Each
 * span builds its drawable on first use and keeps it, drawing the emoji's text centred in a square
 * of the given size.
 */
package com.dalmeno.newsapp.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;

import java.util.HashSet;
import java.util.Set;

/**
 * Marks each emoji of the panel found in a text with a span that draws it emojiSize pixels high,
 * centred on a line of textSize pixels and aligned to the bottom or the baseline.
 */
public final class EmojiconHandler {

    /**
     * Holds every entry of People.DATA as a string, so an emoji matches only if it is listed
     * there; duplicate entries collapse into one.
     */
    private static final Set<String> EMOJIS = new HashSet<>();

    static {
        for (Emojicon emojicon : People.DATA) {
            EMOJIS.add(emojicon.getEmoji());
        }
    }

    private EmojiconHandler() {
    }

    public static void addEmojis(Context context, Spannable text, int emojiSize, int emojiAlignment,
                                 int textSize, boolean useSystemDefault) {
        // This returns before the old spans are removed, so spans already on the text stay.
        if (useSystemDefault) {
            return;
        }
        int length = text.length();
        // Clearing the earlier spans first means a second call on the same text does not stack
        // spans.
        for (EmojiconSpan old : text.getSpans(0, length, EmojiconSpan.class)) {
            text.removeSpan(old);
        }
        int i = 0;
        while (i < length) {
            // A surrogate pair gives one code point and a count of 2, so the loop never splits a
            // pair; an unpaired surrogate gives count 1.
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            String emoji = new String(Character.toChars(codePoint));
            // Only single code points are tested, so a sequence of several code points can match
            // only in its separate parts.
            if (EMOJIS.contains(emoji)) {
                // The span covers the code point's chars: for 0x1f604 at index 5 it covers 5 to 7.
                text.setSpan(new EmojiconSpan(emoji, emojiSize, emojiAlignment, textSize), i, i + count,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += count;
        }
    }

    /** Draws one emoji as an image of the given size. */
    public static class EmojiconSpan extends DynamicDrawableSpan {

        private final String emoji;
        private final int size;
        private final int textSize;
        private Drawable drawable;

        EmojiconSpan(String emoji, int size, int alignment, int textSize) {
            super(alignment);
            this.emoji = emoji;
            this.size = size;
            this.textSize = textSize;
        }

        public String getEmoji() {
            return emoji;
        }

        @Override
        public Drawable getDrawable() {
            // Built lazily once per span and then reused for every draw.
            if (drawable == null) {
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(size);
                drawable = new Drawable() {
                    @Override
                    public void draw(Canvas canvas) {
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // Ascent is negative, so this puts the glyph's middle on the bounds'
                        // centre: with centerY 20, ascent -37 and descent 10, the baseline is 20 +
                        // 13.5 = 33.5.
                        float baseline = getBounds().centerY() - (fm.ascent + fm.descent) / 2;
                        canvas.drawText(emoji, getBounds().left, baseline, paint);
                    }

                    @Override
                    public void setAlpha(int alpha) {
                        paint.setAlpha(alpha);
                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {
                        paint.setColorFilter(colorFilter);
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.TRANSLUCENT;
                    }
                };
                // Centres the square on the text line: textSize 40 and size 60 give top = -10 and
                // bounds (0, -10, 60, 50). The division truncates toward zero.
                int top = (textSize - size) / 2;
                drawable.setBounds(0, top, size, top + size);
            }
            return drawable;
        }
    }
}
