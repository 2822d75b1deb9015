/*
 * Extensions on TypedArray that pass an attribute's value to a callback only when the attribute is
 * set, so callers keep their own defaults for attributes that are absent.
 */
package com.eltefen.util

import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable

fun TypedArray.withString(valId: Int, callback: ((String) -> Unit)) {
    if (hasValue(valId)) {
        callback(getString(valId)!!)
    }
}

fun TypedArray.withDrawable(valId: Int, callback: (Drawable) -> Unit) {
    if (hasValue(valId)) {
        callback(getDrawable(valId)!!)
    }
}

fun TypedArray.withColor(valId: Int, callback: (Int) -> Unit) {
    if (hasValue(valId)) {
        callback(getColor(valId, Color.BLACK))
    }
}

fun TypedArray.withIntValue(valId: Int, callback: (Int) -> Unit) {
    if (hasValue(valId)) {
        callback(getInt(valId,0))
    }
}

fun TypedArray.withBoolValue(valId: Int, callback: (Boolean) -> Unit) {
    if (hasValue(valId)) {
        callback(getBoolean(valId, false))
    }
}

/**
 * getDimensionPixelSize converts to whole pixels, rounding and keeping any nonzero size at least
 * one pixel.
 */
fun TypedArray.withDimensionValue(valId: Int, callback: (Int) -> Unit) {
    if (hasValue(valId)) {
        callback(getDimensionPixelSize(valId,0))
    }
}
