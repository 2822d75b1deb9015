/*
 * Callback given the two option indexes, options1 and options2, when the selection changes.
 */
package com.dalmeno.newsapp.picker;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2);
}
