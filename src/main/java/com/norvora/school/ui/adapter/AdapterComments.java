/*
 * Shows comments in a RecyclerView as fixed-size cards with the comment text, the commenter and
 * the date, all in the title font. setCommentsList swaps in a new list and redraws. A tap on a
 * card's main layout reaches the subclass's onClickItem with its position.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Comments;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;

import java.util.ArrayList;

public abstract class AdapterComments extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = AdapterComments.class.getName();
    private Context context;

    private ArrayList<Comments> commentsArrayList;

    /**
     * Card size in pixels from the device width: on 1080 pixels, width = 43200 / 100 = 432 and
     * height = 21600 / 100 = 216, a 2:1 card.
     */
    private final int width, height;

    public abstract void onClickItem(int position);

    public AdapterComments(Context context, ArrayList<Comments> commentsArrayList) {
        this.commentsArrayList = commentsArrayList;
        this.context = context;
        width = ((40 * AppUtils.getDeviceWidth(context)) / 100);
        height = ((20 * AppUtils.getDeviceWidth(context)) / 100);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comments_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        populateItemRows(viewHolder, position);
    }

    private void populateItemRows(ViewHolder viewHolder, int position) {
        // Texts are set as given. The card size is rewritten on every bind, so all cards share one
        // size whatever the layout file sets.
        Comments comments = commentsArrayList.get(position);

        viewHolder.tvComment.setText(comments.getComment());
        viewHolder.tvCommenter.setText(comments.getCommenter());
        viewHolder.tvDate.setText(comments.getDate());


        // The cast assumes the card's parent is a LinearLayout.
        LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams)viewHolder.layoutCardView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before setCommentsList
        // supplies data.
        return commentsArrayList == null ? 0 : commentsArrayList.size();
    }

    /**
     * Replaces the list reference instead of appending, unlike
     * AdapterBooksCategory.setCategoryList. Later changes to the passed list show only after the
     * next notify.
     */
    public void setCommentsList(ArrayList<Comments> commentsArrayList) {
        this.commentsArrayList = commentsArrayList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvComment, tvCommenter, tvDate;
        private CardView layoutCardView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            tvComment.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvCommenter = (TextView) itemView.findViewById(R.id.tvCommenter);
            tvCommenter.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvDate.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            layoutCardView = (CardView) itemView.findViewById(R.id.layoutCardView);
            // layoutMain is not stored; it is used only to register the click listener.
            LinearLayout layoutMain = (LinearLayout) itemView.findViewById(R.id.layoutMain);
            layoutMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION (-1) if the item is tapped while the layout is being
            // updated; the click is then dropped.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            onClickItem(getBindingAdapterPosition());
        }
    }


}
