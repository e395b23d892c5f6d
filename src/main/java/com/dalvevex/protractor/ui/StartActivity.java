/*
 * Runs the launch screen: it records the first launch time, then asks once for agreement to the
 * protocol before the app can continue. Once the user has agreed, mHandler ticks a countdown shown
 * in symmetry_count and opens MainActivity when it reaches zero, and may also load a splash ad.
 * The ad loader receives the same label and handler. Tapping the label skips the countdown. onStop
 * drops pending ticks and onRestart jumps straight on, and startCheckActivity only navigates once
 * the agreement flag is stored.
 */
package com.dalvevex.protractor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ad.DYSplashAd;
import com.dalvevex.protractor.util.UiUtil;
import com.dalvevex.protractor.view.CommonDialog;

public class StartActivity extends BaseActivity {
    public static final int COUNT_KEY = 0;
    private LinearLayout ad_root;
    TextView symmetry_count;
    /**
     * Each tick decrements count before showing it, so from 6 the label reads 5, 4, 3, 2, 1, then
     * 0, and the zero tick navigates.
     */
    private int count = 6;
    /**
     * Static, so once set false it stays false for the whole process; this class never sets it
     * back to true.
     */
    public static boolean adshow = true;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the background skips whatever countdown remained, provided the user has
        // agreed.
        startCheckActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while hidden so it cannot navigate behind another screen; onRestart
        // then navigates directly.
        mHandler.removeMessages(COUNT_KEY);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_KEY:
                    // Trace: with count 2 this tick shows 1 and reposts in 1000 ms; the next shows
                    // 0 and calls startCheckActivity instead of reposting.
                    count--;
                    symmetry_count.setVisibility(View.VISIBLE);
                    symmetry_count.setText(getString(R.string.second, count));
                    if (count > 0) {
                        sendEmptyMessageDelayed(COUNT_KEY, 1000);
                    } else {
                        startCheckActivity();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        // 0 means unset, so only the first launch writes the timestamp and later launches keep it.
        if (Myapp.mSettings.getLong("first_time", 0) == 0) {
            Myapp.mSettings.edit().putLong("first_time", System.currentTimeMillis()).commit();
        }
        ad_root = findViewById(R.id.ad_root);
        symmetry_count = findViewById(R.id.symmetry_count);
        symmetry_count.setVisibility(View.INVISIBLE);
        symmetry_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the queued tick first so the countdown cannot call startCheckActivity
                // again after this navigation.
                mHandler.removeMessages(COUNT_KEY);
                startCheckActivity();
            }
        });
        showProtocoDialog();
    }

    private void showProtocoDialog() {
        if (Myapp.mSettings.getBoolean("agree_protoco_key", false)) {
            // Already agreed: the first tick is sent at once, with no delay.
            mHandler.sendEmptyMessage(COUNT_KEY);
            initAd();
            return;
        }
        final CommonDialog mConfirmClearDialog = new CommonDialog(StartActivity.this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.protoco_layout, null);
        TextView protoco_content = (TextView) contentView.findViewById(R.id.protoco_content);
        UiUtil.setTextClick(this, protoco_content);
        Button confirm = (Button) contentView.findViewById(R.id.confirm_button);
        Button cancel = (Button) contentView.findViewById(R.id.cancel_button);
        confirm.setText(R.string.agree);
        cancel.setText(R.string.not_agree);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Myapp.initRes(Myapp.mContext);
                // The flag must be committed before the countdown ends, or startCheckActivity
                // would refuse to navigate; the first tick then waits 1500 ms.
                Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
                mHandler.sendEmptyMessageDelayed(COUNT_KEY, 1500);
                initAd();
                mConfirmClearDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining stores nothing, so the dialog appears again on the next launch.
                mConfirmClearDialog.dismiss();
                finish();
            }
        });
        mConfirmClearDialog.setContentView(contentView);
        mConfirmClearDialog.setTitle(0);
        // With both cancel paths off, the dialog can only be closed by its two buttons.
        mConfirmClearDialog.setCanceledOnTouchOutside(false);
        mConfirmClearDialog.setCancelable(false);
        mConfirmClearDialog.show();
    }

    private void initAd() {
        // About half of launches (an odd millisecond count) turn the ad off for the rest of the
        // process.
        if (System.currentTimeMillis() % 2 == 1) {
            adshow = false;
        }
        // The ad's counter is reset to 0 before each load.
        if (UiUtil.isMoreTwoDay() && adshow) {
            DYSplashAd.count = 0;
            DYSplashAd.loadSplashAd(this, ad_root, symmetry_count, mHandler);
        }
    }

    private void startCheckActivity() {
        // Without agreement this does nothing, e.g. a restart while the dialog is still open
        // leaves the user on it.
        if (Myapp.mSettings.getBoolean("agree_protoco_key", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
