/*
 * Menu screen for one book's vocabulary practice. onCreate takes the book id from KEY_BOOK_ID,
 * setup applies the app fonts and the reading direction, and onClick turns a tapped row into a
 * mode name and opens VocabularyExercisesWebActivity with the book id and that mode. A click-sound
 * pool is loaded at setup, used on every tap and released in onDestroy.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;

/**
 * Menu of the vocabulary exercise modes for one book (KEY_BOOK_ID). Each mode opens
 * VocabularyExercisesWebActivity with the book id and the mode name.
 */
public class VocabularyExercisesActivity extends AppCompatActivity {

    public static final String KEY_BOOK_ID = "key_book_id";
    String TAG = VocabularyExercisesActivity.class.getName();
    /**
     * Null when the Intent carried no KEY_BOOK_ID; it is then passed on as null.
     */
    private String bookID;
    private PlaySound playSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the menu is inflated in the saved language.
        Constant.setLocal(this);
        setContentView(R.layout.activity_vocabulary_exercises);
        if (getIntent().getExtras() != null) {
            bookID = getIntent().getExtras().getString(KEY_BOOK_ID);
        } else
            finish();
        findViewById();
    }

    private void findViewById() {
        playSound = new PlaySound(getActivity());
        playSound.loadClickSound();
        RelativeLayout layoutMain = findViewById(R.id.layoutMain);
        // Arabic mirrors the menu right to left; any other language keeps it left to right.
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.txtBack)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvFlashcards)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvLearn)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvPlay)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvSpell)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView) findViewById(R.id.tvTest)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
    }

    /**
     * Every tap plays click sound 0; each mode row names the mode that the web screen builds its
     * page from.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        // Stays null for a view with no case below, so such a tap only plays the sound.
        String mode = null;
        switch (view.getId()) {
            case R.id.txtBack:
                onBackPressed();
                // Returns at once so Back does not also start the web screen.
                return;
            case R.id.layoutFlashcards:
                mode = "flashcards";
                break;
            case R.id.layoutLearn:
                mode = "learn";
                break;
            case R.id.layoutPlay:
                mode = "play";
                break;
            case R.id.layoutSpell:
                mode = "spell";
                break;
            case R.id.layoutTest:
                mode = "test";
                break;
        }
        if (mode != null) {
            // The mode goes under the literal "key_mode", the same string as
            // VideoPlayerActivity.KEY_MODE; a tap on the Play row, for example, sends the book id
            // with mode "play".
            startActivity(new Intent(getActivity(), VocabularyExercisesWebActivity.class)
                    .putExtra(KEY_BOOK_ID, bookID)
                    .putExtra("key_mode", mode));
        }
    }

    @Override
    protected void onDestroy() {
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-applied on each return so a language changed on another screen takes effect here.
        Constant.setLocal(this);
        super.onResume();
    }

    public Context getActivity() {
        return VocabularyExercisesActivity.this;
    }
}
