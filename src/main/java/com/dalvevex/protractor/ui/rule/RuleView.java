package com.dalvevex.protractor.ui.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.UiUtil;

/**
 * A vertical ruler along the left edge, zero at the view's top, one mark per millimetre from the
 * display's real dpi (25.4 mm an inch). The finger drags a line whose distance from zero is shown
 * in centimetres in the length TextView.
 */
public class RuleView extends View {

    private final float pxPerMm;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineY = -1;
    private TextView lengthView;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pxPerMm = getResources().getDisplayMetrics().ydpi / 25.4f;
        markPaint.setColor(Color.BLACK);
        markPaint.setStrokeWidth(1);
        markPaint.setTextSize(UiUtil.sp2px(context, 12));
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(UiUtil.dp2px(context, 1));
    }

    public void setLengthView(TextView lengthView) {
        this.lengthView = lengthView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float unit = getWidth() / 20f;
        float textSize = markPaint.getTextSize();
        for (int mm = 0; mm * pxPerMm < getHeight(); mm++) {
            float y = mm * pxPerMm;
            // Centimetres get the longest, numbered mark, half centimetres a middle one.
            float length = mm % 10 == 0 ? unit * 3 : mm % 5 == 0 ? unit * 2 : unit;
            canvas.drawLine(0, y, length, y, markPaint);
            if (mm % 10 == 0) {
                canvas.drawText(String.valueOf(mm / 10), length + 8, Math.max(y + textSize / 3, textSize), markPaint);
            }
        }
        if (lineY >= 0) {
            canvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch above zero counts as zero.
        lineY = Math.max(0, event.getY());
        if (lengthView != null) {
            lengthView.setText(getContext().getString(R.string.rule_length, lineY / pxPerMm / 10));
        }
        invalidate();
        return true;
    }
}
