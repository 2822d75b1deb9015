/*
 * Binds one top-level comment row in a news comment list and handles what the user can do on it.
 * setData takes a NewsXJCommentModel from the TKViewModel, keeps the content, like button and
 * count views in fields, and fills in the name, avatar and a styled content-plus-time line. It
 * also collapses the spacer to zero so the row has no indent, and attaches the tap handlers.
 * goodComment asks DataHub to toggle the like; on an object reply it flips goodStatus, adjusts the
 * shown count, writes both into boundModel and posts a NewsMetaChangedMessage on EventBus. A long
 * press opens a one-item popup through ShowCopyText that copies the line.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsXJCommentModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsXjCommentCell extends BaseViewHolder<TKViewModel> {

    /**
     * The number is fixed for each class: 6409 here, while NewsXJCommentLevelCell uses 4617.
     */
    public static int cellID = 6409;
    public TextView comment_xj_item_content;
    public ImageView comment_xj_item_good_btn;
    public TextView comment_xj_item_good_num;
    /**
     * Like state of the bound comment: "0" means not liked and anything else means liked.
     * goodComment toggles it locally after each successful reply.
     */
    public String goodStatus = "";
    /**
     * Kept so that the asynchronous like callback can write the new state and count back into the
     * model after setData has returned.
     */
    public NewsXJCommentModel boundModel;
    public String puser = "";
    public String reply = "回复";
    public String time = "";
    public String fullContent = "";

    public NewsXjCommentCell(ViewGroup parent) {
        super(parent, R.layout.comment_xj_item_layout);
    }

    /**
     * Runs on each bind, looking up the views again and replacing all listeners. The captured
     * final model ties the listeners to this bind's comment.
     */
    @Override
    public void setData(TKViewModel commentModel) {
        super.setData(commentModel);
        final NewsXJCommentModel model = (NewsXJCommentModel) commentModel.getData();
        boundModel = model;
        CircleImageView header = (CircleImageView) itemView.findViewById(R.id.comment_xj_item_user_header);
        TextView nickname = (TextView) itemView.findViewById(R.id.comment_xj_item_user_nickname);
        comment_xj_item_content = (TextView) itemView.findViewById(R.id.comment_xj_item_content);
        View padding = itemView.findViewById(R.id.comment_xj_item_padding);
        comment_xj_item_good_btn = (ImageView) itemView.findViewById(R.id.comment_xj_item_good_btn);
        comment_xj_item_good_num = (TextView) itemView.findViewById(R.id.comment_xj_item_good_num);


        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when the login check passes and the user id is not empty;
                // otherwise the tap is ignored.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext()) && !model.getUser_id().equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PlayerDetailActivity.class);
                    intent.putExtra("user_id", model.getUser_id());
                    getContext().startActivity(intent);
                }
            }
        });

        comment_xj_item_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty token counts as logged out, so a login-hint toast appears instead of
                // the copy popup.
                if (!DataHub.Instance().getToken().equals("")) {
                    ShowCopyText(comment_xj_item_content, comment_xj_item_content.getText().toString());
                } else {
                    Toast.makeText(getContext(), "登录后长按内容可复制", Toast.LENGTH_SHORT).show();
                }
                // Not consuming the long press lets the view's other handling of the event still
                // run.
                return false;
            }
        });

        nickname.setText(model.getUser_name());
        time = model.getTime();
        // The count text comes straight from the model, and goodComment later parses it as an
        // integer.
        comment_xj_item_good_num.setText(model.getGood_count());

        // Here the reply layout is chosen by puser_id: exactly "0" means no reply target, and any
        // other id, an empty one included, takes the "回复" branch.
        if (model.getPuser_id().equals("0")){
            SpannableString strTime1 = new SpannableString(model.getContent() + "  " + model.getTime());
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
            // For content "ok" and time "9:30" the 8-character string gets grey from index 4 to 8,
            // covering only the time.
            strTime1.setSpan(foregroundColorSpan1, model.getContent().toString().length() + 2, strTime1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan normalSize1 = new RelativeSizeSpan(1);
            RelativeSizeSpan smallSize1 = new RelativeSizeSpan(0.8f);
            strTime1.setSpan(normalSize1, 0, model.getContent().toString().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // content + 2 + time equals the whole string length, so the 0.8 size runs to the last
            // character.
            strTime1.setSpan(smallSize1, model.getContent().toString().length() + 2, model.getContent().length() + model.getTime().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            comment_xj_item_content.setText(strTime1);
        }else {
            // 格式: "回复  " + 用户名 + ":" + 内容 + "  " + 时间
            SpannableString strTime = new SpannableString("回复" + "  " + model.getPuser_name() + ":" + model.getContent() + "  " + model.getTime());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            ForegroundColorSpan foregroundColorSpan_black = new ForegroundColorSpan(Color.parseColor("#000000"));
            // The prefix "回复" and two spaces fill indexes 0 to 3, which fixes the target name's
            // start at 4.
            strTime.setSpan(foregroundColorSpan_black, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // With name "Bo", content "ok" and time "9:30", the 15-character string holds "Bo" at
            // 4–6, the colon at 6, "ok" at 7–9 and "9:30" at 11–15.
            strTime.setSpan(foregroundColorSpan, 4, model.getPuser_name().length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            strTime.setSpan(foregroundColorSpan_black, model.getPuser_name().length() + 4 + 1, model.getPuser_name().length() + model.getContent().length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The time begins at 4 + name + 1 (colon) + content + 2 (spaces), that is name +
            // content + 7.
            strTime.setSpan(foregroundColorSpan, model.getPuser_name().length() + model.getContent().length() + 7, model.getPuser_name().length() + model.getContent().length() + model.getTime().length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan normalSize = new RelativeSizeSpan(1);
            RelativeSizeSpan smallSize = new RelativeSizeSpan(0.8f);
            strTime.setSpan(normalSize, 0, model.getPuser_name().length() + model.getContent().toString().length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The 0.8 size applies only to the time range, while the part before it keeps normal
            // size.
            strTime.setSpan(smallSize, model.getPuser_name().length() + model.getContent().toString().length() + 7, model.getPuser_name().length() + model.getContent().toString().length() + model.getTime().length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            comment_xj_item_content.setText(strTime);

        }


        // A 0 by 0 spacer leaves top-level rows flush, whereas the reply-level cell sizes the same
        // view to 40dp.
        padding.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(getContext(), 0), dip2px(getContext(), 0)));

        goodStatus = model.getGoodstatus();
        // Only the exact string "0" shows the not-liked icon in grey; every other value shows the
        // liked icon in primary colour.
        if (goodStatus.equals("0")) {
            comment_xj_item_good_btn.setImageResource(R.mipmap.my_good);
            comment_xj_item_good_num.setTextColor(getContext().getResources().getColor(R.color.textGray));
        } else {
            comment_xj_item_good_btn.setImageResource(R.mipmap.my_good_click);
            comment_xj_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        }
        comment_xj_item_good_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likes need a passing login check, and the model id is sent as the comment id.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    goodComment(model.getId());
                }
            }
        });
        // Loads the avatar named in the model into the round header view.
        NewsApi.getInstance(getContext()).setNetIcon(getContext(), model.getUserheader(), header);
    }

    public void goodComment(final String comment_id) {
        // The third argument is always "0". Only onSuccessObj changes the row; onSuccess and
        // onFailed have empty bodies.
        DataHub.Instance().GoodComment(getContext(), comment_id, "0", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray dataJsonObj) {

            }

            @Override
            public void onSuccessObj(JSONObject dataJsonObj) {
                // The toggle uses the local goodStatus, not the reply data. For example, a shown
                // count of "3" becomes "4" when liking and returns to "3" when unliking.
                if (goodStatus.equals("0")) {
                    comment_xj_item_good_btn.setImageResource(R.mipmap.my_good_click);
                    comment_xj_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    // Parsing the shown count with Integer.valueOf throws NumberFormatException if
                    // the text is not a plain integer.
                    comment_xj_item_good_num.setText(((Integer.valueOf(comment_xj_item_good_num.getText().toString()) + 1) + ""));
                    goodStatus = "1";
                } else {
                    comment_xj_item_good_btn.setImageResource(R.mipmap.my_good);
                    comment_xj_item_good_num.setTextColor(getContext().getResources().getColor(R.color.textGray));
                    comment_xj_item_good_num.setText(((Integer.valueOf(comment_xj_item_good_num.getText().toString()) - 1) + ""));
                    goodStatus = "0";
                }
                // The row's model keeps the new state, so a later bind shows it too.
                boundModel.setGoodstatus(goodStatus);
                boundModel.setGood_count(comment_xj_item_good_num.getText().toString());
                // Posts rateChangedCount 1 with setRateChanged for this comment id on the default
                // EventBus.
                NewsMetaChangedMessage msg = new NewsMetaChangedMessage(comment_id, 0, "", "", 0);
                msg.rateChangedCount = 1;
                msg.setRateChanged();
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onFailed(String err) {

            }
        });

    }

    /**
     * Converts dp to pixels at the display density, rounding to the nearest pixel. For example,
     * 10dp at 1.5 gives 15 + 0.5, which truncates to 15; here it is only called with 0, which
     * always gives 0.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Makes a new popup anchored to the view on each call. title is copied as plain text, and from
     * the long press it includes the time.
     */
    public void ShowCopyText(View anchorView, final String title) {
        DropPopMenu dropPopMenu = new DropPopMenu(getContext());
        // 设置三角指示器颜色
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        // 设置背景框
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        // 设置每个Item的字体颜色
        dropPopMenu.setItemTextColor(Color.BLACK);
        // 设置是否显示每个Item前面的图标
        dropPopMenu.setIsShowIcon(true);
        // 监听事件
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem menuItem) {
                // With a single menu entry, position 0 is the copy item.
                if (position == 0) {
                    //保存文字
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(title);
                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_LONG).show();
                }
            }
        });
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(anchorView);
    }

    /**
     * One entry with the copy icon, id 1 and the label "复制", matched by position in ShowCopyText.
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(R.mipmap.copy, 1, "复制"));
        return list;
    }

    /**
     * Has an empty body, so unlike the reply-level cell's version, calling it posts nothing.
     */
    public void sendCommentMessage(String idString, String nameString) {}
}
