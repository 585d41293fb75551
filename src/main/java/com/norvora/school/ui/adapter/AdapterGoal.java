/*
 * Binds a list of Goal records into cards that show a title, an exercise count, a done or pending
 * icon, a progress bar with a moving percentage label, and a reward badge. onBindViewHolder hands
 * each row to populateItemRows, which parses the goal's numeric strings (right, wrong, reward,
 * redeemed) and derives every displayed value from them. Label placement waits for layout through
 * nested post calls and writes the shared maxX field. Taps on a row are handled by ViewHolder: the
 * start area opens the exercise activity, and the collect area goes to the subclass's
 * onClickCollect.
 */
package com.norvora.school.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Goal;
import com.norvora.school.ui.activities.VocabularyExercisesWebActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.iambedant.text.OutlineTextView;

import java.util.ArrayList;

/**
 * Abstract because subclasses must supply onClickCollect. The adapter holds the context and the
 * Arabic-locale flag used throughout binding.
 */
public abstract class AdapterGoal extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = AdapterGoal.class.getName();
    boolean isArabic = false;
    protected Goal goal;
    /**
     * Horizontal room the percentage label can travel, equal to bar width minus label width. Every
     * posted runnable overwrites it and reads it back at once on the main thread.
     */
    int maxX;
    private ArrayList<Goal> goalArrayList;
    private final Context context;
    private int width;
    private final int height;
    private SharedPrefer sharedPrefer;

    /**
     * Width is 38% and height 31% of device width in integer math; for example, 1080 px gives 410
     * and 334.
     */
    public AdapterGoal(Context context, ArrayList<Goal> goalArrayList) {
        this.goalArrayList = goalArrayList;
        this.context = context;
        this.width = (AppUtils.getDeviceWidth(context) * 38) / 100;
        this.height = (AppUtils.getDeviceWidth(context) * 31) / 100;
        Point size = new Point();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getSize(size);
        isArabic = Constant.isArabicLocal(this.context);
        this.sharedPrefer = new SharedPrefer(this.context);
    }

    /**
     * Only swaps the reference and does not notify, so the caller has to trigger a refresh itself.
     */
    public void setGoalArrayList(ArrayList<Goal> goalArrayList) {
        this.goalArrayList = goalArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_goal_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(final ViewHolder holder, final int position) {

        // right, wrong, reward and redeemed arrive as strings; Integer.parseInt and
        // Float.parseFloat below throw NumberFormatException if any of them is not numeric.
        final Goal goal = goalArrayList.get(position);
        holder.tvDescription.setText(goal.getDesc());

        if (isArabic){
            holder.tvTitle.setText(goal.getCatar());
        }else {
            holder.tvTitle.setText(goal.getCaten());
        }
        // Shows total attempts; for example, right "3" and wrong "1" shows the label followed by
        // 4.
        holder.tvSolveExercise.setText(String.format("%s %s", context.getString(R.string.exercised_by_solving), Integer.parseInt(goal.getRight()) + Integer.parseInt(goal.getWrong())));
        // Reduces to wrong == 0 with at least one right answer. With no answers at all, the
        // pending icon is shown.
        if (Integer.parseInt(goal.getRight()) == (Integer.parseInt(goal.getRight()) + Integer.parseInt(goal.getWrong()))
                && Integer.parseInt(goal.getRight()) > 0) {

            Glide.with(context).load(R.drawable.done).into(holder.imgCover);
        } else {
            Glide.with(context).load(R.drawable.pending).into(holder.imgCover);
        }

        // Forces left-to-right so setX offsets count from the left edge in both locales; the
        // Arabic case mirrors the position by hand further down.
        if (isArabic) {
            holder.layoutProgress.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.txtProgress.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Share of right answers as a percentage, e.g. 3 right and 1 wrong gives 75. With both at
        // zero this is 0/0, which yields NaN, so that case gets its own branch instead of using
        // percent.
        float percent = ((Float.parseFloat(goal.getRight()) / (Float.parseFloat(goal.getRight()) + Float.parseFloat(goal.getWrong()))) * 100);
        Log.e(TAG, "populateItemRows: " + position + "-" + (int) percent * 10);
        // No answers yet: show the empty bar with the label at the starting edge
        if (goal.getRight().equalsIgnoreCase("0") &&
                goal.getWrong().equalsIgnoreCase("0")) {
            // Each branch sets the visibility of both bars, so a recycled holder never keeps the
            // other state's bar.
            holder.progressViewNAN.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
            holder.progressViewNAN.setProgress((int) 0.0f);
            holder.txtProgress.setBackgroundResource(R.drawable.shape_gray);
            holder.txtProgress.setText((Math.round(0.0f)) + "%");

            if (isArabic) {
                // Posting defers reading widths until after the views are laid out. In Arabic the
                // empty-state label is pinned to the right end, where the mirrored bar starts.
                holder.txtProgress.post(() -> {
                    holder.layoutProgress.post(() -> {

                        int labelWidth = holder.txtProgress.getWidth();
                        maxX = holder.layoutProgress.getMeasuredWidth() - labelWidth;

                        holder.txtProgress.setX(maxX);
                    });
                });
            } else {
                holder.txtProgress.setX(0.0f);
            }

        } else {
            holder.txtProgress.setBackgroundResource(R.drawable.shape_green);
            holder.progressViewNAN.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(Math.round(percent));
            holder.txtProgress.setText((Math.round(percent)) + "%");

            // Move the percentage label along the bar once both views are measured
            holder.txtProgress.post(() -> {
                holder.layoutProgress.post(() -> {

                    // Example: bar 500 px and label 60 px give maxX 440; at 25% the label sits at
                    // x 110 in LTR and at 440 - 110 = 330 in Arabic.
                    int labelWidth = holder.txtProgress.getWidth();
                    maxX = holder.layoutProgress.getMeasuredWidth() - labelWidth;

                    Log.e(TAG, "run: " + (maxX * percent / 100.0f));

                    if (isArabic) {
                        holder.txtProgress.setX(maxX - (maxX * percent / 100.0f));
                    } else {
                        holder.txtProgress.setX(((maxX * percent / 100.0f)));
                    }
                });
            });
        }

        // True only when wrong is zero and right is positive. NaN from the no-answer case compares
        // false, so such rows show the play text.
        if (percent == 100) {
            holder.txtStartReStart.setText(AppUtils.getStringFromRes(context, R.string.redo_alt));
        } else {
            holder.txtStartReStart.setText(AppUtils.getStringFromRes(context, R.string.play));
        }


        boolean pointVisible = false;

        // Reward earned by the share of right answers, minus what was already redeemed
        float point = 0;
        // Requiring right > 0 keeps the division from ever being 0/0. Example: right 3, wrong 1,
        // reward 10, redeemed 5 gives 0.75 * 10 - 5 = 2.5 points to collect.
        if (Integer.parseInt(goal.getRight()) > 0) {
            point = ((Float.parseFloat(goal.getRight()) / (Float.parseFloat(goal.getRight()) + Float.parseFloat(goal.getWrong()))) * Float.parseFloat(goal.getReward())) - Float.parseFloat(goal.getRedeemed());
            if ((Float.parseFloat(goal.getRight()) / (Float.parseFloat(goal.getRight()) + Float.parseFloat(goal.getWrong()))) * Float.parseFloat(goal.getReward()) > Float.parseFloat(goal.getRedeemed())) {
                pointVisible = true;
            } else {
                pointVisible = false;
            }
        }

        // Collectable points must also be at least one whole point, so a remainder such as 0.6
        // keeps the collect badge hidden.
        if (pointVisible) {
            if (point >= 1.0) {
                pointVisible = true;
            } else {
                pointVisible = false;
            }
        }

        if (pointVisible) {
            holder.layoutCollect.setVisibility(View.VISIBLE);
            holder.layoutPrize.setVisibility(View.GONE);
            // Math.round on a float rounds half up, so the 2.5 example shows 3.
            holder.txtCollectDiamond.setText("" + Math.round(point));
        } else {
            float gPoint = 0;
            // The prize badge shows the remaining reward regardless of accuracy; for example,
            // reward 10 and redeemed 5 shows 5.
            gPoint = Integer.parseInt(goal.getReward()) - Integer.parseInt(goal.getRedeemed());
            Log.e(TAG, "points Not Enable :" + position + "-" + gPoint);
            holder.layoutCollect.setVisibility(View.GONE);
            holder.layoutPrize.setVisibility(View.VISIBLE);
            holder.txtPriceDiamond.setText("" + Math.round(gPoint));
        }


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return goalArrayList == null ? 0 : goalArrayList.size();
    }

    /**
     * Called with the tapped row's position and goal when the collect badge is tapped.
     */
    public abstract void onClickCollect(int pos, Goal goal);


    /**
     * Looks up views and sets typefaces once per holder. It registers itself as the click listener
     * for the start area and the collect badge.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final LinearLayout layoutPrize;
        private final LinearLayout layoutCollect;
        private final OutlineTextView txtCollectDiamond;
        private final OutlineTextView txtPriceDiamond;
        private final TextView txtStartReStart;
        private final RelativeLayout layoutProgress;
        private final TextView txReadBook;
        private final TextView tvTitle;
        private final TextView tvDescription;
        private final ImageView imgCover;
        private final TextView tvSolveExercise;
        private final TextView txtProgress;
        private final ProgressBar progressView, progressViewNAN;

        public ViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layoutStartNow = itemView.findViewById(R.id.layoutStartNow);
            progressView = itemView.findViewById(R.id.progressView);
            progressViewNAN = itemView.findViewById(R.id.progressViewNAN);
            layoutPrize = itemView.findViewById(R.id.layoutPrize);
            layoutCollect = itemView.findViewById(R.id.layoutCollect);
            layoutCollect.setOnClickListener(this);
            layoutProgress = itemView.findViewById(R.id.layoutProgress);
            txReadBook = itemView.findViewById(R.id.txReadBook);
            txtCollectDiamond = itemView.findViewById(R.id.txtCollectDiamond);
            txtPriceDiamond = itemView.findViewById(R.id.txtPriceDiamond);
            txtStartReStart = itemView.findViewById(R.id.txtStartReStart);
            TextView txtPrice = itemView.findViewById(R.id.txtPrice);
            TextView txtCollect = itemView.findViewById(R.id.txtCollect);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            txtProgress = itemView.findViewById(R.id.txtProgress);
            txtProgress.setTypeface(ResourcesCompat.getFont(context, R.font.poppins_bold));
            tvDescription = itemView.findViewById(R.id.tvDescription);
            imgCover = itemView.findViewById(R.id.imgCover);
            tvSolveExercise = itemView.findViewById(R.id.tvSolveExercise);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvDescription.setTypeface(ResourcesCompat.getFont(context, R.font.asafeerar));
            tvSolveExercise.setTypeface(ResourcesCompat.getFont(context, R.font.asafeerar));
            txReadBook.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtCollect.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            txtPrice.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            layoutStartNow.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a row is being removed; the click
            // is then dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // The start area launches the exercise screen with the goal id and the goalDriven
            // mode. Position is read at tap time, so the goal matches the row currently shown.
            if (v.getId() == R.id.layoutStartNow) {
                context.startActivity(new Intent(context, VocabularyExercisesWebActivity.class).
                        putExtra(VocabularyExercisesWebActivity.KEY_GID, goalArrayList.get(getAdapterPosition()).getId()).
                        putExtra("key_mode", "goalDriven"));
            } else if (v.getId() == R.id.layoutCollect) {
                onClickCollect(getAdapterPosition(), goalArrayList.get(getAdapterPosition()));
            }
        }
    }
}
