/*
 * Shows worksheets as cards with a title and a cover image. Each card is sized once from the
 * device width in the constructor and applied on each bind. The cover URL passes through
 * AppUtils.safeCDNURL before Glide loads it. No disk cache strategy is set, so Glide's default
 * applies. Tapping a row's main layout sends its adapter position to the abstract onClickItem.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class AdapterWorkSheet extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = AdapterWorkSheet.class.getName();
    private ArrayList<WorkSheet> workSheetArrayList;
    private Context context;
    private final int width;
    private final int height;

    public AdapterWorkSheet(Context context, ArrayList<WorkSheet> workSheetArrayList) {
        this.workSheetArrayList = workSheetArrayList;
        this.context = context;

        // The card is 30% of device width wide and 24% high. On a 1080 px wide screen that gives
        // 1080*30/100 = 324 and 1080*24/100 = 259, with the remainder truncated.
        width = (AppUtils.getDeviceWidth(context) * 30) / 100;
        height = (AppUtils.getDeviceWidth(context) * 24) / 100;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_worksheet_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only this adapter's ViewHolder.
        populateItemRows((ViewHolder) holder, position);
    }


    private void populateItemRows(ViewHolder holder, int position) {
        WorkSheet workSheet = workSheetArrayList.get(position);

        // This assumes the card sits in a LinearLayout. The params are mutated in place on every
        // bind, so recycled rows keep the fixed size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layoutCardView.getLayoutParams();
        if (null != params) {
            params.height = height;
            params.width = width;
        }
        holder.tvName.setText(workSheet.getTitle());
        // The placeholder covers both the loading state and a failed load.
        Glide.with(context)
                .load(AppUtils.safeCDNURL(workSheet.getCover()))
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into(holder.imgCover);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return workSheetArrayList == null ? 0 : workSheetArrayList.size();
    }

    public abstract void onClickItem(int position);

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgCover;
        private TextView tvName;
        private CardView layoutCardView;
        private LinearLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);

            imgCover = itemView.findViewById(R.id.imgCover);
            tvName = itemView.findViewById(R.id.tvName);
            // The title font comes from AppUtils.getAppFont with APPFONT.ARTITLE and is applied
            // once when the holder is created.
            tvName.setTypeface(AppUtils.getAppFont(context, APPFONT.ARTITLE));

            layoutMain = itemView.findViewById(R.id.layoutMain);
            layoutCardView = itemView.findViewById(R.id.layoutCardView);

            // Only layoutMain listens for taps, not the whole itemView. The method reference
            // routes taps to onClick below.
            layoutMain.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            // The position may be NO_POSITION (-1) during pending adapter updates; the click is
            // then dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            AdapterWorkSheet.this.onClickItem(getAdapterPosition());
        }
    }
}
