/*
 * Callback that receives an Object argument when a dismissal happens.
 */
package com.dalmeno.newsapp.picker;

public interface OnDismissListener {
    void onDismiss(Object o);
}
