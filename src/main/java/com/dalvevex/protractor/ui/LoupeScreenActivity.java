/*
 * Controls a floating magnifier run by FloatService. The open button starts or stops the service,
 * but only while the overlay permission is held, and a switch icon shows that permission. Two
 * seekbars write straight into the static PathView.RADIUS and PathView.factor. When the user
 * releases a seekbar and the service is running, it is sent another start request. A receiver
 * registered in onCreate and removed in onDestroy refreshes the button label from
 * FloatService.isStart whenever a BROAD_STR broadcast arrives.
 */
package com.dalvevex.protractor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.screenpick.FloatService;
import com.dalvevex.protractor.screenpick.PathView;
import com.dalvevex.protractor.util.AccessibilityUtil;
import com.dalvevex.protractor.util.UiUtil;

import java.text.DecimalFormat;

public class LoupeScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same action string is used for the intent filter and for the check in onReceive.
     */
    public static final String BROAD_STR = "com.dalvevex.protractor.broadcast";
    TextView open;
    ImageView slipbtn;
    SeekBar sizeSeekbar;
    SeekBar rateSeekbar;
    TextView seek_zoom_size;
    TextView seek_zoom_rate;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReciver);

    }

    /**
     * The label comes from the static FloatService.isStart flag, not from anything carried in the
     * intent.
     */
    BroadcastReceiver myReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROAD_STR.equals(intent.getAction())) {
                if (FloatService.isStart) {
                    open.setText(R.string.close_btn_str);
                } else {
                    open.setText(R.string.open_btn_str);
                }
            }
        }
    };
    DecimalFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_layout);
        // "0.0" always shows one decimal with a leading digit; for example, factor 1.5 shows as
        // "1.5".
        format = new DecimalFormat("0.0");
        IntentFilter filter = new IntentFilter(BROAD_STR);
        // Registered here to pair with unregisterReceiver in onDestroy.
        registerReceiver(myReciver, filter);
        initView();
    }


    private void initView() {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText(R.string.protractor4);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        View xuanfu_layout = findViewById(R.id.xuanfu_layout);
        xuanfu_layout.setOnClickListener(this);
        slipbtn = (ImageView) findViewById(R.id.slipbtn);
        open = (TextView) findViewById(R.id.open);
        open.setOnClickListener(this);
        if (FloatService.isStart) {
            open.setText(R.string.close_btn_str);
        } else {
            open.setText(R.string.open_btn_str);
        }

        sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
        // This is the inverse of the listener's mapping, RADIUS = dp2px(50 + progress). For
        // example, a radius of 100 dp gives progress 50. The label shows the diameter in pixels.
        sizeSeekbar.setProgress(UiUtil.px2dp(Myapp.mContext, PathView.RADIUS) - 50);
        seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
        seek_zoom_size.setText(PathView.RADIUS * 2 + "");


        rateSeekbar = (SeekBar) findViewById(R.id.set_seekbar_rate);
        // This is the inverse of factor = 0.5 + progress / 10; for example, 1.5 gives (1.0) * 10 =
        // 10. Math.round keeps a float result such as 9.9999 from becoming 9.
        rateSeekbar.setProgress(Math.round((PathView.factor - 0.5f) * 10));
        seek_zoom_rate = (TextView) findViewById(R.id.seek_zoom_rate);
        seek_zoom_rate.setText(format.format(PathView.factor));

        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The static radius changes on every move, but the service is only contacted in
                // onStopTrackingTouch.
                PathView.RADIUS = UiUtil.dp2px(Myapp.mContext, 50 + progress);
                seek_zoom_size.setText(PathView.RADIUS * 2 + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a running loupe is sent a new start command after the change; a stopped one
                // is left alone.
                if (FloatService.isStart) {
                    Intent i = new Intent(LoupeScreenActivity.this, FloatService.class);
                    startService(i);
                }
            }
        });

        rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 3 gives 0.5 + 0.3 = 0.8.
                PathView.factor = 0.5f + progress * 1.0f / 10;
                seek_zoom_rate.setText(format.format(PathView.factor));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (FloatService.isStart) {
                    Intent i = new Intent(LoupeScreenActivity.this, FloatService.class);
                    startService(i);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume because the overlay permission can change while the user is
        // away in the system settings.
        setXuanfuOpen();

    }

    private void setXuanfuOpen() {
        // The icon is updated after an 800 ms delay, posted on slipbtn.
        slipbtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
                    slipbtn.setImageResource(R.drawable.change_on);
                } else {
                    slipbtn.setImageResource(R.drawable.change_off);
                }
            }
        }, 800);
    }

    /**
     * The label is switched at once rather than waiting for the broadcast.
     */
    private void startLoupe() {
        Intent i = new Intent(this, FloatService.class);
        startService(i);
        open.setText(R.string.close_btn_str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Without the overlay permission the button only shows a hint. With it, the button
                // starts or stops the service depending on FloatService.isStart.
                if (AccessibilityUtil.checkOverlaysPermission(this)) {
                    if (!FloatService.isStart) {
                        startLoupe();
                    } else {
                        Intent i = new Intent(this, FloatService.class);
                        stopService(i);
                        open.setText(R.string.open_btn_str);
                    }
                } else {
                    Toast.makeText(this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.xuanfu_layout:
                // Asks for the overlay permission only when it is missing; otherwise it reports
                // that the permission is already held.
                if (!AccessibilityUtil.checkOverlaysPermission(this)) {
                    AccessibilityUtil.applyOverlays(this);
                } else {
                    Toast.makeText(this, R.string.have_xuanfu, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Brings up the home screen by starting ACTION_MAIN with CATEGORY_HOME as a new task.
     */
    private void jumpHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
