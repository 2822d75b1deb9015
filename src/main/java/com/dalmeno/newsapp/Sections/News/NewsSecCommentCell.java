/*
 * Binds one reply row: avatar, name, time, like count, content and, when the reply answers
 * someone, that person's name. The row is indented by a blank view whose width grows with the
 * reply's level. The like button sends a like request only while the reply is not yet liked, and
 * updates the row and its model when the request succeeds. Tapping the avatar opens the user's
 * profile screen when the login check passes.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.model.NewsCommentModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSecCommentCell extends BaseViewHolder<TKViewModel> {
    /**
     * View type the reply list's adapter matches to create this cell for reply rows.
     */
    public static int cellID = 4360;
    /**
     * Kept as fields so the like callback in goodComment updates the views found by the latest
     * setData call.
     */
    public TextView comment_sec_item_good_num;
    public ImageView comment_sec_item_good_btn;

    public NewsSecCommentCell(ViewGroup parent){
        super(parent, R.layout.comment_sec_item_layout);
    }

    /**
     * Views are looked up and listeners are set again on each bind, so the listeners act on the
     * model of the current bind.
     */
    public void setData(TKViewModel viewModel){
        super.setData(viewModel);
        final NewsCommentModel model = (NewsCommentModel)viewModel.getData();
        CircleImageView comment_sec_item_user_header = (CircleImageView)itemView.findViewById(R.id.comment_sec_item_user_header);
        TextView comment_sec_item_user_nickname = (TextView)itemView.findViewById(R.id.comment_sec_item_user_nickname);
        TextView comment_sec_item_time = (TextView)itemView.findViewById(R.id.comment_sec_item_time);
        comment_sec_item_good_btn = (ImageView) itemView.findViewById(R.id.comment_sec_item_good_btn);
        comment_sec_item_good_num = (TextView) itemView.findViewById(R.id.comment_sec_item_good_num);
        TextView comment_sec_huifu = (TextView)itemView.findViewById(R.id.comment_sec_huifu);
        TextView comment_sec_puser_name = (TextView)itemView.findViewById(R.id.comment_sec_puser_name);
        TextView comment_sec_item_content = (TextView)itemView.findViewById(R.id.comment_sec_item_content);
        View comment_sec_item_padding = itemView.findViewById(R.id.comment_sec_item_padding);

        comment_sec_item_user_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen opens only when checkLoginStatus returns true; otherwise the
                // tap does nothing here.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PlayerDetailActivity.class);
                    intent.putExtra("user_id", model.getUser_id());
                    getContext().startActivity(intent);
                }
            }
        });

        comment_sec_item_user_nickname.setText(model.getUser_name());
        comment_sec_item_time.setText(model.getTime());
        comment_sec_item_good_num.setText(model.getGood_count());
        comment_sec_item_content.setText(model.getContent());
        // level must be an integer string, or parsing throws before the indent and like state are
        // set.
        int level = Integer.valueOf(model.getLevel());
        // An empty parent name hides both the reply label and the name. The else branch makes them
        // visible again, because a reused row may have hidden them.
        if(model.getPuser_name().equals("")){
            comment_sec_huifu.setVisibility(View.GONE);
            comment_sec_puser_name.setVisibility(View.GONE);
        }else{
            comment_sec_huifu.setVisibility(View.VISIBLE);
            comment_sec_puser_name.setVisibility(View.VISIBLE);
            comment_sec_puser_name.setText(model.getPuser_name());
        }

        // The indent is 40dp wide for each level above 2 and 40dp high. Example: at density 2.0,
        // dip2px gives 80 px per step, so level 4 is 80 * 2 = 160 px wide and level 2 has width 0.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(getContext(), 40.0f) * (level - 2), dip2px(getContext(), 40.0f));
        comment_sec_item_padding.setLayoutParams(layoutParams);

        // Any goodstatus other than "0" is shown as liked.
        if(model.getGoodstatus().equals("0")){
            comment_sec_item_good_btn.setImageResource(R.mipmap.my_good);
            comment_sec_item_good_num.setTextColor(getContext().getResources().getColor(R.color.textGray));
        }else{
            comment_sec_item_good_btn.setImageResource(R.mipmap.my_good_click);
            comment_sec_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        }

        comment_sec_item_good_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a reply that is already liked sends nothing.
                if(model.getGoodstatus().equals("0")){
                    goodComment(model);
                }

            }
        });

        NewsApi.getInstance(getContext()).setNetIcon(getContext(),model.getUserheader(),comment_sec_item_user_header);
    }

    /**
     * Converts dp to pixels using the screen density, adding 0.5 before the int cast to round.
     * Example: 40dp at density 1.5 gives 60.5, returned as 60.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sends a like for this reply's id. On failure nothing changes, so the model stays unliked and
     * a later tap sends the request again.
     */
    public void goodComment(final NewsCommentModel model){
        DataHub.Instance().GoodComment(getContext(), model.getId(), "0", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray items) {

            }

            @Override
            public void onSuccessObj(JSONObject result) {
                // On success the liked state is shown and the displayed count goes up by one. The
                // count is read back from the TextView, so it must hold an integer. The model is
                // marked liked with the new count, so a second tap sends nothing and a later bind
                // shows the same.
                model.setGoodstatus("1");
                comment_sec_item_good_btn.setImageResource(R.mipmap.my_good_click);
                comment_sec_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                int num = Integer.valueOf(comment_sec_item_good_num.getText().toString());
                comment_sec_item_good_num.setText((num+1)+"");
                model.setGood_count((num+1)+"");
            }



            @Override
            public void onFailed(String message) {

            }
        });
    }
}
