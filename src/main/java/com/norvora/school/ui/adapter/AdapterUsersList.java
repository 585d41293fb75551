/*
 * Lists user accounts with a profile picture, a first name and a plan badge, and lets one row at a
 * time show a remove button. The row that shows it is tracked by selecteUserId. A long press on
 * the picture toggles it and rebinds every row, and binding shows tvRemove only where the row's
 * user id matches. Short taps on the picture or on the remove button are reported by position
 * through onClickItem and onClickRemoveUser. The adapter itself never removes anything from
 * userList.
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
import com.norvora.school.network.model.User;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

public abstract class AdapterUsersList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = AdapterUsersList.class.getName();
    private Context context;
    /**
     * Empty means no row shows the remove button; otherwise it holds a single user id, compared
     * ignoring case.
     */
    private String selecteUserId = "";
    private List<User> userList;

    public AdapterUsersList(Context context, List<User> userList) {
        this.userList = userList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_list_user_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder mainHolder = (ViewHolder) holder;
        populateItemRows(mainHolder, position);
    }

    private void populateItemRows(ViewHolder holder, int position) {
        User item = userList.get(position);

        // The Arabic first name is preferred, then the English one, then the plain firstname. Each
        // candidate is formatted with %s and passed through Constant.checkString before being
        // compared with the empty string. For example, an empty Arabic value and a non-empty
        // English value show the English name.
        if (Constant.checkString(String.format("%s", item.getFirstnamear())).equalsIgnoreCase("")) {

            if (Constant.checkString(String.format("%s", item.getFirstnameen())).equalsIgnoreCase("")) {
                holder.tvName.setText(String.format("%s", Constant.checkString(item.getFirstname())));
            } else {
                holder.tvName.setText(String.format("%s", Constant.checkString(item.getFirstnameen())));
            }
        } else {
            holder.tvName.setText(String.format("%s", Constant.checkString(item.getFirstnamear())));
        }
        // A free flag of "1" decides first. Otherwise adEnabled "true", in any case, picks ad
        // powered and any other value picks paid. Both tests call equalsIgnoreCase on the model's
        // value, so that value must be non-null.
        if (item.getFree().equalsIgnoreCase("1")) {
            holder.tvFree.setText(R.string.Free);
            holder.tvFree.setBackgroundResource(R.drawable.shape_free);
        } else {
            if (item.getAdEnabled().equalsIgnoreCase("true")) {
                holder.tvFree.setText(R.string.ad_powered);
                holder.tvFree.setBackgroundResource(R.drawable.shape_adpowered);
            } else {
                holder.tvFree.setText(R.string.paid);
                holder.tvFree.setBackgroundResource(R.drawable.shape_paid);
            }
        }
        // When the profile value passes the base64 check, it is loaded as a File path with both
        // caches off, so each bind reads the file again rather than a copy cached under the same
        // path. Otherwise the photo value is loaded with Glide's default caching.
        if (Constant.isValidBase64String(item.getBase64Profile())){
            Glide.with(context)
                    .load(new File(item.getBase64Profile()))
                    .placeholder(R.drawable.ic_user_def)
                    .error(R.drawable.ic_user_def)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.imgProfile);
        }else{
            Glide.with(context)
                    .load(item.getPhoto())
                    .placeholder(R.drawable.ic_user_def)
                    .error(R.drawable.ic_user_def)
                    .into(holder.imgProfile);
        }
        // Visibility is set in both branches, because a recycled holder otherwise keeps the remove
        // button of the row it showed before.
        if (selecteUserId.equalsIgnoreCase(item.getUserid())) {
            holder.tvRemove.setVisibility(View.VISIBLE);
        } else {
            holder.tvRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener,View.OnClickListener {

        private CircleImageView imgProfile;
        private TextView tvName, tvFree, tvRemove;
        private Boolean isLong = false;

        public ViewHolder(View view) {
            super(view);

            imgProfile = view.findViewById(R.id.imgProfile);
            tvFree = view.findViewById(R.id.tvFree);
            tvFree.setTypeface(AppUtils.getAppFontBeforeLogin(context, APPFONT.TEXT));
            tvRemove = view.findViewById(R.id.tvRemove);
            tvName = view.findViewById(R.id.tvName);
            tvName.setTypeface(AppUtils.getAppFontBeforeLogin(context, APPFONT.TEXT));


            // Long presses and taps on the picture, and taps on the remove button, all reach this
            // holder; onClick tells them apart by view id.
            imgProfile.setOnLongClickListener(this);
            imgProfile.setOnClickListener(this);
            tvRemove.setOnClickListener(this);
        }

        // Toggles the remove button for the long-pressed user
        @Override
        public boolean onLongClick(View v) {
            // For a row that is being moved, the press is left unconsumed and nothing is toggled.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return false;
            User item = userList.get(getAdapterPosition());
            // This row's button is changed directly; the rows are then rebound so that another row
            // showing remove hides it.
            if (item.getUserid().equalsIgnoreCase(selecteUserId)) {
                tvRemove.setVisibility(View.GONE);
                selecteUserId = "";
            } else {
                tvRemove.setVisibility(View.VISIBLE);
                selecteUserId = userList.get(getAdapterPosition()).getUserid();
            }
            notifyDataSetChanged();
            // Returning true consumes the press, so the picture's onClick does not also fire on
            // release.
            return true;
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imgProfile) {
                // A click while the list is changing (NO_POSITION) is dropped.
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                onClickItem(getBindingAdapterPosition());
            } else if (id == R.id.tvRemove) {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // Only the position is reported; userList and selecteUserId are left as they are,
                // so after a removal the caller must update the list and notify the adapter.
                onClickRemoveUser(getBindingAdapterPosition());
            }
        }
    }

    public abstract void onClickItem(int position);

    public abstract void onClickRemoveUser(int position);
}
