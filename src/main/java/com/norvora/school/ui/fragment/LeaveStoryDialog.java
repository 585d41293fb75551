/*
 * Asks the user, over the story reading screen, whether to leave, with three buttons: one simply
 * closes the dialog, one calls bookmarkNLeave and one calls leave on the host
 * ReadBookStoryActivity, each dismissing afterwards. onCreateDialog builds and wires the view, and
 * onCreateView styles the window of the dialog built there.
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
import com.norvora.school.ui.activities.ReadBookStoryActivity;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;

public class LeaveStoryDialog extends DialogFragment {

    /**
     * Receives the bookmark and leave callbacks; null after recreation through the empty
     * constructor until onCreateDialog reassigns it.
     */
    private ReadBookStoryActivity activity;
    public LeaveStoryDialog(){}

    public LeaveStoryDialog(ReadBookStoryActivity readBookStoryActivity) {
        this.activity = readBookStoryActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the framework has called the empty constructor, so the host is taken
        // from getActivity; the cast requires a ReadBookStoryActivity host.
        if (savedInstanceState != null){
            activity = (ReadBookStoryActivity) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_leavestory_dailog, null);
        TextView title =dialogView.findViewById(R.id.tvTitle);
        TextView subTitle = dialogView.findViewById(R.id.tvMessage);
        title.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        subTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button continuebtn=dialogView.findViewById(R.id.continuebtn);
        continuebtn.setStateListAnimator(null);
        continuebtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button bookmarkbtn=dialogView.findViewById(R.id.bookmarkbtn);
        bookmarkbtn.setStateListAnimator(null);
        bookmarkbtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button leavebtn=dialogView.findViewById(R.id.leavebtn);
        leavebtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        leavebtn.setStateListAnimator(null);


        title.setText(R.string.are_you_sure_you_want_to_exit);
        subTitle.setText(R.string.if_you_exit_you_will_lose_points);



        // Continue only closes the dialog; unlike the other two buttons it makes no call on the
        // activity.
        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        bookmarkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity call runs before the dismiss, so the activity acts while the dialog
                // is still showing.
                activity.bookmarkNLeave();
                getDialog().dismiss();
            }
        });


        leavebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.leave();
                getDialog().dismiss();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Outside taps do not close the dialog, so the user has to choose a button or press back.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);

        // Width fills the window; height fits the text and the three buttons.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return v;
    }

}
