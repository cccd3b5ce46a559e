/*
 * Builds a dialog styled with R.style.BTProgressDialog whose only content is a spinning
 * ProgressBar sized to wrap its content. show() sets the title, the cancelable setting and the
 * cancel listener, adds the bar, displays the dialog and returns it so the caller can dismiss it
 * later. The message and indeterminate arguments do not reach the dialog.
 */
package com.midador.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.midador.practice.R;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context ctx) {
        super(ctx, R.style.BTProgressDialog);
    }

    public static ProgressDialog show(Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar progressBar = new ProgressBar(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // addContentView adds the bar next to any content already present instead of replacing it.
        dialog.addContentView(progressBar, params);
        dialog.show();

        return dialog;
    }
}
