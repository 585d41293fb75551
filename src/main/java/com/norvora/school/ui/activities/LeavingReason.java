package com.norvora.school.ui.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvora.school.ui.fragment.UserLevelDialog;
import com.norvora.school.utils.Constant;

/**
 * Host of UserLevelDialog: shows it at once, answers RESULT_OK once a level is submitted, and
 * closes when the dialog goes away.
 */
public class LeavingReason extends AppCompatActivity {
    private final String TAG = LeavingReason.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.setLocal(this);
        // After a recreation the fragment manager restores the dialog, which then lacks its
        // listener, so the listener is set on whichever instance is shown.
        UserLevelDialog dialog = (UserLevelDialog) getSupportFragmentManager().findFragmentByTag(TAG);
        if (dialog == null) {
            dialog = new UserLevelDialog(this);
            dialog.show(getSupportFragmentManager(), TAG);
        }
        // Only the result is set here. The activity closes later, when the dialog is destroyed.
        dialog.levelSubmittedListener = () -> setResult(RESULT_OK);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Every fragment destroyed in this manager ends the activity, not only the dialog.
                // A rotation also destroys and restores the dialog, so finishing is skipped while
                // configurations change; otherwise the host would close on each rotation.
                if (!isChangingConfigurations())
                    finish();
            }
        }, false);
    }

    @Override
    protected void onResume() {
        Constant.setLocal(this);
        super.onResume();
    }
}
