package com.dalvevex.protractor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.protractor.minterface.PosValueInterface;

/**
 * Vertical slider: the top is max, the bottom 0. Each touch down or drag moves the thumb and
 * tells the PosValueInterface the new value.
 */
public class VerticalProgress extends View {
    private int max = 100;
    private int progress;
    private PosValueInterface pvInterface;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalProgress(Context context) {
        this(context, null);
    }

    public VerticalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setPvInterface(PosValueInterface pvInterface) {
        this.pvInterface = pvInterface;
    }

    /**
     * The thumb's radius; the track runs between the centres of its top and bottom positions.
     */
    private float thumbRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float cx = getWidth() / 2f;
        float thumbY = r + (getHeight() - 2 * r) * (max - progress) / max;
        paint.setStrokeWidth(r / 2);
        paint.setColor(0x88FFFFFF);
        canvas.drawLine(cx, r, cx, thumbY, paint);
        paint.setColor(0xFF2C82FD);
        canvas.drawLine(cx, thumbY, cx, getHeight() - r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, thumbY, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float r = thumbRadius();
            float length = getHeight() - 2 * r;
            // A touch at the top of the track gives max, at its bottom 0; beyond them it stops.
            int value = Math.round((length - (event.getY() - r)) / length * max);
            progress = Math.max(0, Math.min(max, value));
            invalidate();
            if (pvInterface != null) {
                pvInterface.setValue(progress);
            }
        }
        return true;
    }
}
