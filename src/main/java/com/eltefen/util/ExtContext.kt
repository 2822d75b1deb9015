/*
 * Extensions on Context that read colors and dimensions from resources, show short or long toasts
 * from a string resource id or a literal string, and convert dp values to pixels using this
 * context's display density.
 */
package com.eltefen.util

import android.content.Context
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

@ColorInt
fun Context.TKGetColor(@ColorRes idValue:Int):Int {
    return ContextCompat.getColor(this,idValue)
}

fun Context.TKGetDimen(@DimenRes idValue:Int):Float {
    return resources.getDimension(idValue)
}

fun Context.TKShowMessageLong(id:Int) {
    Toast.makeText(this, resources.getString(id), Toast.LENGTH_LONG).show()
}

fun Context.TKShowMessageShort(id:Int) {
    Toast.makeText(this, resources.getString(id), Toast.LENGTH_SHORT).show()
}

fun Context.TKShowMessageLong(msg:String) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

fun Context.TKShowMessageShort(msg:String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.TKGetDensity():Float {
    return resources.displayMetrics.density
}

/**
 * Scales by density and truncates toward zero, so 10.5 dp at density 1.5 gives 15.75 and returns
 * 15.
 */
fun Context.TKDpiToPix(dpi:Float):Int {
    var output = this.resources.displayMetrics.density
    output *= dpi
    return output.toInt()
}

fun Context.TKDpiToPix(dpi:Int):Int {
    var output = this.resources.displayMetrics.density
    output *= dpi
    return output.toInt()
}
