/*
 * RecyclerView adapter that lists achievement badges, each row showing an icon looked up by name
 * and a title. It is abstract: subclasses implement onClickItem to handle row taps, and each row's
 * ViewHolder forwards the tap there. The list can be swapped at any time through the setter, which
 * redraws every row.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;

import java.util.ArrayList;

public abstract class AdapterAchievement extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AchievementsResponse> achievementsResponseArrayList;
    private Context context;
    private final boolean isArabicLocal;
    final int sdk = Build.VERSION.SDK_INT;

    public AdapterAchievement(Context context, ArrayList<AchievementsResponse> achievementsResponseArrayList) {
        this.achievementsResponseArrayList = achievementsResponseArrayList;
        this.context = context;
        this.isArabicLocal = Constant.isArabicLocal(context);
    }

    /**
     * Replaces the list and redraws all rows; a null list yields zero items.
     */
    public void setAchievementsResponseArrayList(ArrayList<AchievementsResponse> achievementsResponseArrayList) {
        this.achievementsResponseArrayList = achievementsResponseArrayList;
        notifyDataSetChanged();
    }

    /**
     * Gets the tapped position and the current list, and looks the item up itself.
     */
    public abstract void onClickItem(int pos, ArrayList<AchievementsResponse> achievementsResponseArrayList);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_achievement_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final AchievementsResponse achievementsResponse = achievementsResponseArrayList.get(position);

        // The drawable is found by name, so an icon "3" maps to badge_3. getIdentifier returns 0
        // when no such drawable exists, leaving the image empty.
        if (achievementsResponse != null && achievementsResponse.getAid() != null) {
            int resId = context.getResources().getIdentifier(
                    "badge_" + achievementsResponse.getIcon(), "drawable", context.getPackageName()
            );

            viewHolder.imgIcon.setImageResource(resId);
            viewHolder.tvName.setText(achievementsResponse.getTitle());
        } else {
            // A null item or one without an aid clears the row, so a recycled view does not keep
            // the previous badge.
            viewHolder.imgIcon.setImageResource(0);
            viewHolder.tvName.setText("");
        }

    }

    @Override
    public int getItemCount() {

        return achievementsResponseArrayList == null ? 0 : achievementsResponseArrayList.size();

    }

    /**
     * An inner class, so it can read the adapter's context and list and call onClickItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvName;
        private final ImageView imgIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            final RelativeLayout layoutMain = itemView.findViewById(R.id.layoutMain);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            // The font comes from the adapter's context, which is set once when rows are created.
            tvName.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            layoutMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the current adapter position and the whole list, so the handler must look the
            // item up itself; while the list is changing the position is NO_POSITION and the click
            // is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            onClickItem(getAdapterPosition(), achievementsResponseArrayList);
        }
    }
}
