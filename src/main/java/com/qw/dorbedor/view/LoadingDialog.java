/*
 * Shows and hides one reusable loading dialog with a frame animation and an optional message line.
 * showLoadDialog builds the dialog and looks up its views only when none is held, then on every
 * call sets cancelability, starts the animation, updates the message and shows it. Both dismiss
 * methods stop the same animation before dismissing.
 */
package com.qw.dorbedor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.dorbedor.R;

public class LoadingDialog {

    /**
     * A null context makes showLoadDialog return null without building or showing anything.
     */
    private Context activity;

    private Dialog progressDialog;

    /**
     * Taken from the ImageView's drawable at build time and kept, so the dismiss methods stop the
     * same animation that showLoadDialog started.
     */
    private AnimationDrawable animationDrawable;
    private ImageView ivLoading;
    private TextView tvMsg;

    public LoadingDialog(Context context) {
        this.activity = context;
    }

    /**
     * 取消dialog
     */
    public void dismissLoadDialog() {
        // Does nothing if the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * 取消dialog
     *
     * @param emptyDialog dialog 是否重创
     */
    public void dismissLoadDialog(boolean emptyDialog) {
        // Passing true drops the dialog so the next show rebuilds it from the layout; the
        // reference is cleared only when the dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            progressDialog.dismiss();
            if (emptyDialog) {
                progressDialog = null;
            }
        }
    }

    public Dialog showLoadDialog(String message, boolean cancel) {

        if (activity == null) {
            return null;
        }

        // Built once and reused; touch-outside cancel stays off for the dialog's whole life.
        if (progressDialog == null) {
            progressDialog = new Dialog(activity, R.style.loading_dialog_progress_style);
            progressDialog.setContentView(R.layout.layout_loading_dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.getWindow().setWindowAnimations(R.style.loading_dialog_anim_style);

            tvMsg = progressDialog.findViewById(R.id.id_tv_loading_msg);
            ivLoading = progressDialog.findViewById(R.id.iv_loading);

            animationDrawable = (AnimationDrawable) ivLoading.getDrawable();
        }


        // Applied on every call, so a reused dialog takes the latest cancel flag.
        progressDialog.setCancelable(cancel);
        animationDrawable.start();

        // A null or empty message hides the text view, leaving only the animation.
        if (TextUtils.isEmpty(message)) {
            tvMsg.setText("");
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(message);
            tvMsg.setVisibility(View.VISIBLE);
        }

        progressDialog.show();
        return progressDialog;
    }
}
