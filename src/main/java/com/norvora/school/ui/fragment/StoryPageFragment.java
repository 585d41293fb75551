/*
 * Shows one story page image in a fragment built by newInstance, which stores the Page in the
 * arguments bundle so the framework can restore it. onCreate reads the Page back, and onCreateView
 * loads the matching image from app storage. Tapping the image asks a ReadBookStoryActivity host
 * to run its showHideAnimation.
 */
package com.norvora.school.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norvora.school.R;
import com.norvora.school.network.model.Page;
import com.norvora.school.ui.activities.ReadBookStoryActivity;
import com.bumptech.glide.Glide;

import java.io.File;

public class StoryPageFragment extends Fragment {

    private Page page;
    private Context context;

    public static StoryPageFragment newInstance(Page storyPage) {
        StoryPageFragment f = new StoryPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("page", storyPage);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty Page when no arguments were set.
        page = getArguments() != null ? (Page) getArguments().getSerializable("page") : new Page();
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.story_page_fragment, container, false);
        ImageView pageImg = rootView.findViewById(R.id.page_image);

        // Every ".jpg" in the stored path becomes ".webp" and the path is resolved under the app's
        // files directory; for example "p1.jpg" loads filesDir + "/p1.webp".
        Glide.with(context).load(new File(requireActivity().getFilesDir().getPath() + "/" + page
                .getPageImageURI().replace(".jpg",".webp"))).into(pageImg);

        pageImg.setOnClickListener(view -> {
            // Hosts of any other type ignore the tap.
            if (context instanceof ReadBookStoryActivity) {
                ((ReadBookStoryActivity) context).showHideAnimation();
            }
        });

        return rootView;
    }

}
