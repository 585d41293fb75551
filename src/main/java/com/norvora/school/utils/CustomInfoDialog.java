/*
 * Dialog that shows a given title and message with one button, and colours that button from the
 * title text. An optional Callable runs on every click before the button id is checked, and a
 * click on the submit button then dismisses. The window takes 40 percent of the visible display
 * width.
 */
package com.norvora.school.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvora.school.R;

import java.util.concurrent.Callable;

public class CustomInfoDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String title;
    private String message;
    /**
     * Null when the four-argument constructor is used. In that case onClick's call throws inside
     * the try, the exception is ignored and the dismiss still happens.
     */
    private Callable onDone;
    private String TAG = CustomRatingDialog.class.getName();

    public CustomInfoDialog(Context context, boolean cancelable, String title, String message) {
        super(context, R.style.InvitationDialog);
        this.setCancelable(cancelable);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public CustomInfoDialog(Context context, boolean cancelable, String title, String message, Callable onDone) {
        super(context, R.style.InvitationDialog);
        this.setCancelable(cancelable);
        this.context = context;
        this.title = title;
        this.message = message;
        this.onDone = onDone;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_star_info_dialog);
        setCanceledOnTouchOutside(true);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));
        txtTitle.setText(title);

        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMessage.setTypeface(AppUtils.getAppFont(context, APPFONT.TEXT));
        txtMessage.setText(message);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(AppUtils.getAppFont(context, APPFONT.TITLE));

        // The colour follows the exact title passed in: the red-stars text gives red, the
        // yellow-stars text gives yellow, and any other title falls through to green.
        if (txtTitle.getText().equals( AppUtils.getStringFromRes(context, R.string.red_stars) )){
            btnSubmit.setBackgroundResource(R.drawable.shape_btn_red);
        } else if (txtTitle.getText().equals( AppUtils.getStringFromRes(context, R.string.yellow_stars) )){
            btnSubmit.setBackgroundResource(R.drawable.shape_btn_yellow);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.shape_btn_green);
        }

        btnSubmit.setOnClickListener(this);

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        layoutMain.setBackgroundResource(R.drawable.bg_common_corner_radius);

    }

    @Override
    protected void onStart() {
        if (getWindow() != null) {
            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // For example, a 1080 px visible frame gives a 432 px wide dialog.
            getWindow().setLayout((int) ((displayRectangle.width() * 0.4f)), WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        try {
            // Runs before the dismiss check, and any exception it throws is swallowed, so a
            // failing callback never keeps the dialog open.
            onDone.call();
        } catch (Exception e){
            // ignored
        }
        if (view.getId() == R.id.btnSubmit) {
            dismiss();
        }
    }
}
