/*
 * Binds one comment row in a RecyclerView from a NewsCommentModel held in a TKViewModel: avatar,
 * name, time, HTML content and like count. The row is indented by comment level and decorated with
 * tree connector lines chosen by flags on the model. A tap on the content posts an EventBus
 * message asking the comment screen to open a reply, and a long press offers a copy menu. The like
 * button calls DataHub and, on success, flips the row locally and posts a rate-changed message.
 * goodStatus and badStatus carry state from setData into the click handlers and the network
 * callback.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Html;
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
import com.dalmeno.newsapp.model.NewsCommentModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCommentCell extends BaseViewHolder<TKViewModel> {
    
    public static int cellID = 4361;

    public TextView comment_item_content;
    public TextView comment_item_good_num;
    public ImageView comment_item_good_btn;
    /**
     * Cached from the model in setData; goodComment flips it after each successful request, so the
     * next tap reverses the previous one.
     */
    public String goodStatus = "";
    public String badStatus = "";
    
    // 评论树形分隔线视图
    public View sep_comment_cell_tree_lv1_v_full;
    public View sep_comment_cell_tree_lv1_v_top;
    public View sep_comment_cell_tree_lv2_h;
    public View sep_comment_cell_tree_lv2_v_full;
    public View sep_comment_cell_tree_lv3_h;
    public View sep_comment_cell_tree_child ;
    public View sep_comment_cell_tree_lv2_v_top;
    
    public NewsCommentCell(ViewGroup parent) {
        super(parent, R.layout.comment_item_layout);
    }

    @Override
    public void setData(final TKViewModel data) {
        super.setData(data);
        final NewsCommentModel model = (NewsCommentModel)data.getData();

        CircleImageView user_header = (CircleImageView)itemView.findViewById(R.id.comment_item_user_header);
        TextView user_nickname = (TextView)itemView.findViewById(R.id.comment_item_user_nickname);
        TextView comment_item_time = (TextView)itemView.findViewById(R.id.comment_item_time);
        comment_item_good_btn = (ImageView)itemView.findViewById(R.id.comment_item_good_btn);
        comment_item_good_num = (TextView)itemView.findViewById(R.id.comment_item_good_num);

        sep_comment_cell_tree_lv1_v_full = itemView.findViewById(R.id.comment_cell_tree_lv1_v_full);
        sep_comment_cell_tree_lv1_v_top = itemView.findViewById(R.id.comment_cell_tree_lv1_v_top);
        sep_comment_cell_tree_lv2_h = itemView.findViewById(R.id.comment_cell_tree_lv2_h);
        sep_comment_cell_tree_lv2_v_full = itemView.findViewById(R.id.comment_cell_tree_lv2_v_full);
        sep_comment_cell_tree_lv3_h = itemView.findViewById(R.id.comment_cell_tree_lv3_h);
        sep_comment_cell_tree_child = itemView.findViewById(R.id.comment_cell_tree_child);
        sep_comment_cell_tree_lv2_v_top = itemView.findViewById(R.id.comment_cell_tree_lv2_v_top);
        // Every connector is reset to INVISIBLE on each bind, so a recycled holder never keeps
        // lines from a previous row. INVISIBLE, unlike GONE, keeps each connector's space, so the
        // row layout does not shift.
        sep_comment_cell_tree_lv1_v_full.setVisibility(View.INVISIBLE);
        sep_comment_cell_tree_lv1_v_top.setVisibility(View.INVISIBLE);
        sep_comment_cell_tree_lv2_h.setVisibility(View.INVISIBLE);

        sep_comment_cell_tree_lv2_v_full.setVisibility(View.INVISIBLE);
        sep_comment_cell_tree_lv3_h.setVisibility(View.INVISIBLE);
        sep_comment_cell_tree_child.setVisibility(View.INVISIBLE);
        sep_comment_cell_tree_lv2_v_top.setVisibility(View.INVISIBLE);
        
        comment_item_content = (TextView)itemView.findViewById(R.id.comment_item_content);

        
        final View comment_item_padding = itemView.findViewById(R.id.comment_item_padding);
        final TextView comment_item_huifu = (TextView)itemView.findViewById(R.id.comment_item_huifu);
        final TextView comment_item_puser_name = (TextView)itemView.findViewById(R.id.comment_item_puser_name);

        // Opening a profile needs a logged-in user and a non-empty user id on the comment.
        user_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    if (!model.getUser_id().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), PlayerDetailActivity.class);
                        intent.putExtra("user_id", model.getUser_id());
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        comment_item_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Copying needs a non-empty token. The long press is consumed, so the tap
                // listener below does not also fire when the finger lifts.
                if(!DataHub.Instance().getToken().equals("")){
                    ShowCopyText(comment_item_content, comment_item_content.getText().toString());
                }else{
                    Toast.makeText(getContext(),"登录后长按内容可复制",Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        // A tap only posts a reply request; NewsCommentActivity's subscriber picks it up and opens
        // the input bar for this comment.
        comment_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {
                    sendCommentMessage(model.getId(), model.getUser_name());
                }
            }
        });

        user_nickname.setText(model.getUser_name());
        comment_item_time.setText(model.getTime());
        comment_item_good_num.setText(model.getGood_count());
        // Content is rendered as HTML, so tags in the comment text become formatting instead of
        // literal text.
        comment_item_content.setText(Html.fromHtml(model.getContent()));
        // Level must be a numeric string; anything else throws NumberFormatException and aborts
        // the bind.
        int level = Integer.valueOf(model.getLevel());
        
        if (model.getPuser_name().equals("")) {
            comment_item_huifu.setVisibility(View.GONE);
            comment_item_puser_name.setVisibility(View.GONE);
        } else {
            comment_item_huifu.setVisibility(View.GONE);
            comment_item_puser_name.setVisibility(View.GONE);
            comment_item_puser_name.setText(model.getPuser_name());
        }
        
        // Indent is 40dp per level below the first, with height fixed at 40dp. Level 1 gets zero
        // width, while level 3 on a 2.0-density screen gets 2 × 80 = 160px.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(dip2px(getContext(), 40) * (level - 1), dip2px(getContext(), 40));
        comment_item_padding.setLayoutParams(para);


        if (model.childCount > 0) {
            sep_comment_cell_tree_child.setVisibility(View.VISIBLE);
        }
        
        if (model.showLv1VSepTop) {
            sep_comment_cell_tree_lv1_v_top.setVisibility(View.VISIBLE);
        }
        
        // Full-height vertical lines need both the top and bottom flags; a top flag alone shows
        // only the upper segment set just above.
        if (model.showLv1VSepBottom && model.showLv1VSepTop) {
            sep_comment_cell_tree_lv1_v_full.setVisibility(View.VISIBLE);
        }
        
        if (model.showLv2HSep) {
            sep_comment_cell_tree_lv2_h.setVisibility(View.VISIBLE);
        }
        
        if (model.showLv2VSepTop) {
            sep_comment_cell_tree_lv2_v_top.setVisibility(View.VISIBLE);
        }
        
        if (model.showLv2VSepBottom && model.showLv2VSepTop) {
            sep_comment_cell_tree_lv2_v_full.setVisibility(View.VISIBLE);
        }
        
        if (model.showLv3HSep) {
            sep_comment_cell_tree_lv3_h.setVisibility(View.VISIBLE);
        }
        
        goodStatus = model.getGoodstatus();
        badStatus = model.getCai_status();
        
        // Any goodStatus other than "0" is drawn as liked.
        if (goodStatus.equals("0")) {
            comment_item_good_btn.setImageResource(R.mipmap.my_good);
            comment_item_good_num.setTextColor(getContext().getResources().getColor(R.color.textGray));
        } else {
            comment_item_good_btn.setImageResource(R.mipmap.my_good_click);
            comment_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        }
        
        comment_item_good_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())) {

                    // A disliked comment cannot also be liked: the user is told to remove the
                    // dislike first, and no request is sent.
                    if (badStatus.equals("1")) {
                        Toast.makeText(getContext(), "已踩过该条评论，请先取消踩", Toast.LENGTH_SHORT).show();
                    }else {
                        goodComment(model.getId());
                    }
                }
            }
        });
        NewsApi.getInstance(getContext()).setNetIcon(getContext(), model.getUserheader(), user_header);
    }
    
    /**
     * Carries the comment id, author name and this holder's current adapter position.
     * setCommentOther marks the message so the activity's subscriber treats it as a reply request.
     */
    public void sendCommentMessage(String idString, String nameString) {
        NewsMetaChangedMessage msg = new NewsMetaChangedMessage("", 0, idString, nameString, getAdapterPosition());
        msg.rateChangedCount = 32;
        msg.setCommentOther();
        EventBus.getDefault().post(msg);
    }

    public void goodComment(final String comment_id) {

        DataHub.Instance().GoodComment(getContext(), comment_id, "0", new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArr) {

            }

            @Override
            public void onSuccessObj(JSONObject jObj) {

                // The flip uses the locally cached goodStatus, not the response body, and moves
                // the shown count by one: "12" becomes "13" on a like and goes back to "12" on an
                // unlike. The count text must stay numeric for Integer.valueOf.
                if (goodStatus.equals("0")) {
                    comment_item_good_btn.setImageResource(R.mipmap.my_good_click);
                    comment_item_good_num.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    comment_item_good_num.setText((Integer.valueOf(comment_item_good_num.getText().toString()) + 1) + "");
                    goodStatus = "1";
                } else {
                    comment_item_good_btn.setImageResource(R.mipmap.my_good);
                    comment_item_good_num.setTextColor(getContext().getResources().getColor(R.color.textGray));
                    comment_item_good_num.setText((Integer.valueOf(comment_item_good_num.getText().toString()) - 1) + "");
                    goodStatus = "0";
                }
                // Posted for EventBus subscribers only after the server call succeeds and the row
                // has been updated.
                NewsMetaChangedMessage msg = new NewsMetaChangedMessage(comment_id, 0, "", "", 0);
                msg.rateChangedCount = 1;
                msg.setRateChanged();
                EventBus.getDefault().post(msg);
            }

            // A failed request changes nothing on screen, and goodStatus keeps its value.
            @Override
            public void onFailed(String error) {
            }
        });
    }
    
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.75 gives 17.5 +
     * 0.5 = 18px, and 40dp at 2.0 gives 80.5, which becomes 80px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }
    
    /**
     * Shows a one-item drop menu anchored at view; choosing that item copies the passed text to
     * the clipboard and confirms with a toast.
     */
    public void ShowCopyText(View view, final String title){
        DropPopMenu dropPopMenu = new DropPopMenu(getContext());

        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);//设置DropPopMenu提示三角形颜色
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);//是否显示菜单图标
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                // Position 0 is the only entry that getIconMenuList supplies, the copy item.
                if(position==0){
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(title);
                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_LONG).show();
                }
            }
        });

        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }

    private List<MenuItem> getIconMenuList() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.mipmap.copy, 1, "复制"));
        return menuItems;
    }

}
