/*
 * Exercise menu for one book, which resolves the book id from the intent and opens the exercise
 * screen the user picks. The id comes from a serialized book, and is then overridden by a
 * notification's exercise story id or a plain id extra. In those last two cases the vocabulary
 * exercises open straight away. Every menu option passes the same id on, and the back label is
 * rotated to match the layout direction.
 */
package com.norvora.school.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.network.model.Books;
import com.norvora.school.network.model.Notify;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;
import com.norvora.school.utils.PlaySound;
import com.norvora.school.utils.SharedPrefer;

public class BookExercisesActivity extends AppCompatActivity {


    public static final String KEY_BOOK_ID = "key_book_id";
    public static final String KEY_BOOK = "key_book";
    String TAG =BookExercisesActivity.class.getName();
    /**
     * Whichever source is read last in getIntentData sets this value. It stays null if no source
     * supplies an id.
     */
    private String bookID;
    private SharedPrefer sharedPrefer;
    private PlaySound playSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        setContentView(R.layout.activity_book_exercises);
        getIntentData();
        findViewById();
    }

    /**
     * Intents with no extras, and any exception while reading them, finish the screen.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            try {
                Books books = (Books) getIntent().getExtras().getSerializable(KEY_BOOK);
                if(books!=null)
                    bookID = books.getId();
                // A notification takes priority over a plain id extra and skips the menu by
                // opening the vocabulary exercises at once.
                Notify notify = (Notify) getIntent().getExtras().getSerializable("key_notify");
                if(notify!=null){
                    bookID = notify.getObject().getExercise().getStoryid();
                    startActivity(new Intent(getActivity(), VocabularyExercisesActivity.class)
                            .putExtra(KEY_BOOK_ID, bookID));
                }else if(getIntent().getExtras().getString(KEY_BOOK_ID)!=null){
                    bookID = getIntent().getExtras().getString(KEY_BOOK_ID);
                    startActivity(new Intent(getActivity(), VocabularyExercisesActivity.class)
                            .putExtra(KEY_BOOK_ID, bookID));
                }

            } catch (Exception ex) {
                Log.e(TAG, "getIntentData: "+ex );
                finish();
            }
        } else
            finish();
    }

    private void findViewById() {
        sharedPrefer = new SharedPrefer(this);
        playSound=new PlaySound(getActivity());
        playSound.loadClickSound();
        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        if (Constant.isArabicLocal(this))
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        else
            layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        ((TextView)findViewById(R.id.tvTitle)).setTypeface(AppUtils.getAppFont(this, APPFONT.TITLE));
        ((TextView)findViewById(R.id.tvInterActive)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView)findViewById(R.id.tvVocabulary)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        ((TextView)findViewById(R.id.tvPrintWorkSheet)).setTypeface(AppUtils.getAppFont(this, APPFONT.TEXT));
        // The back label is rotated 180 degrees in left-to-right layouts and left unrotated in
        // Arabic, so it points toward the start edge in both.
        TextView txtBack = ((TextView) findViewById(R.id.txtBack));
        if (Constant.isArabicLocal(this))
            txtBack.setRotation(0);
        else
            txtBack.setRotation(180);
    }

    /**
     * Plays the click sound first, then routes each tile to its screen with the resolved book id.
     */
    public void onClick(View view) {
        playSound.playSound(0);
        switch (view.getId()) {
            case R.id.txtBack:
                onBackPressed();
                break;
            case R.id.layoutInterActive:
                // The interactive exercise runs in the web screen, with the extra "interactive" as
                // its mode.
                startActivity(new Intent(getActivity(), VocabularyExercisesWebActivity.class)
                        .putExtra(KEY_BOOK_ID, bookID)
                        .putExtra("key_mode","interactive"));
                break;
            case R.id.layoutPrintable:
                startActivity(new Intent(getActivity(), PrintWorksheetActivity.class)
                        .putExtra(KEY_BOOK_ID, bookID));
                break;
            case R.id.layoutVocabulary:
                startActivity(new Intent(getActivity(), VocabularyExercisesActivity.class)
                        .putExtra(KEY_BOOK_ID, bookID));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The click sound pool is released here because it was loaded in findViewById.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }

    public Context getActivity() {
        return BookExercisesActivity.this;
    }
}
