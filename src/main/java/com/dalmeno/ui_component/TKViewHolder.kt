/*
 * Wraps a given View as a RecyclerView view holder, adding no fields.
 */
package com.dalmeno.ui_component

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TKViewHolder(view: View): RecyclerView.ViewHolder(view) {
}
