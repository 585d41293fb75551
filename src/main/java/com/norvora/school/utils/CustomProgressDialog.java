/*
 * Full-screen progress dialog with a transparent background that can only be created through its
 * nested Builder, because the constructor is private. Builder collects a context, a cancelable
 * flag and an optional cancel listener, and build passes them to the constructor. The context is
 * handed unchanged to the AlertDialog constructor, so setContext has to be called before build.
 */
package com.norvora.school.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.norvora.school.R;

public class CustomProgressDialog extends AlertDialog {

    private CustomProgressDialog(final Context context, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        this.setCancelable(cancellable);
        // When the listener is null, none is registered.
        if (cancelListener != null) {
            this.setOnCancelListener(cancelListener);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Touches outside never close it; only the back button can, and only when cancellable is
        // true.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        if (getWindow() != null) {
            // Fills the whole window so the progress layout sits over a see-through backdrop.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    public static class Builder {
        private DialogInterface.OnCancelListener cancelListener;
        private Context context;
        /**
         * Stays true unless setCancelable(false) is called before build.
         */
        private boolean cancelable = true;


        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }


        public AlertDialog build() {
            return new CustomProgressDialog(this.context, this.cancelable, this.cancelListener);
        }


    }
}
