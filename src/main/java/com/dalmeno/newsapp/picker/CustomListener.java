/*
 * Callback that receives a View through customLayout, so the implementer can configure that
 * layout.
 */
package com.dalmeno.newsapp.picker;

import android.view.View;

public interface CustomListener {

	void customLayout(View v);
}
