package com.eltefen.util

/**
 * Invokes the public no-argument method with the given name on this object.
 */
fun Any.callMethod0(methodName: String) {
    // getMethod throws when no public no-argument method with this name exists.
    val method = javaClass.getMethod(methodName)
    method?.invoke(this)
}

/**
 * Rounds up, e.g. 1.2 gives 2 and -1.5 gives -1.
 */
fun Float.ceil(): Int {
    return (Math.ceil(toDouble())).toInt()
}

fun Boolean.toBoolString(): String {
    return if (this) "true" else "false"
}
