/*
 * Hosts the level screen and acts as the callback for GradienterSersorManager, registering sensors
 * on create and at each restart. Each reading passes the z and negated y angles to GradienterView
 * for the bubble, the whole-degree tilt for its value, and a redraw. It also updates degree_text
 * with the tilt to one decimal.
 */
package com.dalvevex.protractor.ui.gradienter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.MathUtil;

import java.text.DecimalFormat;

public class GradienterActivity extends BaseActivity implements GradienterSersorManager.SersorCallback {

    private GradienterView gradienterView;
    private GradienterSersorManager manager;
    private TextView degree_text;
    /**
     * At most one decimal and no trailing zero, e.g. 12.34 gives "12.3" and 5.0 gives "5".
     */
    DecimalFormat degreeFormat = new DecimalFormat("#.#");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradienter_layout);
        initView();
        getSensor();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.protractor3);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        degree_text = findViewById(R.id.degree_text);
    }

    private void getSensor() {
        gradienterView = (GradienterView) findViewById(R.id.gradienter_view);
        manager = new GradienterSersorManager(this, this);
        manager.initSersor();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        manager.initSersor();
    }

    @Override
    protected void onStop() {
        // Hidden, the level reads no sensors; onRestart registers them again.
        super.onStop();
        manager.unregister();
    }

    @Override
    protected void onDestroy() {
        // The sensor listeners are registered in onCreate and at each restart, and released at
        // each stop and here.
        super.onDestroy();
        if (manager != null) {
            manager.unregister();
        }
    }

    @Override
    public void refreshData(float xValue, float yValue, float zValue) {

        // The argument order is swapped: the view's y input is zValue and its z input is the
        // negated yValue.
        gradienterView.setYZValue(zValue, -yValue);
        float tempDegree = (float) MathUtil.distance(yValue, zValue);
        // The cast truncates toward zero, e.g. 12.9 becomes 12, while the text below keeps the
        // decimal.
        int useDegree = (int) (tempDegree);
        gradienterView.setValue(useDegree);
        gradienterView.invalidate();
        String degreeStr = degreeFormat.format(tempDegree);
        degree_text.setText(getString(R.string.protractor, degreeStr));
    }
}
