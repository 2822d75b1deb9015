/*
 * A tab bar button that inflates an icon and label into itself and switches between a normal and a
 * selected drawable. XML attributes supply both drawables, the initial selected flag and the label
 * text; once they are read, updateSelectedState shows the current state. SetSelectedStatus later
 * changes the state and redraws only when the value actually changes. When selected, the label is
 * hidden and the selected icon is shown; when unselected, the normal icon and the label are both
 * visible.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.newsapp.R;

public class TabbarButton extends LinearLayout {
    private LinearLayout _rootLayout; //根布局
    private ImageView _imageView; //图标
    /**
     * Changed only by the tb_selected attribute and SetSelectedStatus; each change must be
     * followed by updateSelectedState for the views to show it.
     */
    private boolean _selected = false; //选中状态
    private Drawable _selected_image; //已选中图片
    private Drawable _normal_image; //未选中图片
    private TextView _textView; //文字

    /**
     * Buttons created in code get no drawables or text, so they show the layout's defaults and
     * start unselected.
     */
    public TabbarButton(Context context) {
        super(context);
        initView();
    }

    public TabbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // initView has to find _imageView and _textView before the attributes are written into
        // them.
        setDefinedAttributes(attrs);
    }

    /**
     * Inflating into this as the root returns this, so _rootLayout is the button itself.
     */
    private void initView() {
        // 根据布局文件xml解析出这个View
        _rootLayout = (LinearLayout) View.inflate(getContext(), R.layout.custom_tabbar_button, this);
        //取出控件
        _imageView = (ImageView)findViewById(R.id.tabbar_button_image);
        _textView = (TextView)findViewById(R.id.tabbar_button_text);
    }

    private void setDefinedAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.TabbarButton);
        int temp;
        // The order of attributes does not matter, because the drawables and the flag are only
        // stored here and applied together after the loop.
        for (int i = 0; i < a.getIndexCount(); i++) {
            switch (a.getIndex(i)) {
                case R.styleable.TabbarButton_tb_normalImage: // 未选中图片
                    // A non-positive id leaves _normal_image null, and updateSelectedState then
                    // keeps the icon the layout already shows.
                    temp= a.getResourceId(R.styleable.TabbarButton_tb_normalImage, i);
                    if (temp > 0) {
                        _normal_image = getContext().getResources().getDrawable(temp);
                    }
                    break;
                case R.styleable.TabbarButton_tb_selectedImage: // 已选中图片
                    temp= a.getResourceId(R.styleable.TabbarButton_tb_selectedImage, i);
                    if (temp > 0) {
                        _selected_image = getContext().getResources().getDrawable(temp);
                    }
                    break;
                case R.styleable.TabbarButton_tb_selected: // 选中状态
                    _selected = a.getBoolean(R.styleable.TabbarButton_tb_selected, false);
                    break;
                case R.styleable.TabbarButton_tb_text: // 文字
                    _textView.setText(a.getString(R.styleable.TabbarButton_tb_text));
                    break;
            }
        }
        //更新控件的显示
        updateSelectedState();
    }

    //更新控件的显示
    private void updateSelectedState() {
        // A null drawable for the chosen state keeps the icon shown before, so switching into a
        // state that has no drawable leaves the other state's icon in place.
        if (_selected) {
            if (_selected_image != null) {
                _imageView.setImageDrawable(_selected_image);
            }
            _textView.setVisibility(GONE);
        } else {
            if (_normal_image != null) {
                _imageView.setImageDrawable(_normal_image);
            }
            _textView.setVisibility(VISIBLE);
        }
    }

    public void SetSelectedStatus(boolean check)
    {
        // Skips the redraw when the state is unchanged; calling SetSelectedStatus(true) twice
        // updates the views only once.
        if (this._selected != check) {
            this._selected = check;
            updateSelectedState();
        }
    }


}
