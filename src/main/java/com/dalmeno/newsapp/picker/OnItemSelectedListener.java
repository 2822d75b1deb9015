package com.dalmeno.newsapp.picker;

/**
 * A single-method interface, so it can be written as a lambda.
 */
public interface OnItemSelectedListener {
    /**
     * 当item被选择了的时候回调
     *
     * @param index 在数据中的位置
     */
    void onItemSelected(int index);
}
