/*
 * Shows games as cards with cover, title, description, top score, and a priced lock overlay for
 * games not yet unlocked. Taps are passed to the subclass's onClickItem. The gem-conversion
 * control always passes the game on. The main card passes it on only when the game is unlocked,
 * and otherwise shows a toast. Card size is derived from the device width once for the adapter.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Games;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.iambedant.text.OutlineTextView;

import java.util.ArrayList;

public abstract class AdapterGames extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = AdapterGames.class.getName();
    private final Context context;
    private final int width;
    private final int height;
    private ArrayList<Games> gamesArrayList;

    /**
     * Swaps the list without notifying RecyclerView. Callers must refresh the adapter themselves.
     */
    public void setGamesArrayList(ArrayList<Games> gamesArrayList) {
        this.gamesArrayList = gamesArrayList;
    }

    public AdapterGames(Context context, ArrayList<Games> gamesArrayList) {
        this.gamesArrayList = gamesArrayList;
        this.context = context;
        // Cards are 38% of the device width wide and 31% of it tall, with integer division. On a
        // 1080-pixel-wide screen that is 410 by 334.
        this.width = ((AppUtils.getDeviceWidth(context)) * 38) / 100;
        this.height = ((AppUtils.getDeviceWidth(context)) * 31) / 100;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_games_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(ViewHolder viewHolder, final int position) {
        Games game = gamesArrayList.get(position);


        // Each optional field either fills and shows its view or hides it, so a recycled card
        // never shows a value from the previous game. The score line is the localized top-score
        // label, a space, then the score.
        if (game.getMaxScore() != null) {
            viewHolder.tvScore.setText(String.format("%s %s", context.getString(R.string.top_score), game.getMaxScore()));
            viewHolder.tvScore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvScore.setVisibility(View.GONE);
        }

        if (game.getTitle() != null) {
            viewHolder.tvTitle.setText(game.getTitle());
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (game.getDesc() != null) {
            viewHolder.tvDescription.setText(game.getDesc());
            viewHolder.tvDescription.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDescription.setVisibility(View.GONE);
        }

        // A game counts as unlocked only when its flag is the string "1", compared ignoring case.
        // A null flag or any other value shows the lock overlay, with the price followed by " X".
        if (game.getUnlocked() == null || !game.getUnlocked().equalsIgnoreCase("1")) {
            viewHolder.layoutUnlock.setVisibility(View.VISIBLE);
            viewHolder.txtPrice.setText(game.getPrice() + " X");
        } else {
            viewHolder.layoutUnlock.setVisibility(View.GONE);
        }

        // The cast requires the card's parent to be a LinearLayout. The size is written into the
        // existing params on each bind.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.layoutCardView.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = width;
        }

        // Covers go through AppUtils.safeCDNURL before loading, as game covers do in
        // AdapterFavorite. The placeholder is shown while loading and on error.
        Glide.with(context)
                .load(AppUtils.safeCDNURL(game.getCover()))
                .placeholder(R.drawable.icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_placeholder)
                .into(viewHolder.imgCover);
    }


    @Override
    public int getItemCount() {
        return gamesArrayList == null ? 0 : gamesArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tvScore;
        private final TextView tvTitle;
        private final TextView tvDescription;
        private final ImageView imgCover;
        private final CardView layoutCardView;
        private final OutlineTextView txtPrice;
        private final RelativeLayout layoutUnlock;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutUnlock = itemView.findViewById(R.id.layoutUnlock);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            // Price and score use the title font, set once when the holder is created.
            txtPrice.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvScore = itemView.findViewById(R.id.tvScore);
            tvScore.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);

            imgCover = itemView.findViewById(R.id.imgCover);
            layoutCardView = itemView.findViewById(R.id.layoutCardView);

            LinearLayout layoutMain = itemView.findViewById(R.id.layoutMain);
            LinearLayout layoutConvetGems = itemView.findViewById(R.id.layoutConvetGems);

            // The card and the gem-conversion control share this holder as their listener, and
            // onClick tells them apart by view id.
            layoutMain.setOnClickListener(this);
            layoutConvetGems.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The game is read with getAdapterPosition but passed on with
            // getBindingAdapterPosition; both match for this adapter since it is not nested in
            // another adapter. Both are NO_POSITION (-1) while the list is changing, and the click
            // is then dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            Games games = gamesArrayList.get(getAdapterPosition());
            if (view.getId() == R.id.layoutConvetGems) {
                onClickItem(getBindingAdapterPosition(), games);
            } else {
                // This is the same unlock test as in populateItemRows, so the lock overlay and the
                // tap behaviour agree.
                if (games.getUnlocked() != null && games.getUnlocked().equalsIgnoreCase("1")) {
                    onClickItem(getBindingAdapterPosition(), games);
                } else {
                    AppUtils.showToast(context, context.getString(R.string.you_need_to_unlock_game_first));
                }
            }
        }
    }

    public abstract void onClickItem(int position, Games games);
}
