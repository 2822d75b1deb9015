/*
 * Binds one of the user's comments to a row: the author's avatar and name, the time, the comment
 * text, and the news item it was left on. When the comment carries no user name, the author shown
 * is the signed-in user from UserInfo. Tapping the avatar opens the author's player page once the
 * login check passes. Tapping the news block opens that news item's detail screen.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.model.PlayerCommentModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MineCommentCell extends BaseViewHolder<TKViewModel> {
    /**
     * View type for this cell; an adapter's view-type lookup must return this value to get this
     * layout.
     */
    public static int cellID = 0x5502;

    public MineCommentCell(ViewGroup parent) {
        super(parent, R.layout.my_comment_item_layout);
    }

    @Override
    public void setData(final TKViewModel data) {
        super.setData(data);
        // The row's data must be a PlayerCommentModel, or this cast throws. The final local lets
        // both click listeners read the model that was bound last.
        final PlayerCommentModel commentModel = (PlayerCommentModel) data.getData();
        CircleImageView userHeader = (CircleImageView) itemView.findViewById(R.id.my_comment_item_user_header);
        TextView userNickName = (TextView) itemView.findViewById(R.id.my_comment_item_user_nickname);
        TextView updateTime = (TextView) itemView.findViewById(R.id.my_comment_item_time);
        TextView commentContent = (TextView) itemView.findViewById(R.id.my_comment_item_content);
        RelativeLayout newsLayout = (RelativeLayout) itemView.findViewById(R.id.my_comment_item_news_layout);
        ImageView newsImage = (ImageView) itemView.findViewById(R.id.my_comment_item_news_image);
        TextView newsTitle = (TextView) itemView.findViewById(R.id.my_comment_item_news_title);


        // A null user name means the comment is shown as the signed-in user's own, so the avatar
        // and nickname come from UserInfo instead of the comment.
        if (commentModel.getUser_name() == null) {
            String nickName = UserInfo.getUserInfo().getNickname();
            String headerUrl = UserInfo.getUserInfo().getHeader();
            NewsApi.getInstance(getContext()).setNetIcon(getContext(),headerUrl,userHeader);
            userNickName.setText(nickName);
        } else {
            NewsApi.getInstance(getContext()).setNetIcon(getContext(),commentModel.getUser_header(),userHeader);
            userNickName.setText(commentModel.getUser_name());
        }

        // Listeners are set again on each bind, so a reused holder opens the user of the row it
        // now shows.
        userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the player screen only when the login check returns true; otherwise this
                // click starts nothing here.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PlayerDetailActivity.class);
                    // Passes the comment's own user_id, even when the name and avatar were taken
                    // from UserInfo.
                    intent.putExtra("user_id",commentModel.getUser_id());
                    getContext().startActivity(intent);
                }
            }
        });

        updateTime.setText(commentModel.getTime());
        commentContent.setText(commentModel.getContent());

        newsTitle.setText(commentModel.getNews_title());

        // The news thumbnail is loaded by URL from the comment, apart from the avatar's loading
        // path.
        Glide.with(getContext()).load(commentModel.getNews_image()).into(newsImage);

        // Opens the article detail screen with only the news id, under the same "news_id" extra
        // key the collect list uses for type "0" items.
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), NewsDetailActivity.class);
                intent.putExtra("news_id",commentModel.getNews_id());
                getContext().startActivity(intent);
            }
        });
    }
}
