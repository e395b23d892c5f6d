/*
 * Draws a compact level in a square sized to the smaller available dimension. It shows a circle
 * outline and, when tilted, a rotated half-disc and an outlined ellipse, with the whole-degree
 * tilt as text. setYZValue computes the rotation angle and the tilt value. onDraw turns the whole
 * canvas a quarter turn counter-clockwise before drawing, so every shape and the text are drawn
 * sideways relative to the view.
 */
package com.dalvevex.protractor.ui.gradienter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.MathUtil;
import com.dalvevex.protractor.util.UiUtil;

public class SmallGradienterView extends View {

    private Canvas mCanvas;
    private int width;
    private int levelCircleRadius;
    int x0, y0;
    int value;
    private Paint whiteFillPaint;
    private Paint grayPaint;
    private Paint grayboardPaint;
    private Rect mCenterTextRect;
    private Paint mCenterPaint;
    RectF rectf = new RectF(), arcRectf = new RectF();
    private int zVal = 0;
    private int yVal = 0;
    float angelShort;
    private Paint whitePaint = new Paint();

    public void setYZValue(float yValue, float zValue) {
        yVal = (int) yValue;
        zVal = (int) zValue;
        angelShort = MathUtil.rotate(yVal, zVal);
        // The tilt is taken from the unrounded floats, then truncated.
        value = (int) MathUtil.distance(yValue, zValue);
    }

    public SmallGradienterView(Context context) {
        this(context, null);
    }

    public SmallGradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallGradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(2);
        whitePaint.setColor(context.getResources().getColor(R.color.white));
        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xFF018DCA);
        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xFF80CBF6);
        grayboardPaint = new Paint();
        grayboardPaint.setStyle(Paint.Style.STROKE);
        grayboardPaint.setAntiAlias(true);
        grayboardPaint.setStrokeWidth(2);
        grayboardPaint.setColor(context.getResources().getColor(R.color.deepGray));
        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.STROKE);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(UiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xFFC10000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        mCanvas.save();
        // The -90 rotation covers everything drawCircle paints; restore() returns the canvas to
        // normal.
        mCanvas.rotate(-90, x0, y0);
        drawCircle();
        mCanvas.restore();
    }

    private void drawCircle() {
        mCanvas.save();
        mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);
        // When level, only the outline is drawn, with no ellipse and no text.
        if (zVal != 0 || yVal != 0) {
            float valX = x0 - levelCircleRadius, valY = y0 - levelCircleRadius;
            if (zVal != 0) {
                valX = x0 + (zVal / Math.abs(zVal)) * levelCircleRadius * (1 - Math.abs(zVal) * 1.0f / 180);
            }
            if (yVal != 0) {
                valY = y0 + (yVal / Math.abs(yVal)) * levelCircleRadius * (1 - Math.abs(yVal) * 1.0f / 180);
            }
            float abs;
            if (Math.abs(zVal) > Math.abs(yVal)) {
                abs = Math.abs(x0 - valX);
            } else {
                abs = Math.abs(y0 - valY);
            }
            // Inset 2 px horizontally to match the half-disc, so the ellipse stays inside the
            // outline.
            rectf.set(x0 - levelCircleRadius + 2, y0 - abs,
                    x0 + levelCircleRadius - 2, y0 + abs);
            mCanvas.rotate(angelShort, x0, y0);
            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2,
                    x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
            // Drawn a second time with the stroke paint to outline the filled ellipse.
            mCanvas.drawOval(rectf, grayboardPaint);
            // Drawn inside the rotated canvas, so the number turns with the ellipse.
            drawCenterText(value);
        }
        mCanvas.restore();
    }

    private void drawCenterText(int value) {
        String centerText = value + "°";
        mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth = mCenterTextRect.width();
        // The baseline sits on y0, so the text appears just above the centre.
        mCanvas.drawText(centerText, x0 - centerTextWidth / 2, y0, mCenterPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width1 = MeasureSpec.getSize(widthMeasureSpec);
        int height1 = MeasureSpec.getSize(heightMeasureSpec);
        // Example spec 300x400: width 300, radius 145, centre (150, 150). The 5 px keeps the 2 px
        // outline inside the view.
        width = Math.min(width1, height1);
        levelCircleRadius = width / 2 - 5;
        x0 = width / 2;
        y0 = x0;
        setMeasuredDimension(width, width);
    }
}
