/*
 * Declares an empty Kotlin class with no members or behaviour.
 */
package com.dalmeno.ui_component

class TKTabBarKt
