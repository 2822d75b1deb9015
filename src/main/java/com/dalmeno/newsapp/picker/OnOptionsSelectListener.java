package com.dalmeno.newsapp.picker;

import android.view.View;

/**
 * Callback given the two selected option indexes together with a View argument.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, View view);
}
