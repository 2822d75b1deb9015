/*
 * Drawable and View helpers that scale a bitmap-backed drawable to a fixed size, tint a drawable
 * on old and new API levels, and find the Activity that hosts a view.
 */
package com.eltefen.util

import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View

import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.resize(resource:Resources, w:Int, h:Int):Drawable {
    // Only a BitmapDrawable is accepted; any other type fails the cast. Filtering is off, so the
    // scaled pixels are not smoothed.
    val bitmap = Bitmap.createScaledBitmap((this as BitmapDrawable).bitmap, w, h, false)
    return BitmapDrawable(resource, bitmap)
}

fun Drawable.TKSetTint(color:Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        DrawableCompat.setTint(this, color)
    } else {
        mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}

// Walks up the ContextWrapper chain until an Activity is found.
fun View.TKGetActivity(): android.app.Activity? {
    var context = context
    while (context is ContextWrapper) {
        if (context is android.app.Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}
