/*
 * Shows a list of videos, each row with its title and a cover image that Glide loads into a card
 * sized from the device width. The constructor works out the card size once, and each bind applies
 * it. Tapping a row's main layout passes the row's adapter position to the abstract onClickItem,
 * which each concrete subclass supplies. The list reference is held as given, and the adapter
 * never changes it.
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
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Video;
import com.norvora.school.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public abstract class AdapterVideo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = AdapterVideo.class.getName();
    private ArrayList<Video> videoArrayList;
    private Context context;
    private final int width;
    private final int height;

    private String[] ageLevel = new String[]{
            "أ", "ب", "ج", "د", "هـ", "و", "ز", "ح", "ط",
            "ي", "ك", "ل", "م", "ن", "س", "ع", "ف", "ص",
            "ق", "ر", "ش", "ت", "ث", "خ", "ذ", "ض", "ظ", "غ"};

    public AdapterVideo(Context context, ArrayList<Video> videoArrayList) {
        this.videoArrayList = videoArrayList;
        this.context = context;

        // Size is a share of device width: 28% wide and 22% high. With a 1080 px wide screen,
        // 1080*28/100 = 302 and 1080*22/100 = 237. Integer division truncates the result.
        width = (AppUtils.getDeviceWidth(context) * 28) / 100;
        height = (AppUtils.getDeviceWidth(context) * 22) / 100;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        populateItemRows((ViewHolder) holder, position);
    }


    private void populateItemRows(ViewHolder holder, int position) {
        // get throws when position is out of range. A null list never reaches here because
        // getItemCount reports 0 for it.
        Video video = videoArrayList.get(position);

        holder.tvVideoName.setText(video.getTitle());

        // The cast assumes the card's parent in the item layout is a LinearLayout. The params are
        // changed in place on every bind, so recycled rows take the same size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layoutCardView.getLayoutParams();
        if (null != params) {
            params.height = height;
            params.width = width;
        }

        // Glide ties the request to the context's lifecycle. The placeholder shows while loading
        // and also on failure. DiskCacheStrategy.ALL caches both the source and the transformed
        // image.
        Glide.with(context)
                .load(video.getCover())
                .placeholder(R.drawable.icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.icon_placeholder)
                .into(holder.imgCover);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return videoArrayList == null ? 0 : videoArrayList.size();
    }

    /**
     * Receives the position within this adapter's own video list.
     */
    public abstract void onClickItem(int position);

    /**
     * An inner class, so the holder can read the adapter's context and call onClickItem on it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvVideoName;
        private ImageView imgCover;
        private CardView layoutCardView;

        public ViewHolder(View itemView) {
            super(itemView);

            tvVideoName = itemView.findViewById(R.id.tvVideoName);
            // The font is loaded once per created holder, not on each bind.
            tvVideoName.setTypeface(ResourcesCompat.getFont(context, R.font.asafeerar));

            imgCover = itemView.findViewById(R.id.imgCover);
            layoutCardView = itemView.findViewById(R.id.layoutCardView);

            LinearLayout layoutBook = itemView.findViewById(R.id.layoutMain);
            layoutBook.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending;
            // the click is then dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            onClickItem(getAdapterPosition());
        }
    }
}
