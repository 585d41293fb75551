/*
 * Lets the user pick a playback speed from seven fixed buttons and reports the choice through
 * OnSpeedChangedListener. Each button passes its own value, from 0.5 up to 2.0 in steps of 0.25,
 * to speedChangedListener and then dismisses the dialog. onCreateDialog builds and wires the view,
 * and onCreateView then styles the window of that dialog. The class keeps no reference to its host
 * and reports only through the listener.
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
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;

import java.util.Objects;

public class PlaybackSpeedDialog extends DialogFragment {

    /**
     * Nothing in this class assigns it, so the caller has to set it before any button is tapped;
     * it is not written to any saved state.
     */
    public OnSpeedChangedListener speedChangedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_playspeed_dailog, null);
        TextView title = dialogView.findViewById(R.id.tvTitle);
        TextView subTitle = dialogView.findViewById(R.id.tvMessage);
        title.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        subTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        // Each button name matches its percent value: Fifty sends 0.5, SeventyFive 0.75, and so on
        // up to TwoHundred, which sends 2.0.
        Button Fifty = dialogView.findViewById(R.id.fifty);
        // Clears the press elevation animation, as on every speed button.
        Fifty.setStateListAnimator(null);
        Fifty.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button SeventyFive = dialogView.findViewById(R.id.seventyfive);
        SeventyFive.setStateListAnimator(null);
        SeventyFive.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button Hundred = dialogView.findViewById(R.id.hundred);
        Hundred.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        Hundred.setStateListAnimator(null);

        Button HundredNTwentyFive = dialogView.findViewById(R.id.hundredtwentyfive);
        HundredNTwentyFive.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        HundredNTwentyFive.setStateListAnimator(null);

        Button HundredNFifty = dialogView.findViewById(R.id.hundredfifty);
        HundredNFifty.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        HundredNFifty.setStateListAnimator(null);

        Button HundredNSeventyFive = dialogView.findViewById(R.id.hundredseventyfive);
        HundredNSeventyFive.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        HundredNSeventyFive.setStateListAnimator(null);

        Button TwoHundred = dialogView.findViewById(R.id.twohundred);
        TwoHundred.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));
        TwoHundred.setStateListAnimator(null);


        title.setText(R.string.choose_speed_suitable_for_you);
        subTitle.setText(R.string.if_its_hard_to_follow_you_can_slow_down);


        Fifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismissing, so the chosen speed is delivered even
                // though the dialog then closes.
                speedChangedListener.onSpeedChanged(0.5f);
                // requireNonNull throws NullPointerException at once if the fragment has no
                // dialog, rather than failing on the dismiss call.
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });


        SeventyFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedChangedListener.onSpeedChanged(0.75f);
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });


        Hundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedChangedListener.onSpeedChanged(1.0f);
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });


        HundredNTwentyFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedChangedListener.onSpeedChanged(1.25f);
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });


        HundredNFifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedChangedListener.onSpeedChanged(1.5f);
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        HundredNSeventyFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedChangedListener.onSpeedChanged(1.75f);
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        TwoHundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int literal 2 is widened to 2.0f to match the float parameter.
                speedChangedListener.onSpeedChanged(2);
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Outside taps cannot close the dialog; only a speed button or the back key can, and back
        // reports no speed.
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);

        // Full width, with height wrapping the text and the seven buttons.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return v;
    }

    /**
     * This method gets called after user select speed
     */
    @FunctionalInterface
    public interface OnSpeedChangedListener{
        /**
         * speed is one of the seven fixed values between 0.5 and 2.0 sent by the buttons.
         */
        void onSpeedChanged(float speed);
    }

}
