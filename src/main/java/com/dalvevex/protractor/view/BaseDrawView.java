package com.dalvevex.protractor.view;

import android.content.Context;
import android.view.View;

/**
 * Base of the drawing views that ScalePlugin zooms. isRateMode is set while two fingers zoom.
 */
public class BaseDrawView extends View {
    public boolean isRateMode;

    public BaseDrawView(Context context) {
        super(context);
    }
}
