/*
 * Binds one reply-level comment row in a news comment list and handles what the user can do on it.
 * setData takes a NewsXJCommentLevelModel out of the TKViewModel and stores the content view, like
 * button and like count in fields. It fills in the name, the avatar and a styled content-plus-time
 * line, indents the row by 40dp and attaches the tap handlers. goodComment calls DataHub; on a
 * successful object reply it flips the like state in goodStatus, updates the count text and
 * boundModel, and posts a NewsMetaChangedMessage on EventBus. A long press on the content goes
 * through ShowCopyText to a one-item popup that copies the text to the clipboard.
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
import com.dalmeno.newsapp.model.NewsXJCommentLevelModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsXJCommentLevelCell extends BaseViewHolder<TKViewModel> {

    /**
     * The number is fixed for each class: 4617 here, while NewsXjCommentCell uses 6409.
     */
    public static int cellID = 4617;
    public TextView comment_xj_item_content;
    public ImageView comment_xj_item_good_btn;
    public TextView comment_xj_item_good_num;
    /**
     * Holds the like state of the bound comment, where "0" means not liked and any other value
     * means liked. setData sets it and goodComment flips it after each successful reply, so each
     * tap toggles from this local value.
     */
    public String goodStatus = "";
    /**
     * Kept in a field so that goodComment's callback, which runs after setData has returned, can
     * write the new like state and count back into the model.
     */
    public NewsXJCommentLevelModel boundModel;

    public String puser = "";
    public String reply = "回复";
    public String time = "";
    public String fullContent = "";

    public NewsXJCommentLevelCell(ViewGroup parent) {
        super(parent, R.layout.comment_xj_item_layout);
    }

    /**
     * Runs on every bind of this holder, so it looks up the views again and replaces every
     * listener. The final model captured here ties each listener to the comment of the current
     * bind.
     */
    @Override
    public void setData(TKViewModel commentModel) {
        super.setData(commentModel);
        final NewsXJCommentLevelModel model = (NewsXJCommentLevelModel) commentModel.getData();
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
                // Opens the profile screen only if the login check passes and the comment has a
                // non-empty user id; otherwise the tap does nothing.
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
                // An empty DataHub token is treated as logged out, so a toast asking the user to
                // log in appears instead of the copy menu.
                if (!DataHub.Instance().getToken().equals("")) {
                    ShowCopyText(comment_xj_item_content, comment_xj_item_content.getText().toString());
                } else {
                    Toast.makeText(getContext(), "登录后长按内容可复制", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long press unconsumed, so the view's other handling
                // of the event still runs.
                return false;
            }
        });

        nickname.setText(model.getUser_name());
        time = model.getTime();
        // The count is shown exactly as the model holds it, and goodComment later parses this text
        // back into an integer.
        comment_xj_item_good_num.setText(model.getGood_count());

        // A comment with an empty reply-target name is shown as its content, two spaces, then the
        // time. Otherwise the "回复" prefix and the target name come first.
        if (model.getPuser_name().equals("")) {
            SpannableString strTime1 = new SpannableString(model.getContent() + "  " + model.getTime());
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#999999"));
            // Offsets are character indexes into the joined string. For content "hi" and time
            // "10:00" the string is 9 characters long, and this grey span covers indexes 4 to 9,
            // which is the time alone.
            strTime1.setSpan(foregroundColorSpan1, model.getContent().toString().length() + 2, strTime1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan normalSize1 = new RelativeSizeSpan(1);
            RelativeSizeSpan smallSize1 = new RelativeSizeSpan(0.8f);
            strTime1.setSpan(normalSize1, 0, model.getContent().toString().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The time is drawn at 0.8 of the normal size. Its end index equals the length of the
            // whole string, because content, two spaces and time make up every character.
            strTime1.setSpan(smallSize1, model.getContent().toString().length() + 2, model.getContent().length() + model.getTime().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            comment_xj_item_content.setText(strTime1);
        } else {
            // 格式: "回复  " + 用户名 + ":" + 内容 + "  " + 时间
            SpannableString strTime = new SpannableString("回复" + "  " + model.getPuser_name() + ":" + model.getContent() + "  " + model.getTime());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            ForegroundColorSpan foregroundColorSpan_black = new ForegroundColorSpan(Color.parseColor("#000000"));
            // "回复" and the two spaces take indexes 0 to 3, so the target name always starts at
            // index 4.
            strTime.setSpan(foregroundColorSpan_black, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // For name "Ann", content "hi" and time "10:00", the string is 17 characters long.
            // "Ann" sits at 4–7, the colon at 7, "hi" at 8–10 and "10:00" at 12–17; every range
            // below is built from these lengths.
            strTime.setSpan(foregroundColorSpan, 4, model.getPuser_name().length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            strTime.setSpan(foregroundColorSpan_black, model.getPuser_name().length() + 4 + 1, model.getPuser_name().length() + model.getContent().length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The time starts after the prefix, name, colon, content and two spaces: 4 + name + 1
            // + content + 2, which is name + content + 7.
            strTime.setSpan(foregroundColorSpan, model.getPuser_name().length() + model.getContent().length() + 7, model.getPuser_name().length() + model.getContent().length() + model.getTime().length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan normalSize = new RelativeSizeSpan(1);
            RelativeSizeSpan smallSize = new RelativeSizeSpan(0.8f);
            // Normal size runs up to name + content + 6, and 0.8 size covers only the time range
            // computed above.
            strTime.setSpan(normalSize, 0, model.getPuser_name().length() + model.getContent().toString().length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            strTime.setSpan(smallSize, model.getPuser_name().length() + model.getContent().toString().length() + 7, model.getPuser_name().length() + model.getContent().toString().length() + model.getTime().length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            comment_xj_item_content.setText(strTime);

        }


        // Makes the spacer 40dp by 40dp, converted to pixels. NewsXjCommentCell sets the same view
        // to 0 by 0, so this is what gives reply rows their indent.
        padding.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(getContext(), 40), dip2px(getContext(), 40)));

        goodStatus = model.getGoodstatus();
        // Only the exact string "0" shows the grey, not-liked icon. Any other value, an empty
        // string included, shows the liked icon and primary colour.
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
                // A like tap needs the login check to pass, and the model's id is sent to the
                // server as the comment id.
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    goodComment(model.getId());
                }
            }
        });
        // setNetIcon loads the avatar from the model's header value into the round header view.
        NewsApi.getInstance(getContext()).setNetIcon(getContext(), model.getUserheader(), header);
    }

    /**
     * @param idString   评论ID
     * @param nameString 用户名
     * @description 通过EventBus发送评论变更消息
     */
    public void sendCommentMessage(String idString, String nameString) {
        // Builds a message with an empty first argument plus the given id and name. It sets
        // rateChangedCount to 32, calls setCommentOther and posts it on the default EventBus for
        // any subscriber.
        NewsMetaChangedMessage msg = new NewsMetaChangedMessage("", 0, idString, nameString, 0);
        msg.rateChangedCount = 32;
        msg.setCommentOther();
        EventBus.getDefault().post(msg);
    }

    public void goodComment(final String comment_id) {
        // Sends the like request with "0" as its third argument. The row changes only in
        // onSuccessObj, so an array reply or onFailed leaves it as it was.
        DataHub.Instance().GoodComment(getContext(), comment_id, "0", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray dataJsonObj) {

            }

            @Override
            public void onSuccessObj(JSONObject dataJsonObj) {
                // Toggles from the local goodStatus, not from the reply body. "0" becomes liked
                // with the count plus one, and anything else becomes "0" with the count minus one;
                // for example "5" turns into "6", then back to "5" on the next tap.
                if (goodStatus.equals("0")) {
                    comment_xj_item_good_btn.setImageResource(R.mipmap.my_good_click);
                    comment_xj_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    // Integer.valueOf throws NumberFormatException when the shown count is not a
                    // plain integer, such as empty text.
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
                // Posts the comment id with rateChangedCount 1 and setRateChanged, so EventBus
                // subscribers can update the same comment shown elsewhere.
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
     * Converts dp to pixels using the screen density, rounding to the nearest whole pixel. For
     * example, 15dp at density 2.625 gives 39.375 + 0.5 = 39.875, which the int cast truncates to
     * 39.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds a new white popup on each call, anchored to the given view. title is the text placed
     * on the clipboard; from the long press it is the whole line, time included.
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
                // The menu list has a single entry, so position 0 is always the copy item.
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
     * Returns one entry with the copy icon, id 1 and the label "复制". The click handler checks the
     * position, not this id.
     */
    private List<MenuItem> getIconMenuList() {
        List<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem(R.mipmap.copy, 1, "复制"));
        return list;
    }
}
