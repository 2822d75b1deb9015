/*
 * Binds a comment-list row that shows how many child comments remain and indents itself by the
 * comment's nesting level. setData reads the level and child count as numeric strings from the
 * CommentMoreModel wrapped in the view model. dip2px converts the 40dp indent step into pixels for
 * the current screen density.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class CommentMoreCell extends BaseViewHolder<TKViewModel> {

    public static int   cellID = 4402;

    public CommentMoreCell(ViewGroup parent) {
        super(parent, R.layout.comment_more_cell);
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);

        final CommentMoreModel childModel = (CommentMoreModel) data.getData();

        //获取绑定的控件
        View comment_more_padding = itemView.findViewById(R.id.comment_more_padding);
        TextView comment_more_num = (TextView) itemView.findViewById(R.id.comment_more_num);

        //根据层级数设置正确的左边距
        final int nowLevel = Integer.valueOf(childModel.getLevel());
        // Five is subtracted from the child count, so a childNum of "12" gives 7. A non-numeric
        // count makes Integer.valueOf throw NumberFormatException.
        final String show_comment_num = Integer.valueOf(childModel.getChildNum())-5+"";
        comment_more_num.setText("查看更多"+show_comment_num+"评论");
        // The spacer is 40dp wide for each level past the first, so level 1 gets zero width and
        // level 3 gets 80dp. Its height stays 40dp.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                dip2px(getContext(),40)*(nowLevel-1), dip2px(getContext(),40)
        );
        comment_more_padding.setLayoutParams(para);

    }

    /**
     * dp转px
     */
    public static int dip2px(Context ctx, float dpValue) {
        final float dens = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 15dp at density 1.5 gives 22.5 + 0.5 = 23px.
        return (int) (dpValue * dens + 0.5f);
    }

}
