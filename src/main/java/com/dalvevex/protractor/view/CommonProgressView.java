/*
 * Keeps at most one progress dialog on screen through static state shared by all callers.
 * showProgressDialog builds a CommonDialog with its title hidden and a message layout inside,
 * shows it, and bumps progressControl; while that counter is nonzero later show calls do nothing.
 * The dialog's dismiss listener lowers the counter and drops the static reference, whether the
 * dialog was dismissed in code, cancelled by back or by an outside touch. If a Handler is passed,
 * it receives a PROGRESS_KEY message 30 seconds after the dialog is shown.
 */
package com.dalvevex.protractor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.protractor.R;

/**
 * 类描述：显示系统菊花转
 */
public class CommonProgressView {
    /**
     * Message what sent to the caller's Handler when the 30 second delay runs out.
     */
    public static final int PROGRESS_KEY = 1000;
    /**
     * 进度条
     */
    private static CommonDialog mProgressDialog;

    /**
     * Number of dialogs currently shown; showing is only attempted at 0, and the dismiss listener
     * lowers it again.
     */
    private static int progressControl = 0;

    public static void showProgressDialog(Context c, final Handler h, int resId) {
        try {
            if (progressControl == 0) {
                mProgressDialog = new CommonDialog(c);
                // 0 makes CommonDialog hide its title bar.
                mProgressDialog.setTitle(0);
                View contentView = LinearLayout
                        .inflate(c, R.layout.window_layout,
                                null);
                TextView text = (TextView) contentView
                        .findViewById(R.id.progress_message);
                // resId 0 keeps the message text set in window_layout.
                if (resId != 0) {
                    text.setText(resId);
                }
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressControl--;
                        // A cancelled dialog is let go too, so it holds no Context.
                        mProgressDialog = null;
                    }
                });
                // Goes into CommonDialog's content container, below the hidden title.
                mProgressDialog.setContentView(contentView);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(true);
                if (progressControl == 0) {
                    if (h != null) {
                        // 1000 * 30 = 30000 ms.
                        h.sendEmptyMessageDelayed(PROGRESS_KEY, 1000 * 30);
                    }
                    mProgressDialog.show();
                    // Counted once shown, so a show that throws leaves later dialogs possible.
                    progressControl++;
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers never see an exception.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog is showing; otherwise dismiss runs the listener, which lowers
     * progressControl so the next show can go ahead.
     */
    public static void dismissProgressDialog() {
        try {
            if (mProgressDialog != null
                    && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
