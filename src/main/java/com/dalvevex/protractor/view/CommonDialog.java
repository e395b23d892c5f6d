/*
 * Wraps any content in a shared frame inflated from common_dialog, with a title bar above a
 * content container. The one- and two-argument constructors run commonOperate, which builds the
 * frame and finds the title and container views; the title and content methods rely on those
 * views. setContentView installs the frame as the dialog's real content and appends the caller's
 * view inside the container.
 */
package com.dalvevex.protractor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.UiUtil;

public class CommonDialog extends Dialog {

    private static final String TAG = "CommonDialog";
    private Context mContext;
    protected View contentView;
    protected LinearLayout contentLayout;
    private TextView title;

    /**
     * Unlike the other constructors, this one does not run commonOperate, so title and
     * contentLayout stay null.
     */
    protected CommonDialog(Context context, boolean cancelable,
                           OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        commonOperate(context);
    }

    public CommonDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        commonOperate(context);
    }

    private LayoutInflater inflater;

    private void commonOperate(Context c) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(R.layout.common_dialog, null);
        title = ((TextView) contentView.findViewById(R.id.common_title));
        // Default title text; setTitle(-1) keeps it.
        title.setText(R.string.toast_str);

        contentLayout = ((LinearLayout) contentView
                .findViewById(R.id.common_content));
    }

    @SuppressWarnings("deprecation")
    private void setBackground() {
        contentLayout.setBackgroundResource(R.drawable.white_corner);
    }

    public void setHeaderViewBackGround(int color) {
        title.setBackgroundColor(color);
    }

    /**
     * 0 hides the title bar, -1 leaves the current text (the toast_str default unless changed),
     * and any other value is loaded as a string resource.
     */
    @Override
    public void setTitle(int titleStr) {
        if (titleStr == 0) {
            title.setVisibility(View.GONE);
        } else {
            if (titleStr == -1) {

            } else {
                title.setText(titleStr);
            }
        }

    }

    public void setTitleSize(int size) {
        title.setTextSize(size);
    }

    /**
     * Hides the bar when UiUtil.isStringNull reports the string as empty; otherwise shows the
     * text.
     */
    public void setTitle(String titleStr) {
        if (UiUtil.isStringNull(titleStr)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
    }

    /**
     * The frame replaces v as the dialog content, and v is added to contentLayout, so each call
     * appends after any view added earlier.
     */
    @Override
    public void setContentView(View v) {
        super.setContentView(contentView);
        contentLayout.addView(v);
    }

}
