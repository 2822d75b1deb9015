/*
 * Fills the header row of the reply list from one comment: the row's data is turned into text,
 * parsed as a JSON object, and four of its keys fill the nickname, content, time and avatar views.
 * The avatar is fetched through NewsApi into the round image view.
 */
package com.dalmeno.newsapp.custom;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header row of the reply page: the comment whose replies are listed. Its data is the comment as
 * JSON, either as text (news_info) or as the object the server returned.
 */
public class CommentSecTitleView extends BaseViewHolder<TKViewModel> {
    /**
     * Public, static and non-final, so one value is shared by every row of this kind.
     */
    public static int cellID = 4455;

    public CommentSecTitleView(ViewGroup parent) {
        super(parent, R.layout.comment_sec_title_view);
    }

    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        // The four child views are looked up again on each setData call.
        CircleImageView header = (CircleImageView) itemView.findViewById(R.id.comment_sec_title_user_header);
        TextView nickname = (TextView) itemView.findViewById(R.id.comment_sec_title_user_nickname);
        TextView content = (TextView) itemView.findViewById(R.id.comment_sec_title_content);
        TextView time = (TextView) itemView.findViewById(R.id.comment_sec_title_time);
        // A missing key or non-JSON data throws JSONException, which is swallowed: views set
        // before the failing key show the new values, the rest keep their previous text.
        try {
            // Calling toString on the data works for both forms, since a JSONObject prints as JSON
            // text, which is then parsed again.
            JSONObject jsonObject = new JSONObject(data.getData().toString());
            nickname.setText(jsonObject.getString("user_name"));
            content.setText(jsonObject.getString("content"));
            time.setText(jsonObject.getString("created_time"));
            NewsApi.getInstance(getContext()).setNetIcon(getContext(), jsonObject.getString("user_avatar"), header);
        } catch (JSONException e) {
        }
    }
}
