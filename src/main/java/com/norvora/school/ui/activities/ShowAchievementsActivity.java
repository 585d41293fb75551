/*
 * Shows a list of achievements, passed in as an intent extra, as swipeable fragment pages in a
 * ViewPager with a page indicator. getIntentData must run before findViewById, which finishes the
 * screen when the list is missing or empty. The pager starts on the last item. Each page selection
 * plays a "tada" sound and shows the matching badge image with a bounce animation. One MediaPlayer
 * at a time is kept in mp and released in onDestroy.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.ui.fragment.AchievementPageFragment;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.slidemenu.CustomViewPager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ShowAchievementsActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = ShowAchievementsActivity.class.getName();
    private ArrayList<AchievementsResponse> responseArrayList = new ArrayList<>();
    /**
     * Index of the page currently shown; the page change listener updates it.
     */
    private int position = 0;
    private ImageView imgView;
    /**
     * Intent extra key. Its value is read as a Serializable ArrayList of AchievementsResponse.
     */
    public static final String KEY_ACHIEVEMENT_LIST = "key_achievement_list";
    private PlaySound playSound;
    private MediaPlayer mp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_show_achievements_list);
        getIntentData();
        findViewById();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            responseArrayList = (ArrayList<AchievementsResponse>)
                    getIntent().getSerializableExtra(KEY_ACHIEVEMENT_LIST);
        } else {
            // onCreate still goes on to findViewById after this. There the list is still the empty
            // initial list, so it finishes again and returns before any view is touched.
            finish();
        }
    }


    private void findViewById() {
        // The sound helper is created before the early return below, so onDestroy can always
        // release it.
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        if (responseArrayList == null || responseArrayList.isEmpty()) {
            finish();
            return;
        }
        imgView = findViewById(R.id.imgView);
        CustomViewPager viewPager = findViewById(R.id.viewPager);
        playSound();
        ViewPagerIndicator viewPagerIndicator = findViewById(R.id.viewPagerIndicator);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPagerIndicator.setupWithViewPager(viewPager);
        viewPagerIndicator.addOnPageChangeListener(mOnPageChangeListener);
        // Called once the adapter is set, so the pager starts on the last item, and the listener
        // moves position there for the details shown below.
        viewPager.setCurrentItem(responseArrayList.size() - 1);
        RelativeLayout rlMain = findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this)) {
            // Rotating the pager by 180 degrees mirrors it for Arabic, so swiping runs
            // right-to-left.
            viewPager.setRotationY(180);
            rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            rlMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The list has an item here: a missing or empty one finished the screen above.
        setAchievementsDetails(position);

    }

    @Override
    public void onClick(View view) {
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Stops, resets and releases any previous player before creating a new one, so a later sound
     * replaces an earlier one instead of overlapping it.
     */
    private void playSound() {
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
        mp = MediaPlayer.create(getActivity(), R.raw.tada);
        mp.start();
    }

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int selectedPosition) {
            position = selectedPosition;
            // Clearing the image first means the previous badge does not stay on screen when no
            // drawable matches the new page.
            imgView.setImageResource(0);
            setAchievementsDetails(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void setAchievementsDetails(int position) {
        playSound();
        AchievementsResponse achievementsResponse = responseArrayList.get(position);
        try {
            // The drawable name is "badge_" plus the icon value; for example, icon "star" looks up
            // badge_star. getIdentifier returns 0 when no such drawable exists, and then no image
            // is set and no animation runs.
            String imgName = "badge_" + achievementsResponse.getIcon();
            int imageID = getResources().getIdentifier(imgName, "drawable", getPackageName());
            if (imageID != 0) {
                imgView.setImageResource(imageID);
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(imgView);
            }
        } catch (Exception e) {
            Log.e(TAG, "onPageSelected: " + e);
        }
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            // With this behaviour, only the fragment of the visible page reaches the resumed
            // state.
            super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public Fragment getItem(int position) {

            try {
                return AchievementPageFragment.newInstance(responseArrayList.get(position));
            } catch (Exception e) {
                Log.e(TAG, "StoryPagerAdapter=> getItem: " + e);
                FirebaseCrashlytics.getInstance()
                        .log(TAG + " StoryPagerAdapter => getItem => Exception =>" + e.getLocalizedMessage());
                return null;
            }

        }


        /**
         * Returns 0 when the list is null.
         */
        public int getCount() {

            int size = 0;
            try {
                if (responseArrayList != null) {
                    size = responseArrayList.size();
                }
            } catch (Exception e) {
            }
            return size;

        }

        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

            try {
                super.restoreState(parcelable, classLoader);
            } catch (Exception e2) {
                Log.e("TAG", "Error Restore State of Fragment : " + e2.getMessage(), e2);
            }
        }

        /**
         * Returning null means the adapter saves no page state, so restoreState has nothing of its
         * own to restore.
         */
        public Parcelable saveState() {
            return null;
        }

    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the click sound pool and any active MediaPlayer before the activity is
        // destroyed.
        playSound.releaseSoundPool();
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
        }
        super.onDestroy();
    }

    public Context getActivity() {
        return this;
    }
}
