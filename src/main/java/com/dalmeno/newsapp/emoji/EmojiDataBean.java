/*
 * Serializable holder for a single public name string.
 */
package com.dalmeno.newsapp.emoji;

import java.io.Serializable;

/**
 * 表情Bean
 */
public class EmojiDataBean implements Serializable {

    public String name;
}
