package com.dalmeno.newsapp.emoji;

import java.io.Serializable;

/**
 * One emoji of the panel, held as its text.
 */
public class Emojicon implements Serializable {

    private String emoji;

    private Emojicon() {
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = new String(Character.toChars(codePoint));
        return emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
