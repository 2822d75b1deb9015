/*
 * Binds one followed-user row in a list. It casts the row's view model data to a concern model,
 * loads the avatar through the news API's network icon helper, and fills the nickname and intro
 * text views.
 */
package com.dalmeno.newsapp.listview;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CircleImageView;
import com.dalmeno.newsapp.model.ConcernModel;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class ConcernItemCell extends BaseViewHolder<TKViewModel> {

    /**
     * View type that ConcernListView's adapter maps to this cell; every concern row added there is
     * tagged with it.
     */
    public static int cellID = 0x00001201;

    public ConcernItemCell(ViewGroup parent) {
        super(parent, R.layout.concern_item_layout);
    }
    @Override
    public void setData(TKViewModel model) {
        super.setData(model);

        // A view model carrying any other data type makes this cast throw ClassCastException.
        ConcernModel data = (ConcernModel)model.getData();

        CircleImageView user_icon = (CircleImageView)itemView.findViewById(R.id.concern_item_user_icon);
        TextView user_nickname = (TextView)itemView.findViewById(R.id.concern_item_user_nickname);
        TextView user_note = (TextView)itemView.findViewById(R.id.concern_item_user_note);

        NewsApi.getInstance(getContext()).setNetIcon(getContext(),data.getUser_header(),user_icon);
        user_nickname.setText(data.getUser_name());
        user_note.setText(data.getUser_intro());
    }
}
