/*
 * Lists every emoji that EmojiconHandler recognises and that the emoji screens draw from, in
 * display order, each built from one code point when the class loads. Any code point added here is
 * matched by addEmojis without further changes.
 */
package com.dalmeno.newsapp.emoji;

/**
 * The emoji the panel offers: seven pages of 20.
 */
public class People {

    /**
     * 140 entries, built once. Code points above 0xFFFF become two UTF-16 chars, while 0x263a,
     * 0x2728, 0x270a, 0x270c, 0x270b and 0x261d become one char each. addEmojis steps by code
     * point, so a variation selector that follows one of these in a text stays outside the span.
     */
    public static final Emojicon[] DATA = new Emojicon[]{
            Emojicon.fromCodePoint(0x1f604), Emojicon.fromCodePoint(0x1f603), Emojicon.fromCodePoint(0x1f600), Emojicon.fromCodePoint(0x1f60a), Emojicon.fromCodePoint(0x263a),
            Emojicon.fromCodePoint(0x1f609), Emojicon.fromCodePoint(0x1f60d), Emojicon.fromCodePoint(0x1f618), Emojicon.fromCodePoint(0x1f61a), Emojicon.fromCodePoint(0x1f617),
            Emojicon.fromCodePoint(0x1f619), Emojicon.fromCodePoint(0x1f61c), Emojicon.fromCodePoint(0x1f61d), Emojicon.fromCodePoint(0x1f61b), Emojicon.fromCodePoint(0x1f633),
            Emojicon.fromCodePoint(0x1f601), Emojicon.fromCodePoint(0x1f614), Emojicon.fromCodePoint(0x1f60c), Emojicon.fromCodePoint(0x1f612), Emojicon.fromCodePoint(0x1f61e),
            Emojicon.fromCodePoint(0x1f623), Emojicon.fromCodePoint(0x1f622), Emojicon.fromCodePoint(0x1f602), Emojicon.fromCodePoint(0x1f62d), Emojicon.fromCodePoint(0x1f62a),
            Emojicon.fromCodePoint(0x1f625), Emojicon.fromCodePoint(0x1f630), Emojicon.fromCodePoint(0x1f605), Emojicon.fromCodePoint(0x1f613), Emojicon.fromCodePoint(0x1f629),
            Emojicon.fromCodePoint(0x1f62b), Emojicon.fromCodePoint(0x1f628), Emojicon.fromCodePoint(0x1f631), Emojicon.fromCodePoint(0x1f620), Emojicon.fromCodePoint(0x1f621),
            Emojicon.fromCodePoint(0x1f624), Emojicon.fromCodePoint(0x1f616), Emojicon.fromCodePoint(0x1f606), Emojicon.fromCodePoint(0x1f60b), Emojicon.fromCodePoint(0x1f637),
            Emojicon.fromCodePoint(0x1f60e), Emojicon.fromCodePoint(0x1f634), Emojicon.fromCodePoint(0x1f635), Emojicon.fromCodePoint(0x1f632), Emojicon.fromCodePoint(0x1f61f),
            Emojicon.fromCodePoint(0x1f626), Emojicon.fromCodePoint(0x1f627), Emojicon.fromCodePoint(0x1f608), Emojicon.fromCodePoint(0x1f47f), Emojicon.fromCodePoint(0x1f62e),
            Emojicon.fromCodePoint(0x1f62c), Emojicon.fromCodePoint(0x1f610), Emojicon.fromCodePoint(0x1f615), Emojicon.fromCodePoint(0x1f62f), Emojicon.fromCodePoint(0x1f636),
            Emojicon.fromCodePoint(0x1f607), Emojicon.fromCodePoint(0x1f60f), Emojicon.fromCodePoint(0x1f611), Emojicon.fromCodePoint(0x1f472), Emojicon.fromCodePoint(0x1f473),
            Emojicon.fromCodePoint(0x1f46e), Emojicon.fromCodePoint(0x1f477), Emojicon.fromCodePoint(0x1f482), Emojicon.fromCodePoint(0x1f476), Emojicon.fromCodePoint(0x1f466),
            Emojicon.fromCodePoint(0x1f467), Emojicon.fromCodePoint(0x1f468), Emojicon.fromCodePoint(0x1f469), Emojicon.fromCodePoint(0x1f474), Emojicon.fromCodePoint(0x1f475),
            Emojicon.fromCodePoint(0x1f471), Emojicon.fromCodePoint(0x1f47c), Emojicon.fromCodePoint(0x1f478), Emojicon.fromCodePoint(0x1f63a), Emojicon.fromCodePoint(0x1f638),
            Emojicon.fromCodePoint(0x1f63b), Emojicon.fromCodePoint(0x1f63d), Emojicon.fromCodePoint(0x1f63c), Emojicon.fromCodePoint(0x1f640), Emojicon.fromCodePoint(0x1f63f),
            Emojicon.fromCodePoint(0x1f639), Emojicon.fromCodePoint(0x1f63e), Emojicon.fromCodePoint(0x1f479), Emojicon.fromCodePoint(0x1f47a), Emojicon.fromCodePoint(0x1f648),
            Emojicon.fromCodePoint(0x1f649), Emojicon.fromCodePoint(0x1f64a), Emojicon.fromCodePoint(0x1f480), Emojicon.fromCodePoint(0x1f47d), Emojicon.fromCodePoint(0x1f4a9),
            Emojicon.fromCodePoint(0x1f525), Emojicon.fromCodePoint(0x2728), Emojicon.fromCodePoint(0x1f31f), Emojicon.fromCodePoint(0x1f4ab), Emojicon.fromCodePoint(0x1f4a5),
            Emojicon.fromCodePoint(0x1f4a2), Emojicon.fromCodePoint(0x1f4a6), Emojicon.fromCodePoint(0x1f4a7), Emojicon.fromCodePoint(0x1f4a4), Emojicon.fromCodePoint(0x1f4a8),
            Emojicon.fromCodePoint(0x1f442), Emojicon.fromCodePoint(0x1f440), Emojicon.fromCodePoint(0x1f443), Emojicon.fromCodePoint(0x1f445), Emojicon.fromCodePoint(0x1f444),
            Emojicon.fromCodePoint(0x1f44d), Emojicon.fromCodePoint(0x1f44e), Emojicon.fromCodePoint(0x1f44c), Emojicon.fromCodePoint(0x1f44a), Emojicon.fromCodePoint(0x270a),
            Emojicon.fromCodePoint(0x270c), Emojicon.fromCodePoint(0x1f44b), Emojicon.fromCodePoint(0x270b), Emojicon.fromCodePoint(0x1f450), Emojicon.fromCodePoint(0x1f446),
            Emojicon.fromCodePoint(0x1f447), Emojicon.fromCodePoint(0x1f449), Emojicon.fromCodePoint(0x1f448), Emojicon.fromCodePoint(0x1f64c), Emojicon.fromCodePoint(0x1f64f),
            Emojicon.fromCodePoint(0x261d), Emojicon.fromCodePoint(0x1f44f), Emojicon.fromCodePoint(0x1f4aa), Emojicon.fromCodePoint(0x1f6b6), Emojicon.fromCodePoint(0x1f3c3),
            Emojicon.fromCodePoint(0x1f483), Emojicon.fromCodePoint(0x1f46b), Emojicon.fromCodePoint(0x1f46a), Emojicon.fromCodePoint(0x1f46c), Emojicon.fromCodePoint(0x1f46d),
            Emojicon.fromCodePoint(0x1f48f), Emojicon.fromCodePoint(0x1f491), Emojicon.fromCodePoint(0x1f46f), Emojicon.fromCodePoint(0x1f646), Emojicon.fromCodePoint(0x1f645),
            Emojicon.fromCodePoint(0x1f481), Emojicon.fromCodePoint(0x1f64b), Emojicon.fromCodePoint(0x1f486), Emojicon.fromCodePoint(0x1f487), Emojicon.fromCodePoint(0x1f485),
    };
}
