/*
 * Ruler screen that shows the top bar with a return button and hands the rule_length text to
 * RuleView, which updates it as the line is dragged.
 */
package com.dalvevex.protractor.ui.rule;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;

/**
 * Ruler: RuleView draws the marks and the dragged line, rule_length shows the measured length.
 */
public class RuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_layout);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.rule_title);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        TextView rule_length = findViewById(R.id.rule_length);
        // This uses the same format string as RuleView, so the starting 0 looks like its later
        // values.
        rule_length.setText(getString(R.string.rule_length, 0f));
        ((RuleView) findViewById(R.id.rule_view)).setLengthView(rule_length);
    }
}
