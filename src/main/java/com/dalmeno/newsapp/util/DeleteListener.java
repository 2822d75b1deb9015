package com.dalmeno.newsapp.util;

/**
 * A tap on a chip's delete button, with the chip's text.
 */
public interface DeleteListener {
    void delIndex(String text);
}
