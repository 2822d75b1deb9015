/*
 * A list row that shows one video news item: title, intro, duration, author, optional topic label,
 * cover image and like/comment/collect counters. setData runs on every bind: it casts the row's
 * data to NewsModel, sizes the cover frame to the screen width, and wires click handlers. Tapping
 * the cover opens VideoDetailActivity when the item has no source URL, and VideoFromDetailActivity
 * otherwise. The static helpers compute the frame size from display metrics.
 */
package com.dalmeno.newsapp.Sections.Video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsListSingleImageCell;
import com.dalmeno.newsapp.activity.PlayerDetailActivity;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.custom.NewsExtraInfoView;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public  class VideoListCell extends BaseViewHolder<TKViewModel> {
    public static  int cellID = 26370;
    /**
     * setData binds a local variable with the same name, so this field is not assigned there.
     */
    public  ImageView video_list_image=null;
    public  ImageView video_list_play_btn =null;
    /**
     * Overwritten on every bind and read when the cover is tapped, so it always reflects the most
     * recently bound item of this reused holder.
     */
    public String from_url ="";
    /**
     * BaseViewHolder inflates video_list_cell into the parent.
     */
    public VideoListCell(ViewGroup parent, NewsListSingleImageCell.CloseListener listener) {
        super(parent, R.layout.video_list_cell);
        // Stored but never read.
        mListener = listener;
    }
    public NewsListSingleImageCell.CloseListener mListener = null;
    @Override
    public void setData(TKViewModel newsListCellViewModel) {
        super.setData(newsListCellViewModel);
        final NewsModel model = (NewsModel)newsListCellViewModel.getData();
        this.from_url = model.getFrom_url();
        TextView video_list_cell_title=(TextView)itemView.findViewById(R.id.video_list_cell_title);
        TextView video_list_cell_duration=(TextView)itemView.findViewById(R.id.video_list_cell_duration);

        ImageView video_list_image=(ImageView)itemView.findViewById(R.id.video_list_image);
        FrameLayout NewsVideo_frame=(FrameLayout)itemView.findViewById(R.id.NewsVideo_frame);
        LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams)NewsVideo_frame.getLayoutParams(); //取控件当前的布局参数
        video_list_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // On a 1080 px wide screen the frame becomes 1080 wide and 1080*58/100 = 626 high, about a
        // 16:9.3 box. CENTER_CROP fills it without distortion.
        linearParams.height = VideoListCell.getHeightSize(getContext());
        linearParams.width = VideoListCell.getWidthSize(getContext());
        NewsVideo_frame.setLayoutParams(linearParams);

        TextView video_list_talk=(TextView)itemView.findViewById(R.id.video_list_talk);
        NewsExtraInfoView video_list_cell_extra_view=(NewsExtraInfoView)itemView.findViewById(R.id.video_list_cell_extra_view);
        CircleImageView video_list_cell_user_icon=(CircleImageView)itemView.findViewById(R.id.video_list_cell_user_icon);
        video_list_cell_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only for a logged-in viewer and an item with a non-empty
                // user_id; otherwise the tap does nothing.
                if( NewsApi.getInstance(getContext()).checkLoginStatus(getContext()) ==true &&  !model.getUser_id().equals("")){
                    Intent intent   = new Intent();
                    intent.setClass(getContext(), PlayerDetailActivity.class );
                    intent.putExtra("user_id",model.getUser_id());
                    getContext().startActivity(intent);
                }
            }
        });
        TextView video_list_cell_username=(TextView)itemView.findViewById(R.id.video_list_cell_username);
        TextView video_list_cell_status=(TextView)itemView.findViewById(R.id.video_list_cell_status);
        TextView video_list_cell_content=(TextView)itemView.findViewById(R.id.video_list_cell_content);

        video_list_cell_username.setText(model.getUser_name());
        NewsApi.getInstance(getContext()).setNetIcon(getContext(),model.getUser_header(),video_list_cell_user_icon);
        video_list_cell_status.setText(model.getCreated_time());
        // An empty talk_name hides the label. The click listener is still attached below, but a
        // GONE view cannot receive taps.
        if(!model.getTalk_name().equals("")){
            video_list_talk.setVisibility(View.VISIBLE);
            video_list_talk.setText(model.getTalk_name());
        }else{
            video_list_talk.setVisibility(View.GONE);
        }
        video_list_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent   = new Intent();
                intent.setClass(getContext(), TalkDetailActivity.class);
                intent.putExtra("talk_id",model.getTalk_id());
                getContext().startActivity(intent);
            }
        });
        // Glide loads the cover asynchronously into the cropped image view.
        Glide.with(getContext()).load(model.getBigimage()).into(video_list_image);
        // The counters and sharing data go to NewsExtraInfoView, which receives comment_count
        // before the trimming at the end of this method.
        video_list_cell_extra_view.setGood_status(model.getGood_status());
        video_list_cell_extra_view.setGood_count(model.getGood_count());
        video_list_cell_extra_view.setComment_count(model.getComment_count());
        video_list_cell_extra_view.setCollect_status(model.getCollect_status());
        video_list_cell_extra_view.setNews_id(model.getId());
        video_list_cell_extra_view.setTitle(model.getTitle());
        video_list_cell_extra_view.setShareUrl(model.getShare_url());
        video_list_cell_extra_view.setContent(model.getIntro());
        video_list_cell_extra_view.setImage(model.getBigimage());
        video_list_cell_extra_view.setNocomm(model.getNocomm());
        video_list_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The route depends on from_url. Empty means the app plays the file itself, using
                // video_url and the cover. Otherwise the source page is shown in a web view.
                if(from_url.equals("")){
                    Intent intent   = new Intent();
                    intent.putExtra("news_id",model.getId());
                    intent.putExtra("video_url",model.getVideo_url());
                    intent.putExtra("video_image",model.getBigimage());
                    intent.setClass(getContext(), VideoDetailActivity.class );
                    getContext().startActivity(intent);
                }else{
                    Intent intent   = new Intent();
                    intent.putExtra("news_id",model.getId());
                    intent.putExtra("from_url",model.getFrom_url());
                    intent.setClass(getContext(), VideoFromDetailActivity.class );
                    getContext().startActivity(intent);
                }

            }
        });

        video_list_cell_title.setText(model.getTitle());
        video_list_cell_content.setText(model.getIntro());
        video_list_cell_duration.setText(model.getVideo_duration());
        // Strips the last two characters from the shared model, for example "12评论" becomes "12".
        // This affects what later binds of the same model see, not this bind.
        if(model.getComment_count().contains("评论")){
            model.setComment_count(model.getComment_count().substring(0,model.getComment_count().length()-2));
        }

    }


    /**
     * Stretches the image to the full display width and caps its maximum width at the same value.
     * It needs an Activity context because of the cast.
     */
    private void adaptImageView(ImageView imageView){
        int width = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        imageView.setLayoutParams(lp);

        imageView.setMaxWidth(width);
    }

    /**
     * Returns 58% of the screen width in pixels, truncated by integer division. None of the other
     * metrics read here affect the result.
     */
    public static int getHeightSize(Context context){
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        float density = context.getResources().getDisplayMetrics().density;
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;

        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;

        return  widthPixels*58/100;

    }
    /**
     * Returns the full screen width in pixels. The other metrics read here are not used.
     */
    public static int  getWidthSize(Context context){
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        float density = context.getResources().getDisplayMetrics().density;
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;

        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        return  widthPixels;

    }
}
