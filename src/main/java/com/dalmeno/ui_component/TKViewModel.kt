package com.dalmeno.ui_component

/**
 * A list row: the item it shows, the cell type that shows it and the action a tap on it runs.
 */
open class TKViewModel(val data: Any?) {

    constructor() : this(null)

    @JvmField
    var viewType = 0

    @JvmField
    var action = ""
}
