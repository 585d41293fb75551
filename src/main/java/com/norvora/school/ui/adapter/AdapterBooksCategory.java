/*
 * Lists book categories vertically, each row showing its localized label above a horizontal
 * RecyclerView of its books built with AdapterBooks. Paging uses an empty BookCategory appended as
 * a loading footer. addLoading adds it and sets isLoaderVisible, so getItemViewType reports
 * VIEW_TYPE_LOADING for the last position, and removeLoading takes it off again. A book tap goes
 * to onClickItem with the book's index in its category. It then opens the screen chosen by mode,
 * passing the book and the category's getRecomID value.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.BookCategory;
import com.norvora.school.network.model.Books;
import com.norvora.school.ui.activities.BookDetailsActivity;
import com.norvora.school.ui.activities.PlayBookStoryActivity;
import com.norvora.school.ui.activities.ReadBookStoryActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterBooksCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BookCategory> categoryList;
    private final Context context;
    private final String TAG = AdapterBooksCategory.class.getName();
    private boolean isLoaderVisible = false;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_LOADING = 0;
    private boolean showShadow = true;
    /**
     * Picks the screen opened on a book tap: "read", "listen", or anything else for the details
     * screen. It is read at click time, so changing it affects later taps.
     */
    public String mode = "";

    public AdapterBooksCategory(Context context, ArrayList<BookCategory> categoryList) {
        this.categoryList = categoryList;
        this.context = context;
    }

    public AdapterBooksCategory(Context context, ArrayList<BookCategory> categoryList, boolean showShadow) {
        this.categoryList = categoryList;
        this.showShadow = showShadow;
        this.context = context;
    }

    public AdapterBooksCategory(Context context, ArrayList<BookCategory> categoryList, boolean showShadow, String mode) {
        this.categoryList = categoryList;
        this.showShadow = showShadow;
        this.context = context;
        this.mode = mode;
    }

    public abstract void onClickItem(int position);

    /**
     * Appends to the current list rather than replacing it, then redraws everything.
     */
    public void setCategoryList(List<BookCategory> categoryList) {
        this.categoryList.addAll(categoryList);
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying, so the caller must call a notify method afterwards. The caller
     * must also call removeLoading first, as that removes whatever item is last.
     */
    public void addItems(List<BookCategory> postItems) {
        categoryList.addAll(postItems);
    }

    public void clear() {
        categoryList.clear();
        notifyDataSetChanged();
    }

    /**
     * Must be undone with removeLoading before more items are added. onBindViewHolder skips
     * loading rows, so the empty BookCategory is never bound.
     */
    public void addLoading() {
        isLoaderVisible = true;
        categoryList.add(new BookCategory());
        notifyItemInserted(categoryList.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;
        // On an empty list the position is -1 and getItem throws IndexOutOfBoundsException.
        int position = categoryList.size() - 1;
        BookCategory item = getItem(position);
        if (item != null) {
            categoryList.remove(position);
            notifyItemRemoved(position);
        }
    }

    BookCategory getItem(int position) {
        return categoryList.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the two view types from getItemViewType are handled; any other value would return a
        // null holder.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                holder = new ViewHolderRecyclerView(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_book_category_item, parent, false));
                break;

            case VIEW_TYPE_LOADING:
                holder = new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_NORMAL:
                ViewHolderRecyclerView viewHolder = (ViewHolderRecyclerView) holder;
                populateItemRows(viewHolder, position);
                break;
            case VIEW_TYPE_LOADING:
                break;
        }
    }

    private void populateItemRows(ViewHolderRecyclerView view, int position) {
        BookCategory bookCategory = categoryList.get(position);

        if (Constant.isArabicLocal(context)) {
            view.tvCateName.setText(bookCategory.getLabelar());
        } else {
            view.tvCateName.setText(bookCategory.getLabelen());
        }

        // A new layout manager and a new AdapterBooks are set on every bind, so a recycled row
        // starts at the beginning of its new category's books.
        view.rvBook.setLayoutManager(new LinearLayoutManager(view.rvBook.getContext(), RecyclerView.HORIZONTAL, false));

        ArrayList<Books> booklist = bookCategory.getBooklist();
        AdapterBooks adapterBooks = new AdapterBooks(context, booklist, showShadow) {
            @Override
            public void onClickItem(int position) {
                AdapterBooksCategory.this.onClickItem(position);
                Books books = booklist.get(position);
                switch (mode) {
                    case "read":
                        // putExtra with a Books needs Books to be Parcelable or Serializable.
                        // Every branch sends the same two extras, key_book and RECOM_ID.
                        context.startActivity(new Intent(context, ReadBookStoryActivity.class).putExtra("key_book", books)
                                .putExtra(AdapterBooksCategory.RECOM_ID, bookCategory.getRecomID()));
                        break;

                    case "listen":
                        context.startActivity(new Intent(context, PlayBookStoryActivity.class).putExtra("key_book", books)
                                .putExtra(AdapterBooksCategory.RECOM_ID, bookCategory.getRecomID())
                        );
                        break;

                    default:
                        context.startActivity(
                                new Intent(context, BookDetailsActivity.class).putExtra("key_book", books).putExtra(AdapterBooksCategory.RECOM_ID, bookCategory.getRecomID())
                        );

                }
            }
        };
        view.rvBook.setAdapter(adapterBooks);
    }

    public static final String RECOM_ID = "recom_id";

    @Override
    public int getItemViewType(int position) {
        // Example: with the footer added to a list of 5, position 4 is the loading row and
        // positions 0 to 3 are normal.
        return (isLoaderVisible && (position == categoryList.size() - 1)) ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return (categoryList == null ? 0 : categoryList.size());
    }

    public class ViewHolderRecyclerView extends RecyclerView.ViewHolder {

        private final TextView tvCateName;
        private final RecyclerView rvBook;

        public ViewHolderRecyclerView(View itemView) {
            super(itemView);
            tvCateName = (TextView) itemView.findViewById(R.id.tvCateName);
            tvCateName.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
            rvBook = (RecyclerView) itemView.findViewById(R.id.rvBook);
        }
    }

    /**
     * Holds the item_loading view; nothing is bound to it.
     */
    public class ProgressHolder extends BaseViewHolder {
        ProgressHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void clear() {

        }
    }
}
