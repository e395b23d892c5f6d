/*
 * Listener contract reporting a view together with its new checked state.
 */
package com.dalvevex.protractor.minterface;

import android.view.View;

public interface OnChangedListener {
    /**
     * 监听checkbox开关
     */
    void OnChanged(View checkSetting, boolean isChecked);
}
