/*
 * A settings-style row that inflates its layout into itself, looks up its icon, label, notice,
 * arrow and divider views, and then applies the pc_image and pc_text XML attributes. The pc_text
 * label is also kept in type, and onClick picks a branch by comparing that stored label with fixed
 * strings. Attributes can only be applied after the child views are found, so the two-argument
 * constructor keeps that order.
 */
package com.dalmeno.newsapp.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeno.newsapp.R;

public class PersonalCell extends RelativeLayout implements View.OnClickListener{
    private RelativeLayout _rootLayout;//根布局
    private ImageView custom_personal_cell_image;//图标
    private TextView custom_personal_cell_text;//文字
    private Drawable _image;//图片
    private TextView custom_personal_cell_notice;//内容
    private ImageView custom_personal_cell_arrow;//箭头
    private View custom_personal_cell_line;
    /**
     * Set only from pc_text, so cells created in code or without that attribute keep the initial
     * value.
     */
    private String type = "";

    private Context mContext;

    public PersonalCell(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public PersonalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
        // Runs after initView because it writes into the child views that initView looks up.
        setDefinedAttributes(attrs);
    }


    /**
     * Inflating with this as the root attaches the layout's views to this cell, so findViewById
     * here searches them, and _rootLayout is this cell itself.
     */
    private void initView() {
        // 根据布局文件xml解析出这个View
        _rootLayout = (RelativeLayout) View.inflate(getContext(), R.layout.custom_personal_cell_layout, this);
        //取出控件
        custom_personal_cell_image = (ImageView) findViewById(R.id.custom_personal_cell_image);
        custom_personal_cell_text = (TextView) findViewById(R.id.custom_personal_cell_text);
        custom_personal_cell_notice = (TextView) findViewById(R.id.custom_personal_cell_notice);
        custom_personal_cell_arrow = (ImageView) findViewById(R.id.custom_personal_cell_arrow);
        custom_personal_cell_line = findViewById(R.id.custom_personal_cell_line);
    }

    /**
     * Does nothing when inflated without XML attributes. pc_image is the icon and pc_text is the
     * label text.
     */
    private void setDefinedAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.PersonalCell);
        int temp;
        // getIndexCount and getIndex visit only the attributes actually set in XML, so an absent
        // pc_image or pc_text leaves that view as the layout defines it.
        for (int i = 0; i < a.getIndexCount(); i++) {
            switch (a.getIndex(i)) {
                case R.styleable.PersonalCell_pc_image: // 图片
                    // The loop index i is passed as the fallback id, and the value is read by its
                    // styleable index, which is the same attribute this case matched.
                    temp = a.getResourceId(R.styleable.PersonalCell_pc_image, i);
                    // Positive values are treated as a real drawable resource and shown as the
                    // icon. Anything else leaves _image and the icon unchanged.
                    if (temp > 0) {
                        _image = getContext().getResources().getDrawable(temp);
                        custom_personal_cell_image.setImageDrawable(_image);
                    }
                    break;
                case R.styleable.PersonalCell_pc_text: // 文字
                    custom_personal_cell_text.setText(a.getString(R.styleable.PersonalCell_pc_text));
                    // The same label is stored so onClick can branch on it; if pc_text is missing
                    // from the XML, this case never runs.
                    type = a.getString(R.styleable.PersonalCell_pc_text);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares type exactly against these labels, so a cell's pc_text must equal one of them
        // to select a branch.
        switch (type){
            case "设置":{}break;
            case "关于":{}break;
            case "我的评论":{}break;
            case "我的发布":{}break;
            case "黑名单":{}break;
            case "收藏":{}break;
        }
    }
}
