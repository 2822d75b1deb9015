/*
 * Builds the whole menu in code in the constructor: a vertical LinearLayout holds a triangle view
 * above a ListView 150dp wide, wrapped in a focusable PopupWindow. The rows come from an anonymous
 * BaseAdapter that reads menuList, itemTextColor and isShowIcon, so each setter that changes one
 * of these calls notifyDataSetChanged. show places the popup under an anchor view. A row tap hands
 * the matching MenuItem to the listener and then dismisses the popup.
 */
package com.dalmeno.newsapp.custom.popmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that drops below an anchor view: a small triangle pointing at the anchor over a list of
 * MenuItems (icon and title). Tapping a row calls the listener and closes the menu.
 */
public class DropPopMenu {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem menuItem);
    }

    private Context context;
    private PopupWindow popupWindow;
    private TriangleView triangleView;
    private ListView listView;
    private List<MenuItem> menuList = new ArrayList<>();
    /**
     * Text colour given to every row title; setItemTextColor changes it for all rows at once.
     */
    private int itemTextColor = 0xFF000000;
    private boolean isShowIcon = true;
    private OnItemClickListener onItemClickListener;

    public DropPopMenu(Context context) {
        this.context = context;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        triangleView = new TriangleView(context);
        LinearLayout.LayoutParams triangleParams = new LinearLayout.LayoutParams(dp(16), dp(8));
        triangleParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(triangleView, triangleParams);
        listView = new ListView(context);
        // The adapter field is declared further down, but field initialisers run before the
        // constructor body, so it is already set here.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // The position indexes menuList directly, so the list must not change without
                    // a notifyDataSetChanged.
                    onItemClickListener.onItemClick(parent, view, position, id, menuList.get(position));
                }
                // The popup closes after every tap, with or without a listener.
                popupWindow.dismiss();
            }
        });
        content.addView(listView, new LinearLayout.LayoutParams(dp(150), ViewGroup.LayoutParams.WRAP_CONTENT));

        // The last argument makes the popup focusable, so it takes touches and the back key while
        // open.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background together with outside-touchable lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void setTriangleIndicatorViewColor(int color) {
        // Only the triangle is recoloured, so a list background set through setBackgroundResource
        // needs a matching colour here.
        triangleView.paint.setColor(color);
        triangleView.invalidate();
    }

    public void setBackgroundResource(int resId) {
        listView.setBackgroundResource(resId);
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setIsShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
        adapter.notifyDataSetChanged();
    }

    /**
     * The caller's list is kept, not copied, so later edits to it need this method to be called
     * again. A null list fails in getCount the next time the ListView reads the adapter.
     */
    public void setMenuList(List<MenuItem> menuList) {
        this.menuList = menuList;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The popup opens below the anchor. The triangle sits at the centre of the 150dp content,
     * which matches the anchor's centre only for an anchor of about that width.
     */
    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Converts dp to pixels and truncates: dp(12) at density 1.5 is 18, and dp(7) at 1.5 gives
     * 10.5, which becomes 10.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return menuList.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a new row.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            MenuItem item = menuList.get(position);
            if (isShowIcon) {
                ImageView icon = new ImageView(context);
                // With icons shown, each MenuItem needs a valid drawable resource id.
                icon.setImageResource(item.getIconRes());
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(20), dp(20));
                iconParams.rightMargin = dp(8);
                row.addView(icon, iconParams);
            }
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(itemTextColor);
            row.addView(title);
            return row;
        }
    };

    /** The small triangle that points at the anchor. */
    private static class TriangleView extends View {
        /**
         * Left package-visible so the outer class can change its colour.
         */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path path = new Path();

        TriangleView(Context context) {
            super(context);
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // Apex at the top middle and base along the bottom edge of the 16 by 8 dp view, so it
            // points up at the anchor.
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
