/*
 * Shows search categories as a list of labels, one of which can be outlined as selected, and
 * passes taps to the subclass. Each row is bound from searchCategoryList at its position. The
 * label is Arabic or English, chosen on each bind from the context locale. The border drawable is
 * chosen by comparing the category key with selectedId, ignoring case. A tap on the border layout
 * reports only the adapter position through onClickItem; the subclass then calls
 * notifyDataSetChanged(String) so every row is redrawn against the new id.
 */
package com.norvora.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvora.school.R;
import com.norvora.school.network.model.SearchCategory;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;

import java.util.ArrayList;

public abstract class AdapterSearchCatItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = AdapterSearchCatItem.class.getName();
    private Context context;
    private ArrayList<SearchCategory> searchCategoryList;
    private String selectedId;


    public AdapterSearchCatItem(Context context, ArrayList<SearchCategory> searchCategoryList, String selectedId) {
        this.searchCategoryList = searchCategoryList;
        this.context = context;
        this.selectedId = selectedId;
    }

    /**
     * Only the list reference is replaced here and nothing is redrawn; rows change after a later
     * notify call such as notifyDataSetChanged(String).
     */
    public void setSearchCategoryList(ArrayList<SearchCategory> searchCategoryList,String selectedId) {
        this.searchCategoryList = searchCategoryList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_search_category_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mainHolder = (ViewHolder) holder;
        populateItemRows(mainHolder, position);
    }

    private void populateItemRows(ViewHolder holder, int position) {
        SearchCategory item = searchCategoryList.get(position);
        if (Constant.isArabicLocal(context)) {
            holder.tvName.setText(item.getLabelar());
        } else {
            holder.tvName.setText(item.getLabelen());
        }
        // A row is outlined when its key equals selectedId ignoring case, so a null or unmatched
        // selectedId leaves every row with the plain shape.
        if (item.getKey().equalsIgnoreCase(selectedId)){
            holder.layoutBorder.setBackgroundResource(R.drawable.shape_search_category_selected);
        }else {
            holder.layoutBorder.setBackgroundResource(R.drawable.shape_search_category);
        }
    }

    @Override
    public int getItemCount() {
        return searchCategoryList == null ? 0 : searchCategoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName;
        private LinearLayout layoutBorder;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvName.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
            layoutBorder = view.findViewById(R.id.layoutBorder);
            layoutBorder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is changing,
            // and it is passed on as is, so onClickItem must accept -1.
            onClickItem(getAdapterPosition());
        }
    }

    public abstract void onClickItem(int position);
    /**
     * The new id is stored before the full refresh so that every rebound row compares its key
     * against it.
     */
    public void notifyDataSetChanged(String selectedId) {
        this.selectedId=selectedId;
        notifyDataSetChanged();
    }
}
