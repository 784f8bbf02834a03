/*
 * Shows a modal progress indicator: a constructor stores either a string resource id or a literal
 * message plus a cancel flag, and onCreate inflates the common progress layout, fills its title
 * from the message given, spins the image and applies the cancel flag. The stored fields are only
 * read in onCreate, so they must be set before the dialog is first shown.
 */
package com.dravirix.neirushop.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;

/**
 * Dialog showing a message (a string resource id or a text) beside a rotating image; cancelable
 * by back press unless the text constructor says otherwise.
 */
public class ProgressDialog extends Dialog {

    private int msg;
    private String msgText;
    /**
     * Defaults to true, so the resource-id constructor always yields a back-cancelable dialog.
     */
    private boolean cancelable = true;
    private Context context;


    public ProgressDialog(Context context, int msg) {
        super(context, R.style.ProgressDialog);
        this.context = context;
        this.msg = msg;
    }

    public ProgressDialog(Context context, String msg, boolean cancelable) {
        super(context, R.style.ProgressDialog);
        this.context = context;
        this.msgText = msg;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_progress);
        TextView tipTextView = (TextView) findViewById(R.id.progress_title);
        // A non-null literal message wins over the resource id.
        if (msgText != null)
            tipTextView.setText(msgText);
        else
            tipTextView.setText(msg);
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_action);
        // Linear interpolation keeps the rotation speed even across the animation.
        anim.setInterpolator(new LinearInterpolator());
        imageView1.startAnimation(anim);
        setCancelable(cancelable);
    }

}
