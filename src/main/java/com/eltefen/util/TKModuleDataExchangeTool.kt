/*
 * The single Shared instance reads and writes a map held in the companion object, keyed by Int.
 */
package com.eltefen.util

class TKModuleDataExchangeTool
{
    companion object {
        val Shared: TKModuleDataExchangeTool
        private val _dataDic: MutableMap<Int, Any> = mutableMapOf()
        init {
            Shared = TKModuleDataExchangeTool()
        }
    }

    fun set(key:Int, value:Any) {
        _dataDic[key] = value
    }

    fun <T : Any> get(key:Int):T {
        return _dataDic[key] as T
    }
}
