/*
 * Lists sensitivity items with an icon and a localized name, and lets the user toggle each one as
 * marked, shown by a red edge and a visible notAllowed overlay. The selection lives in each
 * SensitivityResponse object. Binding reads isSelected to draw the row. A row click flips the flag
 * with setSelected("0" or "1"), repaints that row directly without a notify call, and then hands
 * the position and the whole list to onClickItem. Items are changed in place, so anything else
 * holding the same list or item objects sees the new flags. The locale is read once, in the
 * constructor.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.SensitivityResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public abstract class AdapterSensitivity extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read once so the version checks below can choose between setBackgroundDrawable, the only
     * call before API 16 (Jelly Bean), and setBackground from API 16 on.
     */
    final int sdk = Build.VERSION.SDK_INT;
    private final boolean isArabicLocal;
    private ArrayList<SensitivityResponse> sensitivityResponseList;
    private Context context;


    public AdapterSensitivity(Context context, ArrayList<SensitivityResponse> sensitivityResponseList) {
        this.sensitivityResponseList = sensitivityResponseList;
        this.context = context;
        // The locale is fixed at construction, so a later language change only shows the other
        // names in a new adapter.
        isArabicLocal = Constant.isArabicLocal(context);
    }

    /**
     * Swaps in a new list and redraws every row from the selected flags of its items.
     */
    public void setSensitivityResponseList(ArrayList<SensitivityResponse> sensitivityResponseList) {
        this.sensitivityResponseList = sensitivityResponseList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_sensitivity_item_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mainHolder = (ViewHolder) holder;

        SensitivityResponse item = sensitivityResponseList.get(position);
        // The icon value passes through AppUtils.safeCDNURL before Glide loads it. The placeholder
        // shows while loading and also replaces a failed load, and DiskCacheStrategy.ALL keeps
        // both the source and the resized images on disk.
        Glide.with(context).load(AppUtils.safeCDNURL(item.getIcon())).placeholder(R.drawable.icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_placeholder).into(mainHolder.imgIcon);

        if (isArabicLocal) {
            mainHolder.tvName.setText(item.getNamear());
        } else {
            mainHolder.tvName.setText(item.getNameen());
        }
        // Both branches set the overlay as well as the border, because a recycled holder keeps
        // whatever the previous row left on screen.
        if (item.isSelected()) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mainHolder.layoutBorder.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.red_edge));
                mainHolder.notAllowed.setVisibility(View.VISIBLE);
            } else {
                mainHolder.layoutBorder.setBackground(ContextCompat.getDrawable(context, R.drawable.red_edge));
                mainHolder.notAllowed.setVisibility(View.VISIBLE);
            }
        } else {
            mainHolder.notAllowed.setVisibility(View.GONE);
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mainHolder.layoutBorder.setBackgroundDrawable(null);
            } else {
                mainHolder.layoutBorder.setBackground(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return sensitivityResponseList == null ? 0 : sensitivityResponseList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon;
        private View notAllowed;
        private TextView tvName;
        private CardView layoutCardView;
        private RelativeLayout layoutBorder;

        public ViewHolder(View view) {
            super(view);

            LinearLayout layoutMain = view.findViewById(R.id.layoutMain);
            imgIcon = view.findViewById(R.id.imgIcon);
            notAllowed = view.findViewById(R.id.notAllowed);
            tvName = view.findViewById(R.id.tvName);
            tvName.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            layoutCardView = view.findViewById(R.id.layoutCardView);
            layoutBorder = view.findViewById(R.id.layoutBorder);

            layoutMain.setOnClickListener((view1) -> {
                // If getAdapterPosition returns NO_POSITION (-1) during a layout change, the click
                // is dropped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // The item is changed in place, so the set call stores the same reference back;
                // the row is repainted here rather than through a notify, which keeps the other
                // rows untouched.
                SensitivityResponse sensitivityResponse = sensitivityResponseList.get(getAdapterPosition());
                if (sensitivityResponse.isSelected()) {
                    sensitivityResponse.setSelected("0");
                    sensitivityResponseList.set(getAdapterPosition(), sensitivityResponse);
                    notAllowed.setVisibility(View.GONE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        layoutBorder.setBackgroundDrawable(null);
                    } else {
                        layoutBorder.setBackground(null);
                    }
                    // The whole list is passed, so the subclass can read every current flag and
                    // not only the tapped one.
                    onClickItem(getAdapterPosition(), sensitivityResponseList);
                } else {
                    sensitivityResponse.setSelected("1");
                    sensitivityResponseList.set(getAdapterPosition(), sensitivityResponse);
                    notAllowed.setVisibility(View.VISIBLE);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                        layoutBorder.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.red_edge));
                    } else {
                        layoutBorder.setBackground(ContextCompat.getDrawable(context, R.drawable.red_edge));
                    }
                    onClickItem(getAdapterPosition(), sensitivityResponseList);
                }
            });
        }
    }

    /**
     * Called after each toggle with the tapped position and the adapter's list, whose flags
     * already reflect the change.
     */
    public abstract void onClickItem(int position, ArrayList<SensitivityResponse> sensitivityResponselist);
}
