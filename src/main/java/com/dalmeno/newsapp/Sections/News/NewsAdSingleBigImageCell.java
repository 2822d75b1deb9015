/*
 * Binds a NewsModel ad into a row with a big image, title, author, topic tag and sticky tag, and
 * sets its click handlers. The title opens AdActivity with the ad URL, the topic tag opens
 * TalkDetailActivity, and the close button, after a login check, reports the author through
 * DataHub.ReoprtUser and calls the CloseListener only when that request answers with an object.
 * Every listener is set again on each setData, so a recycled row acts on the model it currently
 * shows.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad row with one big image. Like NewsAdThreeImageCell, the close button reports the author and,
 * on success, asks the listener to remove the row.
 */
public class NewsAdSingleBigImageCell extends BaseViewHolder<TKViewModel> {

    /**
     * View type id for this cell.
     */
    public static int cellID = 4500;

    /**
     * Supplied by the adapter; close() is called on it directly after a successful report.
     */
    public NewsListSingleImageCell.CloseListener mListener;

    public NewsAdSingleBigImageCell(ViewGroup parent, NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.cell_news_ad_list_single_big_image);
        mListener = listener;
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);

        // The view model must carry a NewsModel, or this cast throws.
        final NewsModel model = (NewsModel) data.getData();

        TextView title = (TextView) itemView.findViewById(R.id.NewsAdListBigImage_Title);
        TextView username = (TextView) itemView.findViewById(R.id.NewsAdListBigImage_username);
        ImageView image = (ImageView) itemView.findViewById(R.id.NewsAdListBigImage_Image);
        ImageView close = (ImageView) itemView.findViewById(R.id.NewsAdListBigImage_close);
        TextView talk = (TextView) itemView.findViewById(R.id.NewsAdListBigImage_talk);
        TextView top = (TextView) itemView.findViewById(R.id.NewsAdListBigImage_top);

        Glide.with(getContext()).load(model.getBigimage()).into(image);
        title.setText(model.title);
        username.setText(model.getUser_name());

        // A selfPublish value of "1" hides the close button; getSelfPublish, getTalk_name and
        // getTalk_top are compared with equals, so they must be non-null.
        if (model.getSelfPublish().equals("1")) {
            close.setVisibility(View.GONE);
        } else {
            close.setVisibility(View.VISIBLE);
        }

        // An empty topic name hides the tag; the click listener below is still set but can't be
        // tapped while the tag is gone.
        if (!model.getTalk_name().equals("")) {
            talk.setVisibility(View.VISIBLE);
            talk.setText(model.getTalk_name());
        } else {
            talk.setVisibility(View.GONE);
        }
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id", model.getTalk_id());
                getContext().startActivity(intent);
            }
        });

        // Any value other than "0" shows the sticky mark, for example "1" or "2".
        if (!model.getTalk_top().equals("0")) {
            top.setVisibility(View.VISIBLE);
        } else {
            top.setVisibility(View.GONE);
        }

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                Intent intent = new Intent(context, AdActivity.class);
                intent.putExtra("ad_url", model.getAd_url());
                intent.putExtra("title", model.getTitle());
                context.startActivity(intent);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, checkLoginStatus opens the login screen and returns false, so
                // nothing is reported.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    DataHub.Instance().ReoprtUser(getContext(), model.getUser_id(), new DataHub.DataHubCallback() {
                        @Override
                        public void onSuccess(JSONArray obj) {

                        }

                        @Override
                        public void onSuccessObj(JSONObject obj) {
                            // Only the object answer removes the row; an array answer or a failure
                            // leaves it in place.
                            mListener.close();
                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    });
                }
            }
        });
    }
}
