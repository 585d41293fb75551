/*
 * Shows a vertical list of video categories. Each row holds the category title and a nested
 * horizontal RecyclerView of that category's videos, backed by AdapterVideo. When a video is
 * tapped, the abstract onClickItem runs first and then VideoDetailsActivity starts with the chosen
 * Video. setCategoryList swaps the list reference only and makes no notify call here.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.VideoCategory;
import com.norvora.school.ui.activities.VideoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterVideoCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = AdapterVideoCategory.class.getName();
    private Context context;
    private List<VideoCategory> categoryList;

    /**
     * The constructor takes an ArrayList, but the field is a List, so setCategoryList can store
     * any List implementation.
     */
    public AdapterVideoCategory(Context context, ArrayList<VideoCategory> categoryList) {
        this.categoryList = categoryList;
        this.context = context;
    }

    public void setCategoryList(List<VideoCategory> items) {
        categoryList = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_category_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(ViewHolder holder, int position) {
        // The bound position must be in range. A null list yields no binds because getItemCount
        // returns 0.
        VideoCategory videoCategory = categoryList.get(position);

        holder.tvCateName.setText(videoCategory.getTitle());

        // A new layout manager and a new AdapterVideo are built on every bind. A recycled row is
        // therefore fully rebuilt for its new category, with no state carried over from the old
        // one.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.rvBook.setLayoutManager(layoutManager);
        // videoCategory is captured by the anonymous subclass. Clicks therefore resolve against
        // the category bound at this moment.
        AdapterVideo adapterVideo = new AdapterVideo(context, videoCategory.getVideoArrayList()) {
            @Override
            public void onClickItem(int position) {
                // The outer callback runs first and gets the position within this category's video
                // list, not the category row position. The activity then starts with that video as
                // a Serializable extra under "key_video".
                AdapterVideoCategory.this.onClickItem(position);
                context.startActivity(new Intent(context, VideoDetailsActivity.class)
                        .putExtra("key_video", videoCategory.getVideoArrayList().get(position)));
            }
        };
        holder.rvBook.setAdapter(adapterVideo);
        // Nested scrolling is turned off, so the inner horizontal list does not pass scroll events
        // on to the outer vertical list.
        holder.rvBook.setNestedScrollingEnabled(false);
    }

    @Override
    public int getItemCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    /**
     * Subclasses receive the video's index within the tapped category, not the row index.
     */
    public abstract void onClickItem(int position);

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvBook;
        private TextView tvCateName;

        public ViewHolder(View itemView) {
            super(itemView);

            tvCateName = itemView.findViewById(R.id.tvCateName);
            // The title font is set once per holder at creation time.
            tvCateName.setTypeface(ResourcesCompat.getFont(context, R.font.asafeertitlear));

            rvBook = itemView.findViewById(R.id.rvBook);

        }
    }
}
