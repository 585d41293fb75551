/*
 * Asks the user, over the audio playback screen, whether to exit, and offers three choices, each
 * of which calls one method on the host PlayBookStoryActivity and then dismisses the dialog.
 * onCreateDialog builds the content view and wires the buttons, and onCreateView then styles the
 * window of the dialog that onCreateDialog already produced. The activity reference comes from the
 * constructor on first show and from getActivity after the fragment is recreated.
 */
package com.norvora.school.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvora.school.R;
import com.norvora.school.ui.activities.PlayBookStoryActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;

public class LeaveAudioDialog extends DialogFragment {

    /**
     * Target of every button callback; set by the one-argument constructor, or reassigned in
     * onCreateDialog when state is being restored.
     */
    private PlayBookStoryActivity activity;
    /**
     * The framework uses this no-argument constructor when it recreates the fragment, which leaves
     * activity null until onCreateDialog fills it in.
     */
    public LeaveAudioDialog(){}

    public LeaveAudioDialog(PlayBookStoryActivity playBookStoryActivity) {
        this.activity = playBookStoryActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null bundle means the framework rebuilt the fragment through the empty
        // constructor, so the host activity is fetched here; the cast assumes a
        // PlayBookStoryActivity host.
        if (savedInstanceState != null){
            activity = (PlayBookStoryActivity) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because builder.setView attaches it to the alert dialog.
        View dialogView = inflater.inflate(R.layout.alert_leaveaudio_dailog, null);
        TextView title =dialogView.findViewById(R.id.tvTitle);
        TextView subTitle = dialogView.findViewById(R.id.tvMessage);
        title.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        subTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button continuebtn=dialogView.findViewById(R.id.continuebtn);
        // Clearing the state list animator stops the button from animating its elevation when
        // pressed.
        continuebtn.setStateListAnimator(null);
        continuebtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button leaveNReadBtn=dialogView.findViewById(R.id.leaveNReadBtn);
        leaveNReadBtn.setStateListAnimator(null);
        leaveNReadBtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button leaveNStopBtn=dialogView.findViewById(R.id.leaveNStopBtn);
        leaveNStopBtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        leaveNStopBtn.setStateListAnimator(null);


        title.setText(R.string.are_you_sure_you_want_to_exit);
        subTitle.setText(R.string.if_you_exit_you_will_lose_points);


        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.continueReading();
                getDialog().dismiss();
            }
        });


        leaveNReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.leaveNRead();
                getDialog().dismiss();
            }
        });


        leaveNStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.leaveNStop();
                getDialog().dismiss();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // getDialog already returns the dialog built by onCreateDialog here; tapping outside no
        // longer closes it, though the back key still can.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return v;
    }

}
