/*
 * Runs a live camera screen for measuring angles: a PreSurfaceView inside preview_layout shows the
 * camera, and a RealTimeDrawView on top reports the measured angle through result(), which fills
 * the degree and radian labels. A GradienterSersorManager feeds sensor readings into
 * refreshData(), which drives the small gradienter view. Vertical progress bars and seekbars set
 * screen brightness through the shared window params, and zoom through the preview. The preview is
 * created only once camera permission is held, so every camera action first checks preView for
 * null. The sensor manager is created at the end of onCreate and unregistered in onDestroy.
 */
package com.dalvevex.protractor.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.minterface.PosValueInterface;
import com.dalvevex.protractor.ui.gradienter.GradienterSersorManager;
import com.dalvevex.protractor.ui.gradienter.SmallGradienterView;
import com.dalvevex.protractor.util.PermissionUtil;
import com.dalvevex.protractor.util.UiUtil;
import com.dalvevex.protractor.view.MirrorPopWindow;
import com.dalvevex.protractor.view.PreSurfaceView;
import com.dalvevex.protractor.view.RealTimeDrawView;
import com.dalvevex.protractor.view.VerticalProgress;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LoupeRealTimeActivity extends BaseActivity implements View.OnClickListener, RealTimeDrawView.ProtractorCallback,
        GradienterSersorManager.SersorCallback, PreSurfaceView.PreCallback, MirrorPopWindow.MirrorCallback {

    private ImageView realtime_mirror;
    private LinearLayout preview_layout;
    private RealTimeDrawView protractor;
    private ImageView realtime_flashlight;
    private TextView protractor_ka_text;
    private TextView degree_text;
    private TextView degree;
    private TextView radian;
    private TextView sangle;
    private TextView sradian;
    private ImageView protractor_ka;
    private View set_layout; //设置布局
    private VerticalProgress set_progress;
    private TextView set_text;
    private View seek_root; //调节布局
    private SeekBar set_seekbar_light;//光线
    private SeekBar set_seekbar_protractor; //量角器
    private TextView seek_zoom_light;//光线
    private TextView seek_zoom_protractor;//量角器
    private SmallGradienterView shuipinyi;
    private PreSurfaceView preView; //显示控制

    private TextView dim_text;
    private VerticalProgress dim_progress;
    private TextView zoom_text;
    private VerticalProgress zoom_progress;
    /**
     * Shared by both brightness controls: each writes screenBrightness into lp and then hands lp
     * back to window so the change takes effect.
     */
    WindowManager.LayoutParams lp;
    Window window;

    private GradienterSersorManager manager ;

    /**
     * Stops the sensor callbacks once the screen is gone; the null check covers the case where
     * onCreate never got as far as getSensor().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(manager!=null){
            manager.unregister();
        }
    }

    @Override
    public void back(View v) {
        super.back(v);
    }

    /**
     * Back simply finishes this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protractor_realtime_layout);
        window = getWindow();
        lp = window.getAttributes();
        // Radians are shown with up to two decimals and degrees with up to one. Both formats are
        // built before initView() installs the protractor callback, so they exist before result()
        // can run.
        radianFormat = new DecimalFormat("#.##");
        degreeFormat = new DecimalFormat("#.#");
        // initView() must run before initPermission(), because initPreView() adds the camera view
        // into preview_layout, which initView() looks up.
        initView();
        initPermission();
        //获得传感器控制量对象
        getSensor(this);
    }

    private void initView()
    {
        // Each call also makes the item clickable, so these buttons all route into onClick().
        setImageText(R.id.protractor_adjust, R.drawable.protractor_adjust, R.string.protractor_adjust);
        setImageText(R.id.protractor_flash, R.drawable.flashlight_dim, R.string.protractor_flash);
        setImageText(R.id.realtime_switch, R.drawable.flashlight_switch, R.string.protractor_switch);
        setImageText(R.id.protractor_ka_layout, R.drawable.protractor_ka_select, R.string.protractor_lock);
        setImageText(R.id.protractor_focus, R.drawable.protractor_focus, R.string.protractor_focus);
        setImageText(R.id.protractor_left, R.drawable.protractor_left, R.string.protractor_left);
        setImageText(R.id.protractor_right, R.drawable.protractor_right, R.string.protractor_right);
        // The flash icon sits inside the protractor_flash item; it is kept so onClick() can swap
        // it between the lit and dim drawables.
        realtime_flashlight = (ImageView) findViewById(R.id.protractor_flash).findViewById(R.id.item_image);
        View protractor_ka_layout = findViewById(R.id.protractor_ka_layout);
        protractor_ka = (ImageView) protractor_ka_layout.findViewById(R.id.item_image);
        protractor_ka_text = (TextView) protractor_ka_layout.findViewById(R.id.item_text);
        seek_root = findViewById(R.id.seek_root);
        shuipinyi = (SmallGradienterView) findViewById(R.id.shuipinyi);
        preview_layout = (LinearLayout) findViewById(R.id.preview_layout);
        set_seekbar_light = (SeekBar) findViewById(R.id.set_seekbar_light);
        set_seekbar_protractor = (SeekBar) findViewById(R.id.set_seekbar_protractor);
        seek_zoom_light = (TextView) findViewById(R.id.seek_zoom_light);
        seek_zoom_protractor = (TextView) findViewById(R.id.seek_zoom_protractor);
        protractor = (RealTimeDrawView) findViewById(R.id.protractor);
        protractor.setCallback(this);

        degree_text = (TextView) findViewById(R.id.degree_text);
        degree = (TextView) findViewById(R.id.degree);
        radian = (TextView) findViewById(R.id.radian);
        sangle = (TextView) findViewById(R.id.sangle);
        sradian = (TextView) findViewById(R.id.sradian);

        dim_text = (TextView) findViewById(R.id.dim_text);
        zoom_text = (TextView) findViewById(R.id.zoom_text);

        dim_progress = (VerticalProgress) findViewById(R.id.dim_progress);
        zoom_progress = (VerticalProgress) findViewById(R.id.zoom_progress);

        // A negative screenBrightness means the window follows the system setting, so the bar
        // starts at 20. Otherwise it mirrors the override, for example 0.75 gives 75.
        int dim_value = 20;
        if (lp.screenBrightness >= 0) {
            dim_value = (int) (lp.screenBrightness * 100);
        }
        dim_text.setText(dim_value + "");
        dim_progress.setProgress(dim_value);
        dim_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {
                dim_text.setText(value + "");
                // For example, value 40 becomes a brightness override of 0.4f.
                lp.screenBrightness = value * 1.0f / 100;
                window.setAttributes(lp);
            }
        });

        zoom_text.setText(0 + "");
        zoom_progress.setProgress(0);
        // The bar runs 0 to 1000 and is scaled to the camera's own maximum. For example, with
        // maxZoom 60, value 500 gives 60 * 500 / 1000 = 30. Multiplying first matters: 500 / 1000
        // alone is 0 in integer maths.
        zoom_progress.setMax(1000);
        zoom_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {
                // preView stays null until camera permission is granted: nothing to zoom then.
                if (preView == null) {
                    return;
                }
                int zoom = preView.getMaxZoom() * value / 1000;
                // setZoom returns 0 on success, which updates the label. Code 1 and any other code
                // each show their own failure message.
                int state = preView.setZoom(zoom);
                if (state == 0) {
                    zoom_text.setText(zoom + "");
                } else if (state == 1) {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                }
            }
        });

        realtime_mirror = (ImageView) findViewById(R.id.realtime_mirror);

        set_layout = findViewById(R.id.set_layout);
        set_text = (TextView) findViewById(R.id.set_text);
        set_progress = (VerticalProgress) findViewById(R.id.set_progress);
        // This bar only echoes its value into set_text; nothing else reads it.
        set_progress.setProgress(50);
        set_progress.setPvInterface(new PosValueInterface() {
            @Override
            public void setValue(int value) {
                set_text.setText(value + "");
            }
        });

        set_seekbar_protractor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps programmatic progress changes from zooming. It uses the
                // same scale as zoom_progress: progress times maxZoom divided by 1000.
                if (preView != null && fromUser) {
                    int zoom = preView.getMaxZoom() * progress / 1000;
                    int state = preView.setZoom(zoom);
                    if (state == 0) {
                        seek_zoom_protractor.setText(zoom + "");
                    } else if (state == 1) {
                        Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The initial progress is set before the listener is attached, so starting up does not
        // change the brightness.
        set_seekbar_light.setProgress(20);
        set_seekbar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check here, so any progress change becomes a brightness
                // override; for example, 35 becomes 0.35f.
                lp.screenBrightness = progress * 1.0f / 100;
                window.setAttributes(lp);
                seek_zoom_light.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }
    /**
     * Registers this activity as the sensor callback, so readings arrive in refreshData().
     */
    private void getSensor(Context act)
    {
        manager = new GradienterSersorManager(act,this);
        manager.initSersor();

    }
    /**
     * Fills a shared item layout that holds item_image and item_text. It forces the text to white
     * and routes clicks to onClick().
     */
    private void setImageText(int layout, int img, int text)
    {
        View view = findViewById(layout);
        view.setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        imageView.setImageResource(img);
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
    }

    /**
     * Below API 23 the camera permission is not requested at runtime, so the preview is built
     * directly. Request code 0 must match the check in onRequestPermissionsResult().
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPermission = PermissionUtil.initPermission(this, R.string.permission_reason3, Manifest.permission.CAMERA, 0);
            if (hasPermission) {
                initPreView();
            }
        } else {
            initPreView();
        }
    }

    /**
     * Clearing the layout first leaves exactly one preview in it.
     */
    private void initPreView() {
        preView = new PreSurfaceView(this, this);
        preview_layout.removeAllViews();
        preview_layout.addView(preView);
    }

    /**
     * When permission is granted, a fresh instance is launched and this one finished, so the new
     * onCreate builds the preview through initPermission(). A denial or any other request code
     * only shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && UiUtil.hasAllPermissionsGranted(grantResults)) {
            Intent intent = new Intent(this, LoupeRealTimeActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.protractor_adjust:
                // isShown() also needs every ancestor to be visible. INVISIBLE is used rather than
                // GONE, so the panel keeps its space.
                if (seek_root.isShown()) {
                    seek_root.setVisibility(View.INVISIBLE);
                } else {
                    seek_root.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.protractor_left:
                if (protractor != null) {
                    protractor.left();
                }
                break;
            case R.id.protractor_right:
                if (protractor != null) {
                    protractor.right();
                }
                break;
            case R.id.realtime_mirror:
                // Passes the last chosen position so the popup knows the current choice; the
                // choice comes back through setMirror().
                MirrorPopWindow pop = new MirrorPopWindow(LoupeRealTimeActivity.this, selectPos, LoupeRealTimeActivity.this);
                pop.show(realtime_mirror);
                break;
            case R.id.protractor_flash:
                if (preView != null) {
                    // optFlashLight() returns the torch state after toggling, and the icon follows
                    // it.
                    boolean light = preView.optFlashLight();
                    if (light) {
                        realtime_flashlight.setImageResource(R.drawable.flashlight_light);
                    } else {
                        realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
                    }
                } else {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.protractor_ka_layout:
                if (preView != null) {
                    // ka() returns the new lock state. When locked, the label offers "unlock";
                    // otherwise it offers "lock".
                    boolean ka = preView.ka();
                    if (ka) {
                        protractor_ka.setImageResource(R.drawable.protractor_ka);
                        protractor_ka_text.setText(R.string.protractor_unlock);
                    } else {
                        protractor_ka.setImageResource(R.drawable.protractor_ka_select);
                        protractor_ka_text.setText(R.string.protractor_lock);
                    }
                } else {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.protractor_focus:
                if (preView != null) {
                    preView.setAutoFocus();
                }
                break;
            case R.id.realtime_switch:
                if (preView != null) {
                    preView.change();
                } else {
                    Toast.makeText(LoupeRealTimeActivity.this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

	/**
	 * Assigned in onCreate and read only by result().
	 */
	DecimalFormat radianFormat; //小数点格式
    DecimalFormat degreeFormat; //小数点格式

    //结果回调
    @Override
    public void result(double value) {
        // The angle is shown unsigned, along with its supplement. For -30.46, this shows "30.5"
        // and "149.5"; its radian 0.53 and the supplementary radian 3.14 - 0.53 = 2.61.
        value = Math.abs(value);
        String degreeStr = degreeFormat.format(value);
        String sangleStr = degreeFormat.format(180 - value);
        String radianStr = radianFormat.format(Math.toRadians(value));
        degree.setText(getString(R.string.protractor_text0, degreeStr));
        radian.setText(radianStr);
        sangle.setText(getString(R.string.protractor_text0, sangleStr));
        // The displayed radian string is parsed back, so the two radian labels shown always add up
        // to 3.14.
        sradian.setText(radianFormat.format(3.14 - radianFormat.parse(radianStr, new ParsePosition(0)).floatValue()));
        degree_text.setText(getString(R.string.protractor_text0, degreeStr));
    }

    /**
     * Only z and the negated y are passed to the gradienter; x is ignored. invalidate() redraws it
     * with the new values.
     */
    @Override
    public void refreshData(float xvalue, float yvalue, float zvalue)
    {
        shuipinyi.setYZValue(zvalue, -yvalue);
        shuipinyi.invalidate();
    }

    /**
     * These callbacks are required by the implemented interfaces and do nothing on this screen.
     */
    @Override
    public void refreshWH(int w, int h) {

    }

    @Override
    public void refreshView() {

    }

    @Override
    public void refreshSeekbar() {

    }
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {

    }

    /**
     * Remembers the mirror position between popups; setMirror() stores only pos and ignores the
     * filter and name.
     */
    int  selectPos=0;
    @Override
    public void setMirror(GPUImageFilter value, String name, int pos)
    {
        selectPos=pos;
    }
}
