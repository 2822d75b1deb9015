/*
 * Horizontal tab bar that gives each TKTabBarItem child an equal width, the configured title size
 * and one shared click handler. Clicks and selectTabAtIndex both go through selectItem. It asks
 * onShouldSelectItem for permission, moves the selected flag from the previous item to the new one
 * and reports both to onSelectedItem. preSelectedItem tracks the single selected item, and
 * selecting it again does nothing.
 */
package com.dalmeno.ui_component

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.eltefen.util.LogE
import com.eltefen.util.TKGetDensity
import com.eltefen.util.ceil
import com.eltefen.util.withDimensionValue

/**
 底部 tabbar
 */

class TKTabBar: LinearLayout {

    /**
     * fromItem is null on the first selection.
     */
    var onSelectedItem: ((fromItem: TKTabBarItem?, toItem: TKTabBarItem) -> Unit)? = null
    /**
     * Returning false vetoes the selection; with no callback set, every selection is allowed.
     */
    var onShouldSelectItem: ((TKTabBarItem) -> Boolean)? = null

    private var preSelectedItem: TKTabBarItem? = null
    private var titleFontSize = 9

    constructor(context: Context) : super(context) {
        initView(context, null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        setPadding(0, context.TKGetDensity().ceil(), 0, 0)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.TKTabBar)
            // titleFontSize stays 9 unless the attribute is present.
            a.withDimensionValue(R.styleable.TKTabBar_titleFontSize) { titleFontSize = it }
            a.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Replaces the density-based top padding from initView with a fixed 1 px.
        setPadding(0, 1, 0, 0)
        if (childCount == 0)
            return

        for (childIndex in 0 until childCount) {
            val item = getChildAt(childIndex)
            // Other children are logged and left with their own layout params and no click
            // handler.
            if (item !is TKTabBarItem) {
                LogE { "${item.javaClass.name} is not a TKTabBarItem, check please." }
                continue
            }

            // Zero width with weight 1 splits the width equally, so with 4 items each gets a
            // quarter.
            item.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
            item.setOnClickListener(onItemClick)
            item.setTitleSize(titleFontSize)
        }
    }


    /**
     * Initialised during construction, so it already exists when onFinishInflate attaches it.
     */
    private val onItemClick = OnClickListener { selectItem(it as TKTabBarItem) }

    fun tabsCount() = childCount

    fun selectTabAtIndex(index: Int) {
        // Indexes at or past the child count are ignored.
        if (index >= childCount)
            return
        val item = getChildAt(index) as TKTabBarItem
        selectItem(item)
    }

    internal fun selectItem(item: TKTabBarItem) {
        val should = onShouldSelectItem?.invoke(item) ?: true
        if (!should)
            return

        // The callback runs before preSelectedItem is updated, so it receives the old item as
        // fromItem.
        if (preSelectedItem != item) {
            preSelectedItem?.isSelected = false
            item.isSelected = true

            onSelectedItem?.invoke(preSelectedItem, item)

            preSelectedItem = item
        }
    }
}
