/*
 * Lists leaderboard entries with name, score and photo. The first three places get gold, silver
 * and bronze icons, and later places show their rank number. setLeaderboardResponseArrayList swaps
 * in a new list and redraws every row. The locale flag is computed once at construction.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.LeaderResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class AdapterGameLeaderboards extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final boolean isArabicLocal;
    private final Context context;
    private ArrayList<LeaderResponse> leaderResponseArrayList;
    /**
     * sdk and userid are stored but never read.
     */
    final int sdk = Build.VERSION.SDK_INT;
    private String userid;

    public AdapterGameLeaderboards(Context context, ArrayList<LeaderResponse> leaderboardResponseArrayList, String userid) {
        this.leaderResponseArrayList = leaderboardResponseArrayList;
        this.context = context;
        this.userid = userid;
        this.isArabicLocal = Constant.isArabicLocal(context);
    }

    /**
     * Replaces the list and redraws every row. Rank is taken from position, so the new list must
     * already be ordered best first.
     */
    public void setLeaderboardResponseArrayList(ArrayList<LeaderResponse> leaderboardResponseArrayList) {
        this.leaderResponseArrayList = leaderboardResponseArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_game_leaderboards_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // getItemCount reports this same list's size, with null treated as empty, so position is
        // always within range when bind runs.
        LeaderResponse leaderboardResponse = leaderResponseArrayList.get(position);
        viewHolder.txtName.setText(leaderboardResponse.getFname());
        viewHolder.txtEscore.setText(leaderboardResponse.getScore());
        // Both indicator views are reset on every bind because holders are recycled. Without this,
        // a holder last used for a rank below the top three would keep its icon hidden when reused
        // for a medal row.
        viewHolder.iconType.setVisibility(View.VISIBLE);
        viewHolder.txtIndex.setVisibility(View.GONE);

        // Rank is the position plus one. Positions 0, 1 and 2 get medal icons, and position 3
        // shows the text "4".
        if (position == 0) {
            Glide.with(context).load(R.drawable.gold).into(viewHolder.iconType);
        } else if (position == 1) {
            Glide.with(context).load(R.drawable.silver).into(viewHolder.iconType);
        } else if (position == 2) {
            Glide.with(context).load(R.drawable.bronze).into(viewHolder.iconType);
        } else {
            viewHolder.iconType.setVisibility(View.GONE);
            viewHolder.txtIndex.setVisibility(View.VISIBLE);
            viewHolder.txtIndex.setText("" + (position + 1));
        }
        // The photo is loaded for every row, medal or not.
        Glide.with(context).load(leaderboardResponse.getPhoto()).into(viewHolder.imgProfile);
    }


    @Override
    public int getItemCount() {
        return leaderResponseArrayList == null ? 0 : leaderResponseArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final CardView layoutCardDetails;
        private final CardView layoutCardProfile;
        private final ImageView iconType;
        private final TextView txtIndex;
        private final ImageView imgProfile;
        private final TextView txtName;
        private final TextView txtEscore;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutCardDetails = itemView.findViewById(R.id.layoutCardDetails);
            layoutCardProfile = itemView.findViewById(R.id.layoutCardProfile);

            iconType = itemView.findViewById(R.id.iconType);
            txtIndex = itemView.findViewById(R.id.txtIndex);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            txtName = itemView.findViewById(R.id.txtName);
            txtEscore = itemView.findViewById(R.id.txtEscore);

            // Fonts are set once per holder: the text font for name and score, and the subtitle
            // font for the rank number.
            txtName.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtEscore.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtIndex.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));

        }

        @Override
        public void onClick(View view) {

        }
    }

    public abstract void onClickItem(int position, ArrayList<LeaderResponse> leaderboardResponseArrayList);
}
