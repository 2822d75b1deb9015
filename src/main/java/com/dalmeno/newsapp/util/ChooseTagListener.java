package com.dalmeno.newsapp.util;

/**
 * A tap on the chip at index of a FlowAdapter whose flag is flag ("choose" or "delete").
 */
public interface ChooseTagListener {
    void tagIndex(int index, String flag);
}
