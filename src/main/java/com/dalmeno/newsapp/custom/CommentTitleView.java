/*
 * Binds one list row from a JSON payload: setData reads the inner "data" object, shows its title,
 * loads a preview image with Glide, and attaches a long-press copy menu built by ShowCopyText and
 * getIconMenuList. Each bind also creates and registers a WeChat API handle and passes it the host
 * activity's intent, so the view's context must be an Activity. The static helpers convert dp
 * values to pixels, draw bitmaps onto an opaque background, JPEG-compress toward a 32 KB cap, and
 * change the host window's alpha. getBitmap fetches a bitmap over the network and returns null on
 * any failure.
 */
package com.dalmeno.newsapp.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.custom.popmenu.DropPopMenu;
import com.dalmeno.newsapp.custom.popmenu.MenuItem;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentTitleView extends BaseViewHolder<TKViewModel> implements IWXAPIEventHandler {
    public static int cellID = 4454;
    /**
     * Byte cap used by compressImage; 32768 bytes is 32 KB.
     */
    public final static int IMAGE_SIZE = 32768;//大小
    private Activity activity;
    public IWXAPI api;

    public String news_id="";
    public String user_id="";
    public String title="";
    public String content="";
    public String image="";
    public String bigImage="";

    private ImageView comment_title_image;
    private TextView comment_title_name;

    public CommentTitleView(ViewGroup parent){
        super(parent, R.layout.custom_title_view);
    }
    @Override
    public void setData(TKViewModel data) {
        super.setData(data);
        // The cast requires the holder's context to be an Activity; any other context type throws
        // ClassCastException here.
        activity=(Activity) getContext();
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // WeChat results carried in the activity's intent are delivered to onReq and onResp on
        // this instance.
        api.handleIntent(activity.getIntent(), this);

        comment_title_image=(ImageView) itemView.findViewById(R.id.comment_title_image);
        comment_title_name=(TextView) itemView.findViewById(R.id.comment_title_name);
        MainView= LayoutInflater.from(this.getContext()).inflate(R.layout.comment_layout, null);
        try {
            // Each getString below throws JSONException when its key is absent, which jumps to the
            // empty catch. Fields assigned before the missing key keep their new values, and
            // fields after it keep what the previous bind left.
            JSONObject jsonObject = ((JSONObject) data.getData()).getJSONObject("data");
            title=jsonObject.getString("title");
            content=jsonObject.getString("abstract");
            news_id=jsonObject.getString("news_id");
            bigImage=jsonObject.getString("bigimage");
            // Only the first entry of "images" is used, and only when the array is non-empty; with
            // an empty array, image is not reassigned.
            if(jsonObject.getJSONArray("images").length()!=0){
                image=jsonObject.getJSONArray("images").getString(0);
            }
            user_id=jsonObject.getString("user_id");
            String good_count=jsonObject.getString("good_count");
            String created_time=jsonObject.getString("created_time");
            String user_name=jsonObject.getString("user_name");
            String user_avatar=jsonObject.getString("user_avatar");
            String comment_count=jsonObject.getString("comment_count");
            String share_url=jsonObject.getString("share_url");

            comment_title_name.setText(title);

            // The big image takes priority over the first thumbnail. With neither, the view is
            // hidden with INVISIBLE, so it still takes up its space in the row.
            if(!bigImage.equals("")){
                Glide.with(this.getContext())
                        .load(bigImage)
                        .placeholder(R.color.dividerGray)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(comment_title_image);
            }else {
                if(!image.equals("")){
                    Glide.with(this.getContext())
                            .load(image)
                            .placeholder(R.color.dividerGray)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(comment_title_image);
                }else {
                    comment_title_image.setVisibility(View.INVISIBLE);
                }
            }
        }catch (JSONException e) {
        }
        // Set outside the try, so the copy menu is attached even when parsing stopped early. It
        // copies whatever text the title view holds at the moment of the press.
        comment_title_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowCopyText(comment_title_name,comment_title_name.getText().toString());
                // Returning false leaves the long press unconsumed, so other handlers on the view
                // still receive it.
                return false;
            }
        });
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
    public PopupWindow sharePopWindow;

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }


    public View MainView;
    /**
     * Builds a styled drop-down anchored at view. The title parameter is captured by the click
     * listener and written to the clipboard.
     */
    public void ShowCopyText(View view, final String title){
        DropPopMenu dropPopMenu = new DropPopMenu(getContext());
        dropPopMenu.setTriangleIndicatorViewColor(Color.WHITE);
        dropPopMenu.setBackgroundResource(R.drawable.bg_drop_pop_menu_white_shap);
        dropPopMenu.setItemTextColor(Color.BLACK);
        dropPopMenu.setIsShowIcon(true);
        dropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id, MenuItem menuItem) {
                switch (pos){
                    // Position 0 is the single copy entry from getIconMenuList; the fall-through
                    // into default only reaches a break.
                    case 0:
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(title);
                        Toast.makeText(getContext(),"复制成功!",Toast.LENGTH_LONG).show();
                    default:
                        break;
                }
            }
        });
        dropPopMenu.setMenuList(getIconMenuList());
        dropPopMenu.show(view);
    }
    /**
     * One-item menu. The 1 is the item's own id, separate from the position 0 matched in
     * ShowCopyText.
     */
    private List<MenuItem> getIconMenuList(){
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(R.mipmap.copy,1,"复制"));
        return list;
    }
    /**
     * Context must be an Activity. bgAlpha applies to the whole window: 1 is opaque and lower
     * values fade it. backgroundAlpha does the same using this holder's context.
     */
    public static void setBackgroundAlpha(float bgAlpha,Context context) {
        Activity activity= (Activity)context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
    /**
     * Blocking network read. Android rejects network access on the main thread, so a call made
     * there lands in the catch and yields null. Non-HTTP URLs (the HttpURLConnection cast fails)
     * and undecodable data also yield null.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);

            URLConnection conn = url.openConnection();
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();

            // Content length is -1 when the server sends none; the default buffer size is used then.
            BufferedInputStream bufferedInputStream = length > 0 ? new BufferedInputStream(in, length)
                    : new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            in.close();

        } catch (Exception e) {
        }
        return bitmap;
    }
    public void backgroundAlpha (float f){
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        activity.getWindow().setAttributes(lp);
    }
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // plus 0.5 gives 23 instead of 22.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Paints the source at the top-left over an opaque fill of the charity color, so transparent
     * pixels take that color. The result has the source's size, and the source is not changed.
     */
    public static Bitmap drawableBitmapOnGrayBg(Context context, Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int gray = context.getResources().getColor(R.color.charity);
        canvas.drawColor(gray);
        canvas.drawBitmap(source, 0, 0, new Paint());
        return bitmap;
    }
    public static byte[] compressImage(Bitmap image) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            // Quality steps down by 10 per pass. The first pass repeats quality 100, then 90, 80
            // and so on, until the output is at most IMAGE_SIZE bytes. Any exception returns null.
            int options = 100;
            while (baos.toByteArray().length > IMAGE_SIZE) { // 循环判断如果压缩后图片是否大于32kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;// 每次都减少10
            }
            // The input bitmap is recycled once compression finishes, so callers must not draw or
            // reuse it afterwards.
            image.recycle();
            byte[] data = baos.toByteArray();
            baos.close();
            return data;
        } catch (Exception e) {
            return null;
        }

    }
    /**
     * Same as drawableBitmapOnGrayBg but with a white fill. This removes transparency before JPEG
     * encoding, which has no alpha channel.
     */
    public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int white = context.getResources().getColor(R.color.white);
        canvas.drawColor(white);
        canvas.drawBitmap(source, 0, 0, new Paint());
        return bitmap;
    }
}
