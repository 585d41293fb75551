/*
 * Fills a navigation menu list with one row per MenuItem, each showing a name and an icon. Rows
 * are bound from the list by position. A tap anywhere on a row's main layout reports that row's
 * adapter position to the subclass through onClickItem.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.MenuItem;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Abstract so that each screen decides what a menu tap does by implementing onClickItem.
 */
public abstract class AdapterNavigation extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = AdapterNavigation.class.getName();
    private List<MenuItem> menuItemsList;
    private Context context;

    public AdapterNavigation(Context context, List<MenuItem> menuItemArrayList) {
        this.menuItemsList = menuItemArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nav_menu_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(final ViewHolder holder, final int position) {

        final MenuItem menuItem = menuItemsList.get(position);

        holder.tvName.setText(menuItem.getName());
        // Glide loads whatever getIcon returns, such as a URL or a resource, into the icon view.
        Glide.with(context).load(menuItem.getIcon()).into(holder.imgIcon);
    }


    @Override
    public int getItemCount() {
        // A null list gives an empty menu.
        return menuItemsList == null ? 0 : menuItemsList.size();
    }

    public abstract void onClickItem(int position);


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgIcon;

        private TextView tvName;
        private LinearLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            tvName.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            layoutMain = itemView.findViewById(R.id.layoutMain);
            // The whole row container is the tap target, not just the icon or the text.
            layoutMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position at tap time, so the handler gets the row currently bound to this
            // holder.
            onClickItem(getAdapterPosition());
        }
    }
}
