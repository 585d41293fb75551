/*
 * Shows one achievement as a page. newInstance stores the AchievementsResponse in the argument
 * Bundle, and onCreate reads it back and keeps the host activity as context. onCreateView then
 * inflates the page, applies the title and subtitle fonts, mirrors the layout for an Arabic
 * locale, and fills in the title and description. onCreate must run before onCreateView, because
 * the view code reads both fields that onCreate sets.
 */
package com.norvora.school.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;

public class AchievementPageFragment extends Fragment {

    private AchievementsResponse achievements;
    private Context context;
    ImageView imgView;
    private RelativeLayout pageLayout;
    
    public static AchievementPageFragment newInstance(AchievementsResponse achievements) {

        AchievementPageFragment achievementPageFragment = new AchievementPageFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreate; the model travels as a Serializable so the
        // fragment can rebuild it from its arguments.
        bundle.putSerializable("achievements", achievements);
        achievementPageFragment.setArguments(bundle);

        return achievementPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments an empty response is used, so onCreateView always has an object to
        // read text from.
        achievements = getArguments() != null ? (AchievementsResponse) getArguments().getSerializable("achievements") : new AchievementsResponse();
        // Kept for the font lookups and the locale check in onCreateView.
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.achievement_page_fragment, container, false);

        pageLayout = rootView.findViewById(R.id.pageLayout);
        imgView = rootView.findViewById(R.id.imgView);

        TextView tvTitle = rootView.findViewById(R.id.txtTitle);
        tvTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        TextView tvDescription = rootView.findViewById(R.id.txtDescription);
        tvDescription.setTypeface(AppUtils.getAppFont(context, APPFONT.SUBTITLE));


        // Mirroring the whole page layout flips it for right-to-left reading; this also mirrors
        // the children, so the text views are flipped back to stay readable.
        if (Constant.isArabicLocal(context)) {
            pageLayout.setRotationY(180);
            tvTitle.setRotationY(180);
            tvDescription.setRotationY(180);
        }

        tvDescription.setText(achievements.getDesc());
        tvTitle.setText(achievements.getTitle());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
