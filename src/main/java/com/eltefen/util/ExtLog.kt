/*
 * Wrap android.util.Log at each priority under one fixed tag; each message lambda is invoked on
 * every call, whatever the log level.
 */
package com.eltefen.util

import android.util.Log

fun LogV(valueCall: () -> String) {
    Log.v("F4News", valueCall.invoke())
}

fun LogD(valueCall: () -> String) {
    Log.d("F4News", valueCall.invoke())
}

fun LogI(valueCall: () -> String) {
    Log.i("F4News", valueCall.invoke())
}

fun LogW(valueCall: () -> String) {
    Log.w("F4News", valueCall.invoke())
}

fun LogE(valueCall: () -> String) {
    Log.e("F4News", valueCall.invoke())
}
