/*
 * Shows a mixed list of assignments, such as stories, video lessons, exercises, worksheets and
 * section headers, in a RecyclerView, and opens the matching activity when a row's button is
 * tapped. getItemViewType maps each Assignment's article type string to one of five view-type
 * constants. onCreateViewHolder inflates the layout for that constant, and onBindViewHolder casts
 * the holder back and calls the populateItemRows overload for that type. Each holder sets its
 * fonts and click listeners once when it is created, and each click reads its current adapter
 * position to look up the Assignment in the shared list, so that list must stay in step with what
 * the RecyclerView shows. The user is read from preferences once in the constructor, and mode
 * chooses the header text.
 */
package com.norvora.school.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Assignment;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Exercise;
import com.norvora.school.network.model.User;
import com.norvora.school.network.model.Video;
import com.norvora.school.network.model.WorkSheet;
import com.norvora.school.ui.activities.BookExercisesActivity;
import com.norvora.school.ui.activities.ReadBookStoryActivity;
import com.norvora.school.ui.activities.VideoPlayerActivity;
import com.norvora.school.ui.activities.VocabularyExercisesActivity;
import com.norvora.school.ui.activities.WorksheetDetailsActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class AdapterAssignment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for the log line written in the worksheet click handler.
     */
    private String TAG = AdapterAssignment.class.getName();
    /**
     * The five view types are returned by getItemViewType and switched on in onCreateViewHolder
     * and onBindViewHolder, so their values must stay distinct.
     */
    public static final int VIEW_BOOK = 0;
    public static final int VIEW_VIDEO = 1;
    public static final int VIEW_EXERCISE = 2;
    public static final int VIEW_WORKSHEET = 3;
    public static final int VIEW_HEADER = 4;

    /**
     * Shared by binding and by every holder's click handler, and held by reference rather than
     * copied. A null list counts as empty in getItemCount.
     */
    private ArrayList<Assignment> assignmentArrayList;
    private Context context;
    private PlaySound playSound;
    private User user;
    /**
     * Compared case-insensitively with "all" when a header row is bound, so it must be non-null if
     * the list contains a header.
     */
    private String mode;

    /*Parametrized Constructor*/
    public AdapterAssignment(Context context, ArrayList<Assignment> assignmentArrayList, String mode, PlaySound playSound) {
        this.assignmentArrayList = assignmentArrayList;
        this.context = context;
        this.playSound = playSound;
        this.mode = mode;
        // Read once here and used only to put the user id in the worksheet URL, so later
        // preference changes are not seen by this adapter.
        user = new SharedPrefer(context).getUser();
    }

    /*Change data set*/
    public void setAssignmentArrayList(ArrayList<Assignment> assignmentArrayList) {
        // Swapping the reference and then calling notifyDataSetChanged makes RecyclerView rebind
        // every visible row. Changing the list without a notify call would leave the rows and the
        // click positions out of step.
        this.assignmentArrayList = assignmentArrayList;
        this.notifyDataSetChanged();
    }

    /*On Create*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each constant gets its own layout. getItemViewType only returns the five constants, so
        // the default branch is never reached for rows of this adapter.
        switch (viewType) {
            case VIEW_BOOK:
                return new BookTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assignment_book, parent, false));
            case VIEW_VIDEO:
                return new VideoTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assignment_video, parent, false));
            case VIEW_EXERCISE:
                return new ExerciseTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assignment_exercise, parent, false));
            case VIEW_WORKSHEET:
                return new WorksheetTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assignment_worksheet, parent, false));
            case VIEW_HEADER:
                return new HeaderTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assignment_header, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type is used rather than a fresh lookup by position, so each cast
        // always matches the holder class that onCreateViewHolder made for that type.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case VIEW_BOOK:
                populateItemRows((BookTypeViewHolder) holder, position);
                break;
            case VIEW_VIDEO:
                populateItemRows((VideoTypeViewHolder) holder, position);
                break;
            case VIEW_EXERCISE:
                populateItemRows((ExerciseTypeViewHolder) holder, position);
                break;
            case VIEW_WORKSHEET:
                populateItemRows((WorksheetTypeViewHolder) holder, position);
                break;
            case VIEW_HEADER:
                populateItemRows((HeaderTypeViewHolder) holder, position);
                break;
        }
    }

    /**
     * A mode of "all" in any letter case, such as "ALL", shows the completed-earlier title. Any
     * other mode shows the given-by-teacher title.
     */
    private void populateItemRows(HeaderTypeViewHolder holder, int position) {
        if (mode.equalsIgnoreCase("all"))
            holder.tvTitle.setText(context.getString(R.string.assignments_completed_earlier));
        else
            holder.tvTitle.setText(context.getString(R.string.assignments_given_by_teacher));
    }

    @Override
    public int getItemViewType(int position) {
        // A switch on a String calls hashCode on it, so the article type must be non-null or this
        // throws a NullPointerException.
        String type = assignmentArrayList.get(position).getArticleType();
        int viewType;
        switch (type) {
            case "story":
                viewType = VIEW_BOOK;
                break;
            case "exercise":
                viewType = VIEW_EXERCISE;
                break;
            case "worksheet":
                viewType = VIEW_WORKSHEET;
                break;
            case "header":
                viewType = VIEW_HEADER;
                break;
            // "lesson" and any unrecognised type, for example "quiz", fall through to VIEW_VIDEO.
            // Such rows are then bound as videos and need a non-null Video.
            case "lesson":
            default:
                viewType = VIEW_VIDEO;
        }
        return viewType;
    }

    private void populateItemRows(BookTypeViewHolder holder, int position) {
        // Each type's populate method reads the nested object for its type from the Assignment,
        // such as getBooks here. That object must be non-null for the row type that
        // getItemViewType chose.
        Assignment assignment = assignmentArrayList.get(position);
        Books book = assignment.getBooks();
        // Glide loads the cover asynchronously and shows the placeholder both while loading and on
        // error. DiskCacheStrategy.ALL caches the original and the resized image on disk; only
        // book covers set this, and the other rows use Glide's default.
        Glide.with(context).load(book.getCover()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgCover);
        holder.tvTitle.setText(book.getTitle());
        holder.tvDescription.setText(book.getDescription());
        // The date label is a localized prefix, one space, and the assigned date string as given.
        holder.tvDate.setText(String.format("%s %s", context.getString(R.string.story_assignment), assignment.getDateAssigned()));
    }

    private void populateItemRows(VideoTypeViewHolder holder, int position) {
        Assignment assignment = assignmentArrayList.get(position);
        Video video = assignment.getVideo();

        Glide.with(context).load(video.getCover()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into(holder.imgCover);
        holder.tvTitle.setText(video.getTitle());
        holder.tvDate.setText(String.format("%s %s", context.getString(R.string.lesson_assignment), assignment.getDateAssigned()));
        // Unlike the date line, no space is put between the topic prefix and the topic.
        holder.tvTopic.setText(String.format("%s%s", context.getString(R.string.topic_), video.getTopic()));
    }

    private void populateItemRows(ExerciseTypeViewHolder holder, int position) {
        Assignment assignment = assignmentArrayList.get(position);
        Exercise exercise = assignment.getExercise();

        Glide.with(context).load("https:" + exercise.getCover()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into(holder.imgCover);
        holder.tvTitle.setText(exercise.getTitle());
        holder.tvDate.setText(String.format("%s %s", context.getString(R.string.exercise_assignment), assignment.getDateAssigned()));
        // The exercise description is shown under the same topic prefix that video rows use for
        // their topic.
        holder.tvDescription.setText(String.format("%s%s", context.getString(R.string.topic_), exercise.getDescription()));
    }

    private void populateItemRows(WorksheetTypeViewHolder holder, int position) {
        Assignment assignment = assignmentArrayList.get(position);
        WorkSheet worksheet = assignment.getWorkSheet();

        Glide.with(context).load(worksheet.getCover()).placeholder(R.drawable.icon_placeholder).error(R.drawable.icon_placeholder).into(holder.imgCover);
        holder.tvTitle.setText(worksheet.getTitle());
        holder.tvDate.setText(String.format("%s %s", context.getString(R.string.worksheet_assignment), assignment.getDateAssigned()));
    }

    @Override
    public int getItemCount() {
        return assignmentArrayList == null ? 0 : assignmentArrayList.size();
    }

    public static String safeCDNURL(String url) {
        String newUrl = url.contains("http") ? url.replace("http:", "https:") : "https:" + url;
        return newUrl.replace("//3asafeer.com", "//static.3asafeer.com");
    }

    /*View for story item */
    private class BookTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover;
        private TextView tvTitle, tvDescription, tvSolveExercise, tvReadBook, tvDate;

        /**
         * Views are looked up and typefaces set once per holder, not on every bind. All three
         * button layouts share this holder as their listener, and onClick tells them apart by view
         * id.
         */
        public BookTypeViewHolder(View itemView) {
            super(itemView);
            LinearLayout layoutReadBook, layoutSolveExercises, layoutRecord;

            imgCover = itemView.findViewById(R.id.imgCover);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDate.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvDescription.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            tvSolveExercise = itemView.findViewById(R.id.tvSolveExercise);
            tvSolveExercise.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            tvReadBook = itemView.findViewById(R.id.tvReadBook);
            tvReadBook.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

            layoutReadBook = itemView.findViewById(R.id.layoutReadBook);
            layoutSolveExercises = itemView.findViewById(R.id.layoutSolveExercises);
            layoutRecord = itemView.findViewById(R.id.layoutRecord);

            layoutReadBook.setOnClickListener(this);
            layoutSolveExercises.setOnClickListener(this);
            layoutRecord.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The sound plays before the position check, so even a dropped click is heard.
            playSound.playSound(1);
            // The position is read when the click happens, not when the row was bound. During a
            // layout change getAdapterPosition() can return NO_POSITION (-1); the click is then
            // dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            Assignment assignment = assignmentArrayList.get(getAdapterPosition());
            Books book = assignment.getBooks();
            switch (v.getId()) {
                case R.id.layoutReadBook:
                    context.startActivity(new Intent(context, ReadBookStoryActivity.class).putExtra("key_book", book));
                    break;
                case R.id.layoutSolveExercises:
                    context.startActivity(new Intent(context, BookExercisesActivity.class).putExtra("key_book", book));
                    break;
                case R.id.layoutRecord:
                    // If RECORD_AUDIO is not granted, the permission is requested with request
                    // code 1 and nothing is started, so the user must tap again after granting.
                    // The cast requires the adapter's context to be an Activity.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    else {
                        Intent intent = new Intent(context, ReadBookStoryActivity.class);
                        intent.putExtra("key_book", book);
                        // Recording opens the same activity as reading, told apart only by
                        // key_mode "record".
                        intent.putExtra("key_mode", "record");
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /*View for video item*/
    private class VideoTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover;
        private TextView tvTitle, tvTopic, tvDate, txtSolveExercise, txtViewLesson;

        /**
         * Two buttons share this listener: view lesson and solve exercises.
         */
        public VideoTypeViewHolder(View itemView) {
            super(itemView);
            LinearLayout layoutViewLesson, layoutSolveExercises;

            imgCover = itemView.findViewById(R.id.imgCover);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDate.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvTopic = itemView.findViewById(R.id.tvTopic);
            tvTopic.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtViewLesson = itemView.findViewById(R.id.txtViewLesson);
            txtViewLesson.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtSolveExercise = itemView.findViewById(R.id.txtSolveExercise);
            txtSolveExercise.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

            layoutViewLesson = itemView.findViewById(R.id.layoutViewLesson);
            layoutSolveExercises = itemView.findViewById(R.id.layoutSolveExercises);

            layoutViewLesson.setOnClickListener(this);
            layoutSolveExercises.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            playSound.playSound(1);
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            Assignment assignment = assignmentArrayList.get(getAdapterPosition());
            Video video = assignment.getVideo();
            Intent intent;
            switch (v.getId()) {
                case R.id.layoutViewLesson:
                    intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("key_video_id", video.getPuburl().substring(video.getPuburl().indexOf('=') + 1));
                    intent.putExtra("key_video", video.getId());
                    intent.putExtra("key_mode", "video");
                    context.startActivity(intent);
                    break;
                // The extras are the same as for view lesson except key_mode "exercises", so
                // VideoPlayerActivity decides which screen to show.
                case R.id.layoutSolveExercises:
                    intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("key_video_id", video.getPuburl().substring(video.getPuburl().indexOf('=') + 1));
                    intent.putExtra("key_video", video.getId());
                    intent.putExtra("key_mode", "exercises");
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /*View for exercise item*/
    private class ExerciseTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover;
        private TextView tvTitle, tvDescription, tvDate, txtSolveExercise;

        public ExerciseTypeViewHolder(View itemView) {
            super(itemView);
            LinearLayout layoutSolveExercises;

            imgCover = itemView.findViewById(R.id.imgCover);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDate.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvDescription.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            txtSolveExercise = itemView.findViewById(R.id.txtSolveExercise);
            txtSolveExercise.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

            layoutSolveExercises = itemView.findViewById(R.id.layoutSolveExercises);
            layoutSolveExercises.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            playSound.playSound(1);
            // Only the solve-exercises layout has this listener. The position check comes after
            // the id match.
            if (v.getId() == R.id.layoutSolveExercises) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                Assignment assignment = assignmentArrayList.get(getAdapterPosition());
                Exercise exercise = assignment.getExercise();
                Intent intent = new Intent(context, VocabularyExercisesActivity.class);
                // The exercise's story id is sent under the key_book_id extra.
                intent.putExtra("key_book_id", exercise.getStoryid());
                context.startActivity(intent);
            }
        }
    }

    /*View for worksheet item*/
    private class WorksheetTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover;
        private TextView tvTitle, tvViewWorksheet, tvDate;

        public WorksheetTypeViewHolder(View itemView) {
            super(itemView);
            LinearLayout layoutViewWorkSheet;
            imgCover = itemView.findViewById(R.id.imgCover);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDate.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            tvViewWorksheet = itemView.findViewById(R.id.txtViewWorkSheet);
            tvViewWorksheet.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));

            layoutViewWorkSheet = itemView.findViewById(R.id.layoutViewWorksheet);
            layoutViewWorkSheet.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            playSound.playSound(1);
            if (v.getId() == R.id.layoutViewWorksheet) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                Assignment assignment = assignmentArrayList.get(getAdapterPosition());
                WorkSheet workSheet = assignment.getWorkSheet();

                String url = safeCDNURL(workSheet.getLink() + "?uid=" + user.getUserid() + "&s=1&wsid=" + workSheet.getId());
                Log.e(TAG, "onClickItem: " + url);

                // The whole WorkSheet is passed as an extra, which putExtra allows only for
                // Parcelable or Serializable types.
                context.startActivity(new Intent(context, WorksheetDetailsActivity.class).putExtra("key_worksheet", workSheet));
            }
        }
    }

    /**
     * Header rows only show a title and take no clicks.
     */
    private class HeaderTypeViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public HeaderTypeViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
        }
    }
}
