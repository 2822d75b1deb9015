/*
 * Binds the control row beneath a comment's replies, setting its labels, their visibility and the
 * arrow image from how many replies are currently shown. setData copies the model's shown count
 * into haveShowNum, stores the four child views in public fields, then calls setCellStatus to pick
 * one of three display states. Other code can change haveShowNum through the setter and call
 * setCellStatus again to redraw. That call needs setData to have run first, because the view
 * fields are only filled there.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class CommentXjMoreCell extends BaseViewHolder<TKViewModel> {

    public static int cellID = 5426;
    /**
     * Number of replies currently displayed. setCellStatus compares it with the model's child
     * count to choose a state.
     */
    public int haveShowNum = 0;
    public TextView comment_xj_more_zk, comment_xj_more_child_num, comment_xj_more_hf;
    public ImageView  comment_xj_more_arrow;

    public CommentXjMoreCell(ViewGroup parent) {
        super(parent, R.layout.comment_xj_more_cell);
    }


    @Override
    public void setData(TKViewModel data) {
        super.setData(data);

        final CommentMoreModel childModel = (CommentMoreModel) data.getData();
        haveShowNum = childModel.getShowNum();

        //获取绑定的控件
        View comment_xj_more_padding = itemView.findViewById(R.id.comment_xj_more_padding);
        comment_xj_more_zk = (TextView) itemView.findViewById(R.id.comment_xj_more_zk);
        comment_xj_more_child_num = (TextView) itemView.findViewById(R.id.comment_xj_more_child_num);
        comment_xj_more_hf = (TextView) itemView.findViewById(R.id.comment_xj_more_hf);
        comment_xj_more_arrow = (ImageView) itemView.findViewById(R.id.comment_xj_more_arrow);

        setCellStatus(childModel);

    }

    public void setHaveShowNum(int num){
        haveShowNum = num;
    }
    public int getHaveShowNum(){
        return haveShowNum;
    }

    //根据状态显示cell
    public void setCellStatus(final CommentMoreModel childModel){
        // First state: one reply is shown and more exist. The count label shows how many are
        // hidden, so a childNum of "4" shows 3 followed by a suffix, together with the down-arrow
        // image.
        if(haveShowNum==1 && Integer.valueOf(childModel.getChildNum())>1){//隐藏数字时
            comment_xj_more_zk.setVisibility(View.VISIBLE);
            comment_xj_more_child_num.setVisibility(View.VISIBLE);
            comment_xj_more_hf.setVisibility(View.VISIBLE);
            comment_xj_more_arrow.setImageResource(R.mipmap.arrowdown);
            comment_xj_more_zk.setText("展开");
            comment_xj_more_child_num.setText((Integer.valueOf(childModel.getChildNum())-1)+"条");
        }else if(1<haveShowNum && haveShowNum < Integer.valueOf(childModel.getChildNum())){
            comment_xj_more_zk.setVisibility(View.VISIBLE);
            comment_xj_more_child_num.setVisibility(View.VISIBLE);
            comment_xj_more_hf.setVisibility(View.VISIBLE);
            comment_xj_more_arrow.setImageResource(R.mipmap.arrowdown);
            comment_xj_more_child_num.setText("更多");
            comment_xj_more_zk.setText("展开");
        }else if(haveShowNum==Integer.valueOf(childModel.getChildNum())){
            comment_xj_more_zk.setVisibility(View.VISIBLE);
            comment_xj_more_zk.setText("收起");
            comment_xj_more_child_num.setVisibility(View.GONE);
            comment_xj_more_hf.setVisibility(View.GONE);
            comment_xj_more_arrow.setImageResource(R.mipmap.arrowon);
        }

    }



    /**
     * dp转px
     */
    public static int dip2px(Context ctx, float dpValue) {
        // Same rounding conversion as CommentMoreCell: dp times density plus 0.5, truncated to
        // int.
        final float dens = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * dens + 0.5f);
    }
}
