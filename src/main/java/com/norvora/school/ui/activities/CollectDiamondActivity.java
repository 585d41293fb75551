/*
 * Shows a list of achievements passed in the intent by displaying the badge for the current
 * position with a bounce animation and a celebration sound. findViewById finishes the screen when
 * the list is missing or empty. Otherwise it sets the layout direction and shows the badge at
 * position 0. The page listener holds the code that shows another position's badge. The sound
 * player is replaced on each badge shown and released in onDestroy.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.norvora.school.R;
import com.norvora.school.network.model.AchievementsResponse;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.slidemenu.CustomViewPager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

public class CollectDiamondActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String KEY_ACHIEVEMENT_LIST = "key_achievement_list";
    private final String TAG = CollectDiamondActivity.class.getName();
    private PlaySound playSound;
    private MediaPlayer mp;
    private ArrayList<AchievementsResponse> responseArrayList = new ArrayList<>();
    private ImageView imgView;

    /**
     * Index into responseArrayList of the badge on screen, starting at 0.
     */
    private int position = 0;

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
            // When extras exist but the list does not, this is null, and findViewById finishes the
            // screen.
            responseArrayList = (ArrayList<AchievementsResponse>) getIntent().getSerializableExtra(KEY_ACHIEVEMENT_LIST);
        } else
            finish();
    }


    private void findViewById() {
        playSound = new PlaySound(this);
        playSound.loadClickSound();
        // Returning after finish keeps the code below from reading an empty list.
        if (responseArrayList == null || responseArrayList.isEmpty()) {
            finish();
            return;
        }
        imgView = ((ImageView) findViewById(R.id.imgView));
        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewPager);


        playSound();
        RelativeLayout relativeLayoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this)) {
            // In Arabic the pager is mirrored around its vertical axis as well as the layout being
            // set to right-to-left.
            viewPager.setRotationY(180);
            relativeLayoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            relativeLayoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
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
     * Any previous player is stopped and released before a new one is created, so only one
     * celebration sound plays at a time.
     */
    private void playSound() {
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
        mp = MediaPlayer.create(this, R.raw.tada);
        mp.start();
    }

    private void setAchievementsDetails(int position) {
        playSound();
        // The list is read before the try block; findViewById has already finished the screen
        // for an empty or missing list.
        AchievementsResponse achievementsResponse = responseArrayList.get(position);
        try {
            // The drawable name is built as badge_ followed by the icon value, so an icon "star"
            // looks up badge_star. A result of 0 means no such drawable exists, and in that case
            // the image is left as it was.
            int resourceId = getResources().getIdentifier("badge_" + achievementsResponse.getIcon(), "drawable", getPackageName());
            if (resourceId != 0){
                imgView.setImageResource(resourceId);
                // The bounce plays only when a badge image was actually set.
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(imgView);
            }

        } catch (Exception e) {
            Log.e(TAG, "onPageSelected: " + e);
        }
    }

    /**
     * Clears the old badge before showing the badge for the selected page, so a page whose badge
     * cannot be found shows no image rather than the previous one.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            CollectDiamondActivity.this.position = position;
            imgView.setImageResource(0);
            setAchievementsDetails(CollectDiamondActivity.this.position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Both the click sound pool and the celebration player are freed when the screen is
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
        return CollectDiamondActivity.this;
    }
}
