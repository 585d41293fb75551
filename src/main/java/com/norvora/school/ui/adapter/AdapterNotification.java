/*
 * Lists notifications of three kinds: teacher messages, remote classes and assessments. Each row
 * gets an icon glyph, title, description and action label chosen by the notification's type
 * string. Binding reads the Notification and its content object, and a tap on the row's button
 * reports the row position to the subclass through onClickItem. The setter replaces the list and
 * refreshes all rows.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Notification;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.PlaySound;

import java.util.ArrayList;

/**
 * Abstract so that the hosting screen decides how to act on a tapped notification.
 */
public abstract class AdapterNotification extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = AdapterNotification.class.getName();


    private ArrayList<Notification> notificationArrayList;
    private Context context;

    public AdapterNotification(final Context context, final ArrayList<Notification> notificationArrayList,
                               PlaySound playSound) {
        this.notificationArrayList = notificationArrayList;
        this.context = context;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every row rebinds.
     */
    public void setNotificationArrayList(ArrayList<Notification> notificationArrayList) {
        this.notificationArrayList = notificationArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItemRows((RecyclerViewHolder) holder, position);
    }

    private void populateItemRows(final RecyclerViewHolder holder, final int position) {
        // The content object supplies the message text and audio for message rows; class and
        // assessment rows use only the notification's timestamp.
        final Notification notification = notificationArrayList.get(position);
        final com.norvora.school.network.model.NotificationContent notificationObject = notification.getObject();

        // Types are matched ignoring case. A type outside the three leaves the holder's views as
        // they were last bound.
        if (notification.getType().equalsIgnoreCase("message")) {
            holder.txtCover.setTextSize(20);
            holder.txtCover.setText(context.getString(R.string.envelope));
            holder.tvTitle.setText(R.string.your_teacher_sent_you_message);
            // Adds the voice-message label only when audio is present and non-empty; for example,
            // text "Hi" with audio shows "Hi - " followed by that label.
            holder.tvDescription.setText(notificationObject.getMessage() +
                    (notificationObject.getAudio() != null && !notificationObject.getAudio().isEmpty() ? " - "
                            + context.getText(R.string.voice_message) : ""));
            holder.tvButton.setText(context.getString(R.string.read_message));

        } else if (notification.getType().equalsIgnoreCase("class")) {
            // The class icon is larger; the other types set the layout's size 20 back, so a
            // recycled class row does not keep 25.
            holder.txtCover.setTextSize(25);
            holder.txtCover.setText(context.getString(R.string.users_class));
            holder.tvTitle.setText(R.string.your_teacher_start_remote_class);
            // The timestamp string is appended directly after the localized prefix with no
            // separator added here.
            holder.tvDescription.setText(context.getString(R.string.the_class_start_on) + notification.getTimestamp());

            holder.tvButton.setText(context.getString(R.string.join_class));
        } else if (notification.getType().equalsIgnoreCase("assessment")) {
            holder.txtCover.setTextSize(20);
            holder.txtCover.setText(context.getString(R.string.ballot_check));
            holder.tvTitle.setText(R.string.your_teacher_send_you_assessment);
            holder.tvDescription.setText(context.getString(R.string.the_assessment_started_on)
                    + notification.getTimestamp());
            holder.tvButton.setText(context.getString(R.string.start_assessment));
        }
    }

    @Override
    public int getItemCount() {
        return notificationArrayList == null ? 0 : notificationArrayList.size();
    }

    /**
     * Receives the adapter position of the row whose button was tapped.
     */
    public abstract void onClickItem(int pos);


    /**
     * Holds the four text views, applies title and text fonts, and wires the button once per
     * holder.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView txtCover;
        private TextView tvTitle;
        private TextView tvDescription;
        private TextView tvButton;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            txtCover = itemView.findViewById(R.id.txtCover);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvDescription.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

            tvButton = itemView.findViewById(R.id.tvButton);
            tvButton.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            // The listener is set once per holder and reads the position at tap time, so it
            // follows the row after recycling; a tap while the list is changing (NO_POSITION) is
            // dropped.
            tvButton.setOnClickListener((v) -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onClickItem(getAdapterPosition());
            });

        }
    }
}
