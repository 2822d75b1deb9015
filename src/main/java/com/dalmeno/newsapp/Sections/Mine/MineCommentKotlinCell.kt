/*
 * Binds one row of the user's comment list by casting the holder's view model data to
 * PlayerCommentModel, then filling the avatar, nickname, time, comment text and the linked news
 * title and image. Tapping the news block opens NewsDetailActivity with that comment's news id.
 * When the comment has no user name, the signed-in user's nickname and header from UserInfo are
 * shown in its place.
 */
package com.dalmeno.newsapp.Sections.Mine

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dalmeno.newsapp.R
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity
import com.dalmeno.newsapp.bean.UserInfo
import com.dalmeno.newsapp.core.NewsApi
import com.dalmeno.newsapp.custom.CircleImageView
import com.dalmeno.newsapp.model.PlayerCommentModel
import com.dalmeno.ui_component.TKViewModel
import com.jude.easyrecyclerview.adapter.BaseViewHolder

class MineCommentKotlinCell(parent: ViewGroup) : BaseViewHolder<TKViewModel>(parent,R.layout.my_comment_item_layout) {

    override fun setData(model: TKViewModel?) {
        super.setData(model)

        // Throws if the model is null or if its data is not a PlayerCommentModel.
        val data = model!!.data as PlayerCommentModel

        val mHeader = itemView.findViewById<CircleImageView>(R.id.my_comment_item_user_header)
        val mNickName = itemView.findViewById<TextView>(R.id.my_comment_item_user_nickname)
        val mTime = itemView.findViewById<TextView>(R.id.my_comment_item_time)
        val mContent = itemView.findViewById<TextView>(R.id.my_comment_item_content)
        val mNewsLayout = itemView.findViewById<RelativeLayout>(R.id.my_comment_item_news_layout)
        val mNewsImage = itemView.findViewById<ImageView>(R.id.my_comment_item_news_image)
        val mNewsTitle = itemView.findViewById<TextView>(R.id.my_comment_item_news_title)

        // Both branches load the avatar through NewsApi.setNetIcon, while the news image below is
        // loaded with Glide directly.
        if (data.user_name == null) {
            mNickName.text = UserInfo.getUserInfo().nickname        //区分是不是自己的
            NewsApi.getInstance(context).setNetIcon(context, UserInfo.getUserInfo().header, mHeader)
        }
        else {
            mNickName.text = data.user_name
            NewsApi.getInstance(context).setNetIcon(context, data.user_header, mHeader)
        }

        mTime.text = data.time
        mContent.text = data.content
        mNewsTitle.text = data.news_title
        Glide.with(context).load(data.news_image).into(mNewsImage)
        // A new listener is set on every bind, replacing the previous one, so a recycled row
        // always opens the news it currently shows.
        mNewsLayout.setOnClickListener {
            val intent = Intent()
            intent.setClass(context,NewsDetailActivity::class.java)
            intent.putExtra("news_id",data.news_id)
            context.startActivity(intent)
        }
    }

    companion object {
        /**
         * Takes the same cell id as MineCommentCell, copied once when the companion is
         * initialised.
         */
        var cellID = MineCommentCell.cellID
    }
}
