/*
 * ListView adapter that shows MainBean news items from its public list in two row layouts.
 * getItemViewType picks the layout from the picture count: exactly one picture gives type 1, drawn
 * by MainOneCell with one large image, and any other count gives type 2, drawn by MainThreeCell
 * with up to three images. getView builds a new cell or reuses the recycled one, then fills it
 * from the item. Both cells load pictures with Glide through the adapter's mContext and the user
 * icon through NewsApi. Callers change list directly, so the ListView redraws only after
 * notifyDataSetChanged.
 */
package com.dalmeno.newsapp.adapter;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.MainBean;
import com.dalmeno.newsapp.core.NewsApi;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends BaseAdapter {

    /**
     * getCount, getItemViewType and getView read this list directly; replacing or editing it shows
     * only after notifyDataSetChanged.
     */
    public List<MainBean> list = new ArrayList<>();
    public Context mContext;

    public MainAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Row layout for items with exactly one picture; it is an inner class so it can use the
     * adapter's mContext for image loading.
     */
    public class MainOneCell extends LinearLayout {

        public MainOneCell(Context context) {
            super(context);
            InitView(context);
        }

        public MainOneCell(Context context, AttributeSet attr) {
            super(context, attr);
            InitView(context);
        }

        void InitView(Context context) {
            inflate(getContext(), R.layout.list_item_type_one_pic, this);
            list_item_type_one_image = findViewById(R.id.list_item_type_one_image);
            list_item_type_one_title = findViewById(R.id.list_item_type_one_title);
            list_item_type_one_user_icon = findViewById(R.id.list_item_type_one_user_icon);
            list_item_type_one_user_name = findViewById(R.id.list_item_type_one_user_name);
            list_item_type_one_time = findViewById(R.id.list_item_type_one_time);
        }

        public ImageView list_item_type_one_image, list_item_type_one_user_icon;
        public TextView list_item_type_one_title, list_item_type_one_user_name, list_item_type_one_time;

        public void setMainOneInfo(MainBean data, int position) {
            // get(0) needs at least one picture, which type 1 guarantees because getItemViewType
            // picks it only when the list size is 1.
            String picUrl = data.getPicList().get(0);
            if (picUrl != null && !picUrl.equals("")) {
                // DiskCacheStrategy.ALL keeps both the downloaded source and resized copies on
                // disk, so scrolling back to a row doesn't download the picture again.
                Glide.with(mContext).load(picUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(list_item_type_one_image);
            } else {
                // Loading the white color resource replaces the picture that a recycled cell still
                // shows from its previous item.
                Glide.with(mContext).load(R.color.white).into(list_item_type_one_image);
            }

            String userIcon = data.getUserInfoBean().getHeader();
            if ((userIcon != null) && !userIcon.equals("")) {
                 NewsApi.getInstance(mContext).setNetIcon(mContext, data.getUserInfoBean().getHeader(), list_item_type_one_user_icon);
            }
            // The title is parsed as HTML, so tags become styling and entities are decoded instead
            // of shown as raw text.
            list_item_type_one_title.setText(Html.fromHtml(data.getTitle()));
            list_item_type_one_user_name.setText(data.getUserInfoBean().getNickName());
            list_item_type_one_time.setText(data.getTime());
        }
    }

    /**
     * Row layout for items with zero, two or more pictures; pictures past the third are not shown.
     */
    public class MainThreeCell extends LinearLayout {

        public MainThreeCell(Context context) {
            super(context);
            InitView(context);
        }

        public MainThreeCell(Context context, AttributeSet attr) {
            super(context, attr);
            InitView(context);
        }

        void InitView(Context context) {
            inflate(getContext(), R.layout.list_item_type_three_pic, this);
            list_item_type_three_user_icon = findViewById(R.id.list_item_type_three_user_icon);
            list_item_type_three_title = findViewById(R.id.list_item_type_three_title);
            list_item_type_three_first_pic = findViewById(R.id.list_item_type_three_first_pic);
            list_item_type_three_seconde_pic = findViewById(R.id.list_item_type_three_seconde_pic);
            list_item_type_three_third_pic = findViewById(R.id.list_item_type_three_third_pic);
            list_item_type_three_user_name = findViewById(R.id.list_item_type_three_user_name);
            list_item_type_three_time = findViewById(R.id.list_item_type_three_time);
        }

        public ImageView list_item_type_three_user_icon, list_item_type_three_first_pic, list_item_type_three_seconde_pic, list_item_type_three_third_pic;
        public TextView list_item_type_three_title, list_item_type_three_user_name, list_item_type_three_time;

        /**
         * Shows pictures 0 to 2; a picture the item doesn't have shows white.
         */
        public void setMainThreeInfo(MainBean data, int position) {
            // The size checks guard each index: a picture list of size 2 gives first and second
            // URLs and null for the third, which then shows white.
            String first_url = data.getPicList().size() > 0 ? data.getPicList().get(0) : null;
            String secPic_url = data.getPicList().size() > 1 ? data.getPicList().get(1) : null;
            String thirdPic_url = data.getPicList().size() > 2 ? data.getPicList().get(2) : null;

            if (first_url != null && !first_url.equals("")) {
                Glide.with(mContext).load(first_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(list_item_type_three_first_pic);
            } else {
                Glide.with(mContext).load(R.color.white).into(list_item_type_three_first_pic);
            }

            if (secPic_url != null && !secPic_url.equals("")) {
                Glide.with(mContext).load(secPic_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(list_item_type_three_seconde_pic);
            } else {
                Glide.with(mContext).load(R.color.white).into(list_item_type_three_seconde_pic);
            }

            if (thirdPic_url != null && !thirdPic_url.equals("")) {
                Glide.with(mContext).load(thirdPic_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(list_item_type_three_third_pic);
            } else {
                Glide.with(mContext).load(R.color.white).into(list_item_type_three_third_pic);
            }

            String header = data.getUserInfoBean().getHeader();
            if ((header != null) && !header.equals("")) {
                NewsApi.getInstance(mContext).setNetIcon(mContext, data.getUserInfoBean().getHeader(), list_item_type_three_user_icon);
            }

            list_item_type_three_title.setText(Html.fromHtml(data.getTitle()));
            list_item_type_three_user_name.setText(data.getUserInfoBean().getNickName());
            list_item_type_three_time.setText(data.getTime());
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every type returned by getItemViewType to be below this count, and it
        // keeps one recycle pool per type.
        return 3;   // types 1 and 2 (0 unused)
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end, or a null list, falls back to BaseAdapter's type 0, which
        // getView handles by returning convertView unchanged.
        if ((list != null) && (position < list.size())) {
            // Example: 1 picture gives type 1; 0, 2 or 5 pictures give type 2.
            int count = list.get(position).getPicList().size();
            if (count == 1) {
                return 1;
            } else {
                return 2;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case 1: {
                MainOneCell mainOneCell = null;
                if (convertView == null) {
                    mainOneCell = new MainOneCell(parent.getContext());
                    view = mainOneCell;
                } else {
                    // The cast relies on ListView only passing back a convertView from the same
                    // view type, which for type 1 is a MainOneCell.
                    mainOneCell = (MainOneCell) convertView;
                    view = convertView;
                }
                // Binding runs for new and reused cells alike, so a reused cell is overwritten
                // with this item's data.
                mainOneCell.setMainOneInfo(list.get(position), position);
            }
            break;
            case 2: {
                MainThreeCell mainThreeCell = null;
                if (convertView == null) {
                    mainThreeCell = new MainThreeCell(parent.getContext());
                    view = mainThreeCell;
                } else {
                    mainThreeCell = (MainThreeCell) convertView;
                    view = convertView;
                }
                mainThreeCell.setMainThreeInfo(list.get(position), position);
            }
            break;
            default:
                // Reached only for type 0 from an out-of-range position; convertView may be null
                // here.
                view = convertView;
                break;
        }

        return view;
    }
}
