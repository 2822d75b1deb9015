/*
 * Shows a horizontal row of section names on top of HorizontalList and marks the chosen item by
 * showing an indicator view under it. SetData copies a list of SectionBean into the inherited data
 * list. OnBindViewHolder hands each item to HorizontalSectionCell, which sets the name and shows
 * the indicator only at selectPosition. OnClickItem moves selectPosition and redraws every row.
 */
package com.dalmeno.newsapp.Sections.Home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.bean.SectionBean;
import com.dalmeno.newsapp.custom.DatableObject;
import com.dalmeno.newsapp.custom.HorizontalList;

import java.util.ArrayList;

public class HorizontalSectionList extends HorizontalList implements DatableObject {

    public Context mContext;
    /**
     * Index of the marked item. It starts at 0, so the first section is marked before any tap.
     * setSelectPosition does not redraw the rows by itself.
     */
    public int selectPosition=0;

    public HorizontalSectionList(Context context,String id) {
        super(context, id);
        mContext = getContext();
        super.setSpacing(0);
        initView(context);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private void initView(Context context){
        // Full parent width and a fixed height of 200 raw pixels, since AbsListView.LayoutParams
        // takes pixel sizes.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,200);
        this.setLayoutParams(layoutParams);
    }

    public HorizontalSectionList(Context context, @Nullable AttributeSet attrs) {
        // This constructor passes the fixed id "nation" to HorizontalList.
        super(context, attrs, "nation");
        initView(context);
    }

    public HorizontalSectionList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected RecyclerView.ViewHolder OnCreateViewHolder(ViewGroup parent, int ViewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_section_item_layout,null,false);
        HorizontalSectionCell cell = new HorizontalSectionCell(view);
        // Lets the base class attach its click handling to each new cell.
        super.BindClickEventForItem(cell);
        return cell;
    }

    @Override
    public void OnBindViewHolder(RecyclerView.ViewHolder cell, int position) {
        ((HorizontalSectionCell)cell).OnBindData(position,data.get(position));
        // Binds the name and indicator first, then lets the base class finish binding the cell.
        super.OnBindViewHolder(cell,position);
    }

    @Override
    public void SetData(Object data) {
        // Only a non-empty ArrayList whose first element is a SectionBean replaces the data. Null,
        // empty or other lists leave the old rows shown. Later elements are not checked, and
        // OnBindData casts each one to SectionBean.
        if(data != null && data instanceof ArrayList){
            ArrayList array = (ArrayList)data;
            if(!array.isEmpty() && array.get(0) instanceof SectionBean){
                this.data.clear();
                this.data.addAll(array);
                dataAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void OnClickItem(RecyclerView.ViewHolder cell,int position) {
        selectPosition = position;
        // A full refresh is needed because both the old and the new selected rows must redraw
        // their indicators.
        dataAdapter.notifyDataSetChanged();
    }





    public static int ViewType(){
        return -9528;
    }

    class HorizontalSectionCell extends RecyclerView.ViewHolder{

        TextView horizontal_section_item_text;
        View horizontal_section_item_view;
        public HorizontalSectionCell(View itemView) {
            super(itemView);
            horizontal_section_item_text = (TextView)itemView.findViewById(R.id.horizontal_section_item_text);
            horizontal_section_item_view = itemView.findViewById(R.id.horizontal_section_item_view);
        }

        public void OnBindData(int position, Object data){
            SectionBean sectionBean = (SectionBean)data;
            mContext = getContext();
            horizontal_section_item_text.setText(sectionBean.getName());
            // INVISIBLE, not GONE, keeps the indicator's space, so a row's layout stays the same
            // when the selection moves.
            if(position != selectPosition){
                horizontal_section_item_view.setVisibility(View.INVISIBLE);
            }else{
                horizontal_section_item_view.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface NationListener{
        void nationChanger(int position);
    }

}
