/*
 * Builds a navigation bar from an inflated layout that holds a left action button, a title and a
 * right action button, then styles them from XML attributes. Fixed defaults (14 and 16 text size,
 * white text) are applied first, so any matching attribute read later overrides them. The tint
 * colour is read before either drawable so both icons can be tinted. Click handling comes from the
 * leftAction and rightAction setters or the defaultBackAction attribute, and whichever sets a
 * listener last wins.
 */
package com.eltefen.tkkit

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.BaseInputConnection
import android.widget.RelativeLayout
import android.widget.TextView
import com.eltefen.util.TKSetTint
import com.eltefen.util.withBoolValue
import com.eltefen.util.withColor
import com.eltefen.util.withDimensionValue
import com.eltefen.util.withDrawable
import com.eltefen.util.withString
import com.dalmeno.ui_component.R
import kotlin.math.min

class TKNavigationBar : RelativeLayout {
    constructor(context: Context) : super(context){
        initView(context, null)
    }
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet){
        initView(context, attributeSet)
    }

    /**
     * Assigning replaces the left button's click listener, including the back-key listener
     * installed by defaultBackAction. Assigning null still installs a listener, but that listener
     * does nothing.
     */
    var leftAction: ((TKNavigationBar) -> Unit)? = null
        set(value) {
            leftActionBtn.setOnClickListener {
                value?.invoke(this)
            }
        }

    /**
     * Like leftAction, but for the right button; each assignment replaces that button's previous
     * listener.
     */
    var rightAction: ((TKNavigationBar) -> Unit)? = null
        set(value) {
            rightActionBtn.setOnClickListener {
                value?.invoke(this)
            }
        }

    /**
     * The lazy lookups cache their first result, so they must be read only after the layout has
     * been inflated in initView.
     */
    internal val leftActionBtn: TextView by lazy { findViewById(R.id.TKNavigationBar_LeftAction) }
    private val title: TextView by lazy { findViewById(R.id.TKNavigationBar_Title) }
    internal val rightActionBtn: TextView by lazy { findViewById(R.id.TKNavigationBar_RightAction) }

    private fun initView(context: Context, attributeSet: AttributeSet?) {
        val density = resources.displayMetrics.density
        // Gives 5 dp of horizontal padding in pixels; at density 2.0 this is 10 px on each side.
        setPadding((5 * density).toInt(), 0, (5 * density).toInt(), 0)

        // The layout-editor preview inflates a separate design layout; it must contain the same
        // three ids for the lookups to find them.
        if(isInEditMode){
            LayoutInflater.from(context).inflate(R.layout.navigation_bar_design, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true)
        }
        // Kept outside the drawable blocks so they can read it; the tintColor read must stay
        // before both drawable reads.
        var iconTintColor : Int? = null
        context.obtainStyledAttributes(attributeSet, R.styleable.TKNavigationBar).apply {
            leftActionBtn.textSize = 14f
            rightActionBtn.textSize = 14f
            title.textSize = 16f
            leftActionBtn.setTextColor(Color.WHITE)
            rightActionBtn.setTextColor(Color.WHITE)
            title.setTextColor(Color.WHITE)
            withString(R.styleable.TKNavigationBar_title){ title.text = it }
            withString(R.styleable.TKNavigationBar_leftActionTitle){leftActionBtn.text = it}
            withColor(R.styleable.TKNavigationBar_tintColor){ iconTintColor = it }
            withDrawable(R.styleable.TKNavigationBar_leftActionDrawable){
                // setCompoundDrawables draws with these bounds, so each side is capped at 20 dp.
                // At density 3, a 96 px side becomes 60 px, while a 40 px side stays 40 px.
                it.setBounds(0, 0, min(it.minimumWidth, (20 * density).toInt()), min(it.minimumHeight, (20 * density).toInt()))
                iconTintColor?.let { color ->
                    it.TKSetTint(color)
                }
                leftActionBtn.setCompoundDrawables(it, null, null, null)
            }
            withString(R.styleable.TKNavigationBar_rightActionTitle){rightActionBtn.text = it}
            withDrawable(R.styleable.TKNavigationBar_rightActionDrawable){
                it.setBounds(0, 0, min(it.minimumWidth, (20 * density).toInt()), min(it.minimumHeight, (20 * density).toInt()))
                iconTintColor?.let { color ->
                    it.TKSetTint(color)
                }
                // Passed in the right-hand slot, so this icon sits after the right button's text.
                rightActionBtn.setCompoundDrawables(null, null, it, null)
            }
            withBoolValue(R.styleable.TKNavigationBar_defaultBackAction){
                if(it){
                    // Sends a back key down and up through this view's input connection.
                    leftActionBtn.setOnClickListener {
                        // Simulate a back key press (down + up)
                        val ic = BaseInputConnection(this@TKNavigationBar, true)
                        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
                        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
                        ic.sendKeyEvent(down)
                        ic.sendKeyEvent(up)
                    }
                }
            }
            withDimensionValue(R.styleable.TKNavigationBar_titleFontSize){
                title.textSize = it.toFloat()
            }
            withDimensionValue(R.styleable.TKNavigationBar_actionFontSize){
                leftActionBtn.textSize = it.toFloat()
                rightActionBtn.textSize = it.toFloat()
            }
            withColor(R.styleable.TKNavigationBar_titleTextColor){
                title.setTextColor(it)
            }
            withColor(R.styleable.TKNavigationBar_actionTextColor){
                leftActionBtn.setTextColor(it)
                rightActionBtn.setTextColor(it)
            }
            // Must stay last: the TypedArray can't be read after it is recycled.
            recycle()
        }
    }

}
