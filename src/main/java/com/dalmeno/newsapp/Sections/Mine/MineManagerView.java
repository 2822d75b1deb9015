/*
 * A LinearLayout that fills itself from mine_manager_layout and keeps references to six TextView
 * menu entries. Every constructor funnels into the three-argument one, which calls initView
 * exactly once.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeno.newsapp.R;

public class MineManagerView extends LinearLayout {

	private TextView mine_manager_publish;//我的发布
	private TextView mine_manager_comment;//我的评论
	private TextView mine_manager_order;//我的订单
	private TextView mine_manager_setting;//我的设置
	private TextView mine_manager_secret;//隐私协议
	private TextView mine_manager_about;//关于我们
    /**
     * Set by this initializer before any constructor body runs; the two shorter constructors later
     * store getContext() into it again.
     */
    private Context mContext = getContext();
	
	public MineManagerView(Context context) {
		this(context, null);
		mContext = getContext();

	}
	public MineManagerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = getContext();

	}

	/**
	 * Both shorter constructors end up here. Field initializers run right after super(), so
	 * mContext already holds getContext() when initView is called.
	 */
	public MineManagerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(mContext);

	}
	
	/**
	 * The first inflate attaches the layout's children to this view; the second builds a separate
	 * copy with no parent, and the six fields below are looked up in that copy, not in the views
	 * attached to this layout.
	 */
	private void initView(Context context){
	    View.inflate(context, R.layout.mine_manager_layout, this);
	    View view = View.inflate(context, R.layout.mine_manager_layout, null);
        mine_manager_publish = view.findViewById(R.id.mine_manager_publish);
	    mine_manager_comment = view.findViewById(R.id.mine_manager_comment);
	    mine_manager_order = view.findViewById(R.id.mine_manager_order);
	    mine_manager_setting = view.findViewById(R.id.mine_manager_setting);
	    mine_manager_secret = view.findViewById(R.id.mine_manager_secret);
        mine_manager_about = view.findViewById(R.id.mine_manager_about);
    }
}
