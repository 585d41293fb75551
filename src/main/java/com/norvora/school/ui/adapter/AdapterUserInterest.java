/*
 * Shows interest tiles with an icon, a localized label and a per-item card color, and lets the
 * user toggle each tile, marked by the care_edge border. The selection is stored as a flag on each
 * InterestResponse. Binding reads the flag. A click flips it with setSelected, repaints the tapped
 * tile directly and passes the position and the whole list to onClickItem. Each holder also offers
 * pulsate, a short fade-and-grow animation on an extra image. A caller can run it on holders it
 * has not seen selected.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.InterestResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;

import java.util.ArrayList;

public abstract class AdapterUserInterest extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used by the version checks that pick setBackgroundDrawable below API 16 (Jelly Bean) and
     * setBackground from API 16 on.
     */
    final int sdk = Build.VERSION.SDK_INT;
    private final boolean isArabicLocal;
    private ArrayList<InterestResponse> interestResponseList;
    private Context context;

    public AdapterUserInterest(Context context, ArrayList<InterestResponse> interestResponseList) {
        this.interestResponseList = interestResponseList;
        this.context = context;
        isArabicLocal = Constant.isArabicLocal(context);
    }

    public void setInterestResponseList(ArrayList<InterestResponse> interestResponseList) {
        this.interestResponseList = interestResponseList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_interest_item_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mainHolder = (ViewHolder) holder;

        InterestResponse item = interestResponseList.get(position);
        // The icon is the name of a drawable resource in this package
        int id = context.getResources().getIdentifier(item.getIcon(), "drawable", context.getPackageName());
        mainHolder.imgIcon.setImageResource(id);

        if (isArabicLocal) {
            mainHolder.tvName.setText(item.getLabelar());
        } else {
            mainHolder.tvName.setText(item.getLabelen());
        }
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for unknown color formats. For example, "#80FF0000" is red at
        // about half opacity.
        mainHolder.layoutCardView.setCardBackgroundColor(Color.parseColor(item.getColor()));
        // The border is set in both branches because a recycled holder keeps the border of the
        // tile it last showed; binding never touches pulseImage.
        if (item.isSelected()) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mainHolder.layoutBorder.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.care_edge));
            } else {
                mainHolder.layoutBorder.setBackground(ContextCompat.getDrawable(context, R.drawable.care_edge));
            }
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mainHolder.layoutBorder.setBackgroundDrawable(null);
            } else {
                mainHolder.layoutBorder.setBackground(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return interestResponseList == null ? 0 : interestResponseList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * pulseImage becomes visible only through pulsate, and it is hidden again when the tile is
         * selected by a click.
         */
        private ImageView imgIcon,pulseImage;
        private TextView tvName;
        private CardView layoutCardView;
        private RelativeLayout layoutBorder;
        /**
         * Set only by the click handler below; pulsate reads it so that tiles selected through
         * this holder get no pulse.
         */
        public boolean selected;

        public ViewHolder(View view) {
            super(view);

            LinearLayout layoutMain = view.findViewById(R.id.layoutMain);
            imgIcon = view.findViewById(R.id.imgIcon);
            pulseImage = view.findViewById(R.id.pulseImage);
            tvName = view.findViewById(R.id.tvName);
            tvName.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            layoutCardView = view.findViewById(R.id.layoutCardView);
            layoutBorder = view.findViewById(R.id.layoutBorder);

            layoutMain.setOnClickListener((view1) -> {
                // A click while the list is changing (NO_POSITION) is dropped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                InterestResponse interestResponse = interestResponseList.get(getAdapterPosition());
                if (interestResponse.isSelected()) {
                    interestResponse.setSelected("0");
                    // The pulse image is left as it is here; with selected now false, a later
                    // pulsate call can show it again.
                    selected = false;
                    interestResponseList.set(getAdapterPosition(), interestResponse);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        layoutBorder.setBackgroundDrawable(null);
                    } else {
                        layoutBorder.setBackground(null);
                    }
                    onClickItem(getAdapterPosition(), interestResponseList);
                } else {
                    selected = true;
                    // The running pulse is stopped and its image hidden before marking, so a newly
                    // selected tile shows only the border.
                    pulseImage.clearAnimation();
                    pulseImage.setVisibility(View.INVISIBLE);
                    interestResponse.setSelected("1");
                    interestResponseList.set(getAdapterPosition(), interestResponse);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        layoutBorder.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.care_edge));
                    } else {
                        layoutBorder.setBackground(ContextCompat.getDrawable(context, R.drawable.care_edge));
                    }
                    onClickItem(getAdapterPosition(), interestResponseList);
                }
            });
        }

        /**
         * Fades pulseImage from opaque to clear while growing it from 1x to 1.5x about its centre.
         * Each animation lasts 1000 ms and repeats 3 times after the first run, so the pulse plays
         * 4 times, about 4 seconds. AnimationSet(true) gives both animations the accelerate
         * interpolator, so fading and growth speed up together.
         */
        public void pulsate() {
            if (!selected) {
                pulseImage.setVisibility(View.VISIBLE);

                AnimationSet as = new AnimationSet(true);
                as.setInterpolator(new AccelerateInterpolator());
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setRepeatCount(3);
                alphaAnimation.setRepeatMode(Animation.RESTART);
                as.addAnimation(alphaAnimation);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setRepeatCount(3);
                scaleAnimation.setRepeatMode(Animation.RESTART);
                as.addAnimation(scaleAnimation);
                pulseImage.startAnimation(as);
            }
        }
    }

    /**
     * Called after each toggle with the tapped position and the adapter's list, whose flags
     * already reflect the change.
     */
    public abstract void onClickItem(int position, ArrayList<InterestResponse> interestResponseList);
}
