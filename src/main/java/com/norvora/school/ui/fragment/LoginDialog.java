/*
 * Offers account choices to the user: cancel, log in to an existing account, or create a free or
 * premium account, with creation options shown only when creationEnabled is true. The constructor
 * supplies the user, subscription and two flags; onSaveInstanceState writes them to the bundle and
 * onCreateDialog reads them back when the framework recreates the fragment through the empty
 * constructor. Each choice starts an activity and dismisses the dialog, and logging in also
 * finishes the host activity. onCreateView styles the dialog window, and onStart and onResume both
 * call Constant.setLocal with the host activity.
 */
package com.norvora.school.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvora.school.R;
import com.norvora.school.network.model.UnifiedSubscription;
import com.norvora.school.network.model.User;
import com.norvora.school.ui.activities.CreateAccountActivity;
import com.norvora.school.ui.activities.LoginActivityNew;
import com.norvora.school.utils.APPFONT;
import com.norvora.school.utils.AppUtils;
import com.norvora.school.utils.Constant;

public class LoginDialog extends DialogFragment {

    public static final String KEY_FREE = "key_free";
    public static final String KEY_CREATE = "key_create";
    public static final String KEY_USER = "key_user";
    public static final String KEY_SUB = "key_sub";

    /**
     * Optional; when present, its first name is passed to the login screen.
     */
    private User user;
    /**
     * Chooses which single create button stays visible when creation is enabled.
     */
    private Boolean isFree;
    /**
     * Optional; when present, the premium create button passes it on as the subscription.
     */
    private UnifiedSubscription usedSub;
    private Boolean creationEnabled;


    /**
     * Used by the framework on recreation; the fields are then filled from the saved bundle in
     * onCreateDialog.
     */
    public LoginDialog(){}

    /**
     * @param creationEnabled This indicate either creation new account is allowed on not. If it is true then
     *                        button click options will display on this dailog otherwise display limit reached message
     */
    public LoginDialog(User user, UnifiedSubscription usedSub , Boolean creationEnabled, Boolean isFree){
        this.user = user;
        this.usedSub = usedSub;
        this.isFree = isFree;
        this.creationEnabled = creationEnabled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Boolean fields are unboxed to be stored as primitives, and user and usedSub go in as
        // Serializable, so all four values come back after the fragment is recreated.
        outState.putBoolean(KEY_FREE,isFree);
        outState.putBoolean(KEY_CREATE,creationEnabled);
        outState.putSerializable(KEY_USER,user);
        outState.putSerializable(KEY_SUB,usedSub);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restores the values that onSaveInstanceState wrote; on first show the constructor values
        // are kept.
        if (savedInstanceState!=null){
            creationEnabled = savedInstanceState.getBoolean(KEY_CREATE);
            isFree = savedInstanceState.getBoolean(KEY_FREE);
            user = (User) savedInstanceState.getSerializable(KEY_USER);
            usedSub = (UnifiedSubscription) savedInstanceState.getSerializable(KEY_SUB);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_login_dialog, null);

        TextView title =dialogView.findViewById(R.id.tvTitle);
        TextView subTitle = dialogView.findViewById(R.id.tvMessage);
        title.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TITLE));
        subTitle.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button cancelbtn=dialogView.findViewById(R.id.cancelbtn);
        cancelbtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button loginexistingbtn=dialogView.findViewById(R.id.loginexistingbtn);
        loginexistingbtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button createpremiumbtn=dialogView.findViewById(R.id.createpremiumbtn);
        createpremiumbtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        Button createfreebtn=dialogView.findViewById(R.id.createfreebtn);
        createfreebtn.setTypeface(AppUtils.getAppFont(getActivity(), APPFONT.TEXT));

        // Three cases: creation enabled with isFree true leaves the free create button, creation
        // enabled with isFree false leaves the premium one, and creation disabled hides both and
        // shows the limit message; cancel and log-in stay visible in every case.
        if (creationEnabled){
            if (isFree) {
                createpremiumbtn.setVisibility(View.GONE);
            } else {
                createfreebtn.setVisibility(View.GONE);
            }
            title.setText(R.string.what_do_you_want);
            subTitle.setText(R.string.how_do_you_want_to_add_user);
        }else {
            createfreebtn.setVisibility(View.GONE);
            createpremiumbtn.setVisibility(View.GONE);
            title.setText(R.string.limit_reached);
            subTitle.setText(R.string.no_more_accounts_can_be_created_on_this_subscription);
        }

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        createfreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateAccountActivity.class)
                        .putExtra(CreateAccountActivity.MODE, "free"));
                getDialog().dismiss();
            }
        });

        createpremiumbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a subscription the premium button falls back to the same "free" mode
                // that createfreebtn sends.
                if (usedSub != null) {
                    startActivity(new Intent(getActivity(), CreateAccountActivity.class)
                            .putExtra(CreateAccountActivity.MODE, "paid")
                            .putExtra(CreateAccountActivity.SUBSCRIPTION, usedSub));
                }else {
                    startActivity(new Intent(getActivity(), CreateAccountActivity.class)
                            .putExtra(CreateAccountActivity.MODE, "free"));
                }
                getDialog().dismiss();
            }
        });

        loginexistingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a user, the first name is sent under the "name" extra; otherwise the login
                // screen starts with no extras.
                if (user!=null) {
                    startActivity(new Intent(getActivity(), LoginActivityNew.class).putExtra("name", user.getFirstname()));
                }else {
                    startActivity(new Intent(getActivity(), LoginActivityNew.class));
                }
                getDialog().dismiss();
                // Finishing the host removes it from the back stack, so going back from the login
                // screen does not return to it.
                getActivity().finish();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corners);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return v;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, as onStart below does, so setLocal is applied both when the
        // dialog first starts and each time it resumes.
        Constant.setLocal(getActivity());
        super.onResume();
    }

    @Override
    public void onStart() {
        Constant.setLocal(getActivity());
        super.onStart();
    }
}
