/*
 * Shows one row per favorite category, each with a localized heading and its own horizontal list
 * of that category's favorites. The heading comes from the category's title code. Each bind builds
 * a fresh layout manager and AdapterFavorite for the row's inner RecyclerView, so item taps are
 * handled by that inner adapter rather than here.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.FavoriteCategory;
import com.norvora.school.network.model.InterestResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterFavoriteCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = AdapterFavoriteCategory.class.getName();
    private Context context;
    private List<FavoriteCategory> categoryList;

    /**
     * Replaces the backing list without notifying RecyclerView. The caller must call a notify
     * method for the change to show.
     */
    public void setCategoryList(List<FavoriteCategory> categoryList) {
        this.categoryList = categoryList;
    }

    public AdapterFavoriteCategory(Context context, ArrayList<FavoriteCategory> categoryList) {
        this.categoryList = categoryList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        populateItemRows((ViewHolder) holder, position);
    }

    private void populateItemRows(ViewHolder viewHolder, final int position) {
        String name;
        FavoriteCategory item = categoryList.get(position);
        // The title codes lesson, game and story map to their own headings, and any other code
        // gets the generic favorites heading. Matching here is case-sensitive, unlike
        // AdapterFavorite's type checks. A null title throws NullPointerException in the string
        // switch.
        switch (item.getTitle()) {
            case "lesson":
                name = context.getString(R.string.my_favorite_lessons);
                break;
            case "game":
                name = context.getString(R.string.my_favorite_games);
                break;
            case "story":
                name = context.getString(R.string.my_favorite_books);
                break;
            default:
                name = context.getString(R.string.my_favorites);
                break;
        }
        viewHolder.tvCateName.setText(name);

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.rvBook.setLayoutManager(manager);

        // A new inner adapter is made on every bind, so a recycled row never keeps the previous
        // category's items. Its onClickItem is empty because AdapterFavorite opens detail screens
        // itself.
        AdapterFavorite adapterFavorite = new AdapterFavorite(context, item.getFavoriteArrayList()) {
            @Override
            public void onClickItem(int position, ArrayList<InterestResponse> arrayList) {

            }
        };
        viewHolder.rvBook.setAdapter(adapterFavorite);
        // Disabling nested scrolling keeps the inner horizontal list out of the outer list's
        // scroll handling.
        viewHolder.rvBook.setNestedScrollingEnabled(false);

    }


    @Override
    public int getItemCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCateName;
        private RecyclerView rvBook;

        public ViewHolder(View itemView) {
            super(itemView);

            tvCateName = itemView.findViewById(R.id.tvCateName);
            tvCateName.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

            rvBook = itemView.findViewById(R.id.rvBook);

        }
    }

    public abstract void onClickItem(int position);
}
