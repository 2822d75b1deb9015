/*
 * A tab bar entry view that inflates an icon, a title and an indicator line, reads its title, two
 * icons and two tints from XML attributes when built, then switches between the normal and
 * selected look in setSelected. Both constructors go through initView, which fills the drawable
 * and tint fields that setSelected later reads. The child views are looked up lazily, after
 * inflation.
 */
package com.dalmeno.ui_component

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.eltefen.util.TKGetDensity
import com.eltefen.util.TKSetTint
import com.eltefen.util.ceil
import com.eltefen.util.withColor
import com.eltefen.util.withDrawable
import com.eltefen.util.withString

class TKTabBarItem : LinearLayout {

    /**
     * Looked up on first access, which happens only after initView has inflated the layout into
     * this view.
     */
    private val title by lazy { findViewById<TextView>(R.id.TKTabBarItem_Title) }
    private val icon by lazy { findViewById<ImageView>(R.id.TKTabBarItem_Icon) }
    private val line by lazy { findViewById<View>(R.id.TKTabBarItem_Line) }

    private var normalIcon : Drawable? = null
    private var selectedIcon : Drawable? = null
    /**
     * Default tints. Color.WHITE in normalTint also makes initView and setSelected leave the
     * title's text colour untouched.
     */
    private var normalTint = Color.WHITE
    private var selectTint = Color.WHITE

    /**
     * Assigned before any read in initView, so this lateinit never throws there.
     */
    private lateinit var titleString : String

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attributeSet: AttributeSet?) {

        val d = context.TKGetDensity()

        // Adds two density-scaled units of top and bottom padding. ceil turns the Float product
        // into the Int that setPadding needs.
        setPadding(0, (d *2).ceil(), 0, (d *2).ceil())

        // The editor preview gets its own layout and keeps the default orientation.
        if (isInEditMode) {
            LayoutInflater.from(context).inflate(R.layout.tab_bar_item_design, this, true)
        } else {
            orientation = VERTICAL
            LayoutInflater.from(context).inflate(R.layout.tab_bar_item, this, true)
        }
        titleString = ""

        //获取自定义属性值
        if (attributeSet != null) {
            // Without attributes none of this block runs, so the title, icon and tints stay at
            // their defaults until setSelected sets an icon.
            val array: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TKTabBarItem)

            array.withColor(R.styleable.TKTabBarItem_normalIconTint) {
                normalTint = it
            }

            array.withColor(R.styleable.TKTabBarItem_selectedIconTint) {
                selectTint = it
            }

            array.withString(R.styleable.TKTabBarItem_title) {
                titleString = it
            }

            array.withDrawable(R.styleable.TKTabBarItem_normalIcon) {
                // A colour int is negative whenever its alpha is 0x80 or more. So for opaque
                // colours such as Color.WHITE (-1) this tint is skipped here and applied by the
                // later pass.
                if (normalTint >= 0) {
                    it.TKSetTint(normalTint)
                }
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                normalIcon = it
            }

            array.withDrawable(R.styleable.TKTabBarItem_selectedIcon) {
                if (selectTint >= 0) {
                    it.TKSetTint(selectTint)
                }
                it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
                selectedIcon = it
            }

            if (null == selectedIcon) {
                // With no selected icon given, a second drawable is built from the normal icon's
                // constant state and tinted with the selected tint.
                selectedIcon = normalIcon?.constantState?.newDrawable()
                if (selectTint >= 0) {
                    selectedIcon?.TKSetTint(selectTint)
                }
            }

            // Reapplies each tint whenever its attribute is present, whatever its sign.
            array.withColor(R.styleable.TKTabBarItem_normalIconTint) {
                normalIcon?.TKSetTint(it)
            }

            array.withColor(R.styleable.TKTabBarItem_selectedIconTint) {
                // mutate gives the selected drawable its own state before tinting.
                selectedIcon?.mutate()?.TKSetTint(it)
            }

            array.recycle()   //注意回收

            title.text = titleString
            title.letterSpacing = 0.2f
            this.icon.setImageDrawable(normalIcon)

            // Color.WHITE is the default, so text colour is left unchanged then.
            if (normalTint != Color.WHITE) {
                this.title.setTextColor(normalTint)
            }
        }
    }

    fun setTitleSize(titleSize: Int) {
        // The Float textSize setter takes scaled pixels (sp).
        title.textSize = titleSize.toFloat()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            icon.setImageDrawable(selectedIcon)
            // Text colour follows selection only when normalTint is not white. With normalTint
            // white and selectTint red, the title keeps its colour.
            if (normalTint != Color.WHITE) {
                title.setTextColor(selectTint)
            }
            line.visibility = View.VISIBLE
        } else {
            if (normalTint != Color.WHITE ) {
                title.setTextColor(normalTint)
            }
            icon.setImageDrawable(normalIcon)
            // INVISIBLE rather than GONE keeps the line's space, so the item's height stays the
            // same on selection.
            line.visibility = View.INVISIBLE
        }
    }
}
