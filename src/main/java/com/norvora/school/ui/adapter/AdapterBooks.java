/*
 * Shows books as fixed-size cover cards in a RecyclerView, each with an age-level badge and read,
 * solved and recorded markers. The constructor sizes every card once from the device width.
 * onCreateViewHolder picks one of four layouts from the Arabic-locale check and the shadow flag.
 * onBindViewHolder fills the row through populateItemRows, which prefers the copy returned by
 * Books.getBook over the list entry. A tap on the row's main layout reaches the subclass's
 * onClickItem with the adapter position.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public abstract class AdapterBooks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = AdapterBooks.class.getName();
    private Context context;
    /**
     * Chooses between the shadowed and the ns layouts in onCreateViewHolder; the two-argument
     * constructor leaves it true.
     */
    private Boolean showShadow = true;
    private ArrayList<Books> booksArrayList;

    /**
     * Card size in pixels, fixed at construction and written into layoutCardView's params on every
     * bind.
     */
    private final int width, height;

    /**
     * Receives the adapter position of the tapped row, already checked not to be NO_POSITION.
     */
    public abstract void onClickItem(int position);

    /**
     * Badge text per age level: level n shows entry n - 1, so the 28 entries cover levels 1 to 28
     * and any other level throws ArrayIndexOutOfBoundsException at bind time.
     */
    private String[] ageLevel = new String[]{"أ", "ب", "ج", "د", "هـ", "و", "ز", "ح", "ط", "ي", "ك", "ل", "م", "ن", "س", "ع", "ف", "ص", "ق", "ر", "ش", "ت", "ث", "خ", "ذ", "ض", "ظ", "غ"};


    public AdapterBooks(Context context, ArrayList<Books> booksArrayList) {
        this.booksArrayList = booksArrayList;
        this.context = context;
        // Both sides derive from the device width, so the card keeps a 29:22 shape. On a width of
        // 1080, width = 31320 / 100 = 313 and height = 23760 / 100 = 237, with integer division
        // dropping the fraction. Multiplying before dividing keeps that precision.
        width = ((29 * AppUtils.getDeviceWidth(context)) / 100);
        height = ((22 * AppUtils.getDeviceWidth(context)) / 100);
    }

    public AdapterBooks(Context context, ArrayList<Books> booksArrayList, Boolean showShadow) {
        this.booksArrayList = booksArrayList;
        this.context = context;
        this.showShadow = showShadow;
        width = ((29 * AppUtils.getDeviceWidth(context)) / 100);
        height = ((22 * AppUtils.getDeviceWidth(context)) / 100);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (Constant.isArabicLocal(context)) {
            if (showShadow) {
                view = inflater.inflate(R.layout.layout_book_item_ar, parent, false);
            } else {
                view = inflater.inflate(R.layout.layout_book_item_ns_ar, parent, false);
            }
        } else {
            if (showShadow) {
                view = inflater.inflate(R.layout.layout_book_item_en, parent, false);
            } else {
                view = inflater.inflate(R.layout.layout_book_item_ns_en, parent, false);
            }
        }
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        populateItemRows(viewHolder, position);
    }


    private void populateItemRows(ViewHolder viewHolder, int position) {
        int level = 1;
        // The row is re-read through Books.getBook by numeric id rather than shown from the list
        // entry itself, which stands in for a book that is not in the store. A non-numeric id
        // throws NumberFormatException here.
        Books book = Books.getBook(context, Integer.parseInt(booksArrayList.get(position).getId()));
        // Books.getBook returned null, so the entry from the list is shown as it is.
        if (book == null) {
            book = booksArrayList.get(position);
        }

        // Each flag counts as set only when its string equals "1" ignoring case. A null flag
        // throws inside the try and falls to the unset icons, so a recycled row does not keep the
        // previous book's markers.
        try {
            if (book.getRead().equalsIgnoreCase("1")) {
                viewHolder.imgReadDone.setImageResource(R.drawable.icon_done);
                viewHolder.imgReadDone.setVisibility(View.VISIBLE);
                viewHolder.imgRead.setImageResource(R.drawable.icon_read_done);
            } else {
                viewHolder.imgRead.setImageResource(R.drawable.icon_read);
                viewHolder.imgReadDone.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            viewHolder.imgRead.setImageResource(R.drawable.icon_read);
            viewHolder.imgReadDone.setVisibility(View.GONE);
        }

        try {
            if (book.getSolved().equalsIgnoreCase("1")) {
                viewHolder.imgSolvedDone.setImageResource(R.drawable.icon_done);
                viewHolder.imgSolvedDone.setVisibility(View.VISIBLE);
                viewHolder.imgSolved.setImageResource(R.drawable.icon_solve_done);
            } else {
                viewHolder.imgSolved.setImageResource(R.drawable.icon_solve);
                viewHolder.imgSolvedDone.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            viewHolder.imgSolved.setImageResource(R.drawable.icon_solve);
            viewHolder.imgSolvedDone.setVisibility(View.GONE);
        }

        try {
            if (book.getRecorded().equalsIgnoreCase("1")) {
                viewHolder.imgRecordDone.setImageResource(R.drawable.icon_done);
                viewHolder.imgRecordDone.setVisibility(View.VISIBLE);
                viewHolder.imgRecord.setImageResource(R.drawable.icon_record_done);
            } else {
                viewHolder.imgRecord.setImageResource(R.drawable.icon_record);
                viewHolder.imgRecordDone.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            viewHolder.imgRecord.setImageResource(R.drawable.icon_record);
            viewHolder.imgRecordDone.setVisibility(View.GONE);
        }

        // A null user age leaves level at 1; a non-numeric one throws NumberFormatException, which
        // is not caught here.
        if (book != null && book.getUserAge() != null) {
            level = Integer.parseInt(book.getUserAge());
        }
        // Example: level 8 shows ageLevel[7] in white text on #FFB400, and level 20 shows
        // ageLevel[19] in gray text on #EAEAEA.
        viewHolder.tvAgeLevel.setText(ageLevel[level - 1]);
        viewHolder.tvAgeLevel.setTextColor(ContextCompat.getColor(context, getLevelTextColor(level)));
        ((GradientDrawable) viewHolder.tvAgeLevel.getBackground()).setColor(getLevelColor(level));

        viewHolder.tvBookName.setText(book.getTitle());

        // The cast assumes the card sits in a LinearLayout. The stored size is written into the
        // params so every card gets the same box whatever the layout file says.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.layoutCardView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            layoutParams.width = width;
        }

        // Glide shows the placeholder while loading and on failure. DiskCacheStrategy.ALL keeps
        // both the fetched and the resized image on disk for later binds.
        Glide.with(context).load(book.getCover())
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.imgCover);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return booksArrayList == null ? 0 : booksArrayList.size();
    }

    /* Background color of the age level badge */
    private int getLevelColor(int level) {
        // The bands are inclusive, in steps of 6 levels. Levels above 24 fall through to white.
        if (isBetween(level, 1, 6)) {
            return Color.parseColor("#77B52E");
        } else
            if (isBetween(level, 7, 12)) {
                return Color.parseColor("#FFB400");
            } else
                if (isBetween(level, 13, 18)) {
                    return Color.parseColor("#FF5833");
                } else
                    if (isBetween(level, 19, 24)) {
                        return Color.parseColor("#EAEAEA");
                    } else return ContextCompat.getColor(context, R.color.color_white);
    }

    /**
     * Returns a color resource id, not a color value, and the caller resolves it with
     * ContextCompat.getColor; getLevelColor instead returns a ready color. Only levels 19 to 24
     * get gray text.
     */
    private int getLevelTextColor(int level) {
        if (isBetween(level, 1, 18)) {
            return R.color.color_white;
        } else
            if (isBetween(level, 19, 24)) {
                return R.color.color_gray;
            } else return R.color.color_white;
    }

    /**
     * Both bounds are inclusive: isBetween(6, 1, 6) is true, and isBetween(7, 1, 6) is false.
     */
    public static boolean isBetween(int value,
                                    int lowerBound,
                                    int upperBound) {
        return (lowerBound <= value &&
                value <= upperBound);
    }


    /**
     * Looks up the row's views and sets the badge and title fonts once per created row, so each
     * bind only changes content and size.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover, imgReadDone, imgSolvedDone, imgRecordDone, imgRead, imgRecord, imgSolved;
        private LinearLayout layoutMain;
        private TextView tvAgeLevel, tvBookName;
        private CardView layoutCardView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAgeLevel = (TextView) itemView.findViewById(R.id.tvAgeLevel);
            tvAgeLevel.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            imgSolved = (ImageView) itemView.findViewById(R.id.imgSolved);
            imgSolvedDone = (ImageView) itemView.findViewById(R.id.imgSolvedDone);
            imgRead = (ImageView) itemView.findViewById(R.id.imgRead);
            imgReadDone = (ImageView) itemView.findViewById(R.id.imgReadDone);
            imgSolvedDone = (ImageView) itemView.findViewById(R.id.imgSolvedDone);
            imgSolved = (ImageView) itemView.findViewById(R.id.imgSolved);
            imgRecord = (ImageView) itemView.findViewById(R.id.imgRecord);
            imgRecordDone = (ImageView) itemView.findViewById(R.id.imgRecordDone);
            imgCover = (ImageView) itemView.findViewById(R.id.imgCover);
            tvBookName = (TextView) itemView.findViewById(R.id.tvBookName);
            tvBookName.setTypeface(AppUtils.getAppFont(context, APPFONT.ARTEXT));
            layoutCardView = (CardView) itemView.findViewById(R.id.layoutCardView);
            layoutMain = (LinearLayout) itemView.findViewById(R.id.layoutMain);
            // Taps are taken on layoutMain, so every layout must contain it; onClick turns them
            // into onClickItem calls.
            layoutMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The binding position can be RecyclerView.NO_POSITION (-1) during a layout change;
            // the click is then dropped.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            onClickItem(getBindingAdapterPosition());
        }
    }


}
