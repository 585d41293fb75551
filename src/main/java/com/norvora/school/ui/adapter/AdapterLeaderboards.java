/*
 * Shows a leaderboard in which each row lists a name, three score fields, a profile photo and a
 * rank marker. List order is taken as the ranking: the first three positions get medal images, and
 * later positions get a numeric rank. Subclasses supply onClickItem, and data can be replaced
 * through the setter, which refreshes the whole list.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.LeaderResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class AdapterLeaderboards extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * sdk and isArabicLocal are kept but never read.
     */
    final int sdk = Build.VERSION.SDK_INT;
    /**
     * Order matters, because binding derives medal and rank from the row's position, not from any
     * score.
     */
    private ArrayList<LeaderResponse> leaderResponseArrayList;
    private final Context context;
    private final boolean isArabicLocal;

    public AdapterLeaderboards(Context context, ArrayList<LeaderResponse> leaderResponseArrayList) {
        this.leaderResponseArrayList = leaderResponseArrayList;
        this.context = context;
        this.isArabicLocal = Constant.isArabicLocal(this.context);
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row rebinds with the new
     * ranking.
     */
    public void setLeaderboardResponseArrayList(ArrayList<LeaderResponse> leaderboardResponseArrayList) {
        this.leaderResponseArrayList = leaderboardResponseArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_leaderboards_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(final ViewHolder holder, final int position) {
        final LeaderResponse leaderResponse = leaderResponseArrayList.get(position);
        holder.txtName.setText(leaderResponse.getFname());
        // Scores are passed straight to setText; the TextView overload chosen depends on the
        // getter's return type.
        holder.txtEscore.setText(leaderResponse.getEscore());
        holder.txtPscore.setText(leaderResponse.getPscore());
        holder.txtScore.setText(leaderResponse.getScore());

        // Resets both markers first, so a holder recycled from a numbered row regains its medal
        // icon and the reverse.
        holder.iconType.setVisibility(View.VISIBLE);
        holder.txtIndex.setVisibility(View.GONE);

        // Medal icons for the top three, a rank number for everyone else
        if (position == 0) {
            Glide.with(context).load(R.drawable.gold).into(holder.iconType);
        } else if (position == 1) {
            Glide.with(context).load(R.drawable.silver).into(holder.iconType);
        } else if (position == 2) {
            Glide.with(context).load(R.drawable.bronze).into(holder.iconType);
        } else {
            holder.iconType.setVisibility(View.GONE);
            holder.txtIndex.setVisibility(View.VISIBLE);
            // Rank is one-based; for example, position 3 shows "4".
            holder.txtIndex.setText(position + 1 + "");
        }

        // Glide loads the photo value as given, whether it holds a URL or another model Glide
        // accepts.
        Glide.with(context).load(leaderResponse.getPhoto()).into(holder.imgProfile);
    }

    @Override
    public int getItemCount() {
        return leaderResponseArrayList == null ? 0 : leaderResponseArrayList.size();
    }

    /**
     * Subclass hook that receives a position together with the full current list.
     */
    public abstract void onClickItem(int pos, ArrayList<LeaderResponse> leaderResponseArrayList);


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imgProfile;
        private final TextView txtName;
        private final TextView txtScore;
        private final TextView txtEscore;
        private final TextView txtPscore;
        private final ImageView iconType;
        private final TextView txtIndex;

        /**
         * Binds all row views once and applies the app's text fonts; the rank number uses the
         * subtitle font.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            iconType = itemView.findViewById(R.id.iconType);
            txtIndex = itemView.findViewById(R.id.txtIndex);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            txtName = itemView.findViewById(R.id.txtName);
            txtEscore = itemView.findViewById(R.id.txtEscore);
            txtPscore = itemView.findViewById(R.id.txtPscore);

            txtScore = itemView.findViewById(R.id.txtScore);
            txtName.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtEscore.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtPscore.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtScore.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtIndex.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));

        }

        @Override
        public void onClick(View v) {
        }
    }
}
