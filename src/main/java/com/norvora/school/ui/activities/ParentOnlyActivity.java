/*
 * Shows a parents-only gate: two random counts from one to five appear as words, and the user must
 * tap the matching two digits on a keypad to pass. onCreate applies the locale through
 * getIntentData, inflates the layout, and then findViewById sets fonts, layout direction and
 * back-arrow rotation before calling generateCode. Each keypad tap in onClick appends a digit to
 * both the on-screen text and CODE, and checkCode compares once two digits are in. A match returns
 * RESULT_OK to the caller. A miss shakes the field, clears the entry and draws a new pair, while
 * back navigation goes to the accounts or login screen depending on the source extra.
 */
package com.norvora.school.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvora.school.R;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.PlaySound;

import java.util.Random;

import static com.norvora.school.utils.Constant.getVersion;
import static com.norvora.school.utils.Constant.isArabicLocal;
import static com.norvora.school.utils.Constant.isArabicLocalBeforeLogin;
import static com.norvora.school.utils.Constant.setLocal;
import static com.norvora.school.utils.Constant.setLocalBeforeLogin;

public class ParentOnlyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = ParentOnlyActivity.class.getName();
    /**
     * Arabic labels kept at the same indexes as Numbers, so index One or Two picks the matching
     * wording in either language.
     */
    private final String[] NumbersARAB = new String[]{"عصفور", "عصفورين",
            "ثلاثة عصافير", "أربعة عصافير", "خمسة عصافير"};
    private final String[] Numbers = new String[]{"One", "Two", "Three", "Four", "Five"};
    /**
     * Digit values at the same indexes, from which checkCode builds the expected answer; for
     * example, index 2 shows "Three" and expects the digit 3.
     */
    private final int[] NumbersINT = new int[]{1, 2, 3, 4, 5};
    /**
     * Tells where the gate was opened from, and onBackPressed checks it for "accounts". It is read
     * from the intent only when extras exist and otherwise stays empty.
     */
    public String source = "";
    private Random rnd1, rnd2;
    /**
     * Indexes 0 to 4 into the three parallel arrays, picked by generateCode and read by checkCode.
     */
    private int One, Two;
    /**
     * Digits tapped so far in the current attempt, reset to empty after every wrong two-digit
     * answer.
     */
    private String CODE = "";
    private TextView tvDigit, etNumber;
    private PlaySound playSound;
    private LinearLayout lyoutCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_parent_only);
        findViewById();
    }

    /**
     * Any extras mean the caller is past login, so the logged-in locale is applied and source is
     * read; no extras falls back to the pre-login locale. onResume calls this again, so locale
     * changes take effect on return. getStringExtra can yield null when extras exist without the
     * key, which onBackPressed guards against.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null){
            setLocal(this);
            source = getIntent().getStringExtra("source");
        }
        else {
            setLocalBeforeLogin(this);
        }
    }

    /**
     * Also creates the sound player, so this must run before onClick or onDestroy touch playSound.
     */
    private void findViewById() {
        playSound = new PlaySound(ParentOnlyActivity.this);
        playSound.loadClickSound();
        LinearLayout layoutMain = findViewById(R.id.layoutMain);
        // The same extras test as getIntentData decides which locale setting chooses RTL or LTR,
        // keeping the direction in line with the applied locale.
        if (getIntent().getExtras() != null){
            if (isArabicLocal(this)) {
                layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }else {
            if (isArabicLocalBeforeLogin(this)) {
                layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                layoutMain.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        tvDigit = findViewById(R.id.tvDigit);
        tvDigit.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        tvVersion.setText(getVersion(this));

        ((TextView) findViewById(R.id.tvOne)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvTwo)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvThree)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvFour)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvFive)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvSix)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvSeven)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvEight)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvNine)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));

        ((TextView) findViewById(R.id.tvParentsOnly)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TITLE));
        ((TextView) findViewById(R.id.tvPleaseEnter)).setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        etNumber = findViewById(R.id.etNumber);
        etNumber.setTypeface(AppUtils.getAppFontBeforeLogin(this, APPFONT.TEXT));
        lyoutCode = findViewById(R.id.lyoutCode);
        ImageView imgBack = findViewById(R.id.imgBack);
        // The back arrow keeps rotation 0 in Arabic and is turned 180 degrees otherwise, mirroring
        // it along with the layout direction.
        if (getIntent().getExtras() != null){
            if (isArabicLocal(this)) {
                imgBack.setRotation(0);
            } else {
                imgBack.setRotation(180);
            }
        }else {
            if (isArabicLocalBeforeLogin(this)) {
                imgBack.setRotation(0);
            } else {
                imgBack.setRotation(180);
            }
        }

        imgBack.setOnClickListener(this);

        // Runs last because it writes into tvDigit, which must already be found.
        generateCode();
    }

    /**
     * Two separate Random instances draw independent indexes, so the same count can appear twice;
     * for example, One = Two = 1 shows "Two, Two" and expects 22.
     */
    private void generateCode() {
        rnd1 = new Random();
        rnd2 = new Random();
        One = rnd1.nextInt(Numbers.length);
        Two = rnd2.nextInt(Numbers.length);
        Log.e(TAG, "generateCode: " + Numbers[One] + "-" + Numbers[Two]);
        if (getIntent().getExtras() != null){
            if (isArabicLocal(this)) {
                tvDigit.setText(NumbersARAB[One] + ", " + NumbersARAB[Two]);
            } else {
                tvDigit.setText(Numbers[One] + ", " + Numbers[Two]);
            }
        }else {
            if (isArabicLocalBeforeLogin(this)) {
                tvDigit.setText(NumbersARAB[One] + ", " + NumbersARAB[Two]);
            } else {
                tvDigit.setText(Numbers[One] + ", " + Numbers[Two]);
            }
        }

    }

    /**
     * Every tap plays the click sound first. Each digit button appends the same digit to the
     * visible field and to CODE, keeping the two equal, and then checkCode decides.
     */
    @Override
    public void onClick(View v) {
        playSound.playSound(0);
        switch (v.getId()) {
            case R.id.rlNum1:
                etNumber.setText(etNumber.getText().toString() + "1");
                CODE += "1";
                checkCode();
                break;
            case R.id.rlNum2:
                etNumber.setText(etNumber.getText().toString() + "2");
                CODE += "2";
                checkCode();
                break;
            case R.id.rlNum3:
                etNumber.setText(etNumber.getText().toString() + "3");
                CODE += "3";
                checkCode();
                break;
            case R.id.rlNum4:
                etNumber.setText(etNumber.getText().toString() + "4");
                CODE += "4";
                checkCode();
                break;
            case R.id.rlNum5:
                etNumber.setText(etNumber.getText().toString() + "5");
                CODE += "5";
                checkCode();
                break;
            case R.id.rlNum6:
                etNumber.setText(etNumber.getText().toString() + "6");
                CODE += "6";
                checkCode();
                break;
            case R.id.rlNum7:
                etNumber.setText(etNumber.getText().toString() + "7");
                CODE += "7";
                checkCode();
                break;
            case R.id.rlNum8:
                etNumber.setText(etNumber.getText().toString() + "8");
                CODE += "8";
                checkCode();
                break;
            case R.id.rlNum9:
                etNumber.setText(etNumber.getText().toString() + "9");
                CODE += "9";
                checkCode();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void checkCode() {
        // Example: One = 2 and Two = 0 give "31".
        String code = NumbersINT[One] + "" + NumbersINT[Two];
        // Nothing happens after the first digit. Every two-digit entry either finishes or resets,
        // so CODE never grows past two characters, and parseInt never sees an empty string.
        if (CODE.length() > 1)
            if (Integer.parseInt(CODE) == Integer.parseInt(code)) {
                // An empty Intent with RESULT_OK tells the starting activity that the gate was
                // passed.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                Animation animationShake =
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.premium_shake);
                lyoutCode.startAnimation(animationShake);
                etNumber.setText("");
                CODE = "";
                // generateCode then draws new indexes over all five values and updates the
                // displayed words.
                One = rnd1.nextInt(4);
                Two = rnd2.nextInt(4);
                generateCode();
            }
    }


    @Override
    protected void onDestroy() {
        // Frees the sound pool created in findViewById.
        playSound.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // The null check covers extras that are present without a source key, and the comparison
        // ignores case.
        if (source != null && source.equalsIgnoreCase("accounts")) {
            intent = new Intent(getActivity(), AccountsActivity.class);
        } else {
            intent = new Intent(getActivity(), LoginActivityNew.class);
        }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and removes
        // the activities above it, instead of stacking a new copy; finish then closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        getIntentData();
        super.onResume();
    }

    public Context getActivity() {
        return this;
    }
}
