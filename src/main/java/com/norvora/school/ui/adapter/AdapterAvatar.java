/*
 * Shows a list of avatar drawables given as resource ids and reports a tapped avatar's position to
 * a subclass through the abstract onClickItem. Binding loads images by position, so each position
 * maps to one entry of the images array.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.ui.activities.CreateAccountActivity;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;

public abstract class AdapterAvatar extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int[] images;
    private Context context;

    public AdapterAvatar(CreateAccountActivity context, int[] images) {
        this.images = images;
        // The context used for Glide comes from the activity's getActivity().
        this.context = context.getActivity();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_avatar_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.imgProfile.setImageResource(images[position]);

        Glide.with(context)
                .load(images[position])
                .into(viewHolder.imgProfile);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircularImageView imgProfile;

        public ViewHolder(View itemView) {
            super(itemView);

            imgProfile = itemView.findViewById(R.id.imgProfile);
            imgProfile.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // During a layout change getAbsoluteAdapterPosition can return NO_POSITION (-1). It is
            // passed on as is, so onClickItem must allow for it before indexing images.
            onClickItem(getAbsoluteAdapterPosition());
        }
    }

    public abstract View.OnClickListener onClickItem(int position);
}
