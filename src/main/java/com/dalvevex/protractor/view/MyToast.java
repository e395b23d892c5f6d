package com.dalvevex.protractor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvevex.protractor.util.UiUtil;

import java.util.Locale;

/**
 * Small popup near the top of the anchor showing the dial rotation, e.g. "30.5°".
 */
public class MyToast {
    private PopupWindow popupWindow;
    private TextView textView;
    private Context context;

    public MyToast(Context context) {
        this.context = context;
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setBackgroundColor(0x99000000);
        int padding = UiUtil.dp2px(context, 8);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches go on to the view below, so the drag that rotates the dial is not cut.
        popupWindow.setTouchable(false);
    }

    /**
     * Shows the popup over the anchor when it is hidden, otherwise only changes its text.
     */
    public void update(View anchor, float degrees) {
        textView.setText(String.format(Locale.US, "%.1f°", degrees));
        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    location[1] + UiUtil.dp2px(context, 20));
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
