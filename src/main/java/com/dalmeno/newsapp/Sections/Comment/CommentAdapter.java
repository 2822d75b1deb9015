/*
 * Binds a list of comment models to rows of a list view. Each row is built from a layout, and its
 * child views are cached in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. Nesting depth is shown by indenting the avatar. The like icon is switched on the item's
 * status string.
 */
package com.dalmeno.newsapp.Sections.Comment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.model.NewsCommentModel;

import java.util.List;

public class CommentAdapter extends BaseAdapter {


    private Context mContext;
    private List<NewsCommentModel> list;
    private Activity mActivity;

    public CommentAdapter(Context context, List<NewsCommentModel> list){
        this.mContext = context;
        // The cast throws ClassCastException unless the context passed in is an Activity.
        this.mActivity = (Activity)mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return  list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;


        NewsCommentModel item = list.get(position);

        if(convertView == null){

            // A new row is inflated only when there is no recycled view to reuse; a recycled view
            // brings its holder back through getTag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_layout,null);

            viewHolder = new ViewHolder();

            viewHolder.header = (CircleImageView) convertView.findViewById(R.id.comment_item_user_header);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.comment_item_user_nickname);
            viewHolder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
            viewHolder.goodBtn = (ImageView) convertView.findViewById(R.id.comment_item_good_btn);
            viewHolder.goodNum = (TextView) convertView.findViewById(R.id.comment_item_good_num);
            convertView.setTag(viewHolder);

        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The level string must parse as an integer or NumberFormatException is thrown. Left
        // padding grows 25 pixels per level past the first: level 1 gives 0 and level 3 gives 50,
        // while top and bottom padding are kept.
        int level = Integer.valueOf(item.getLevel());
        viewHolder.header.setPadding(25*(level-1),viewHolder.header.getPaddingTop(),0,viewHolder.header.getPaddingBottom());

        viewHolder.nickname.setText(item.getUser_name());
        viewHolder.time.setText(item.getTime());
        viewHolder.content.setText(item.getContent());
        viewHolder.goodNum.setText(item.getGood_count());
        //点赞check
        if (item.goodstatus.equals("1")){
            // Both branches set the icon, so a recycled row never shows the previous item's like
            // state. Only the exact string "1" counts as liked.
            viewHolder.goodBtn.setImageResource(R.mipmap.my_good_click);
        } else {
            viewHolder.goodBtn.setImageResource(R.mipmap.my_good);
        }


        return convertView;
    }

    /**
     * Holds the six child views that getView fills on every bind.
     */
    class ViewHolder{
        CircleImageView header;
        TextView nickname;
        TextView time;
        TextView content;
        ImageView goodBtn;
        TextView goodNum;
    }
}
