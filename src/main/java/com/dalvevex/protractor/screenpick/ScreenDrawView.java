/*
 * Draws an on-screen protractor: a dial image, two arms from the view centre (red and gray) each
 * with a handle, and the angle between them as text. onMeasure lays out the centre, the radius and
 * the starting arms, with red pointing up and gray pointing right at 90°. onTouchEvent picks the
 * pressed handle on ACTION_DOWN and, on each ACTION_MOVE, turns that arm toward the finger. Both
 * arm updates end in computeInclude_cos1, which sets includeAngle for onDraw. Handle hit
 * rectangles are rebuilt in onDraw, so touches are tested against the last drawn handle positions.
 */
package com.dalvevex.protractor.screenpick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.MathUtil;
import com.dalvevex.protractor.util.UiUtil;

import java.text.DecimalFormat;

public class ScreenDrawView extends View {
    private Bitmap mBitmap;
    private Rect bitSrc;
    private Paint bitPaint;
    private RectF bitDest;
    private Bitmap touchBitmap_V, touchBitmap_H;
    private Rect touchSrc;
    private PointF
            touchPointF_V = new PointF(),
            touchPointF_H = new PointF();
    private RectF touchDest_V = new RectF(), touchDest_H = new RectF();
    /**
     * Selects which handle the current gesture drags; it is set on ACTION_DOWN and kept until the
     * next one.
     */
    private final static int MODE_NULL = 0;
    private final static int MODE_VERTICAL = 1;
    private final static int MODE_HORIZONTAL = 2;

    private int currMode = MODE_NULL;

    public Paint linePaint;
    /**
     * haveMoveLine becomes true once a handle is grabbed; onMeasure resets the layout unless both
     * flags are true.
     */
    public boolean haveMoveLine = false;
    public boolean haveMoveView = false;
    private float degree_V, degree_H;
    private float lineX_V, lineY_V;
    private float lineX_H, lineY_H;

    private TextPaint textPaint;
    private Rect mCenterTextRect;

    DecimalFormat format;
    private int width, height;
    private int centerX, centerY;
    private int radius;
    private float circleRadius;
    private int touchImgSize;
    /**
     * Angle between the arms in degrees, 0 to 180; it starts at 90 to match the initial layout.
     */
    private double includeAngle = 90;

    public ScreenDrawView(Context context) {
        super(context);
        common(context);
    }


    public ScreenDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public ScreenDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public ScreenDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        common(context);
    }


    private void common(Context context) {
        mCenterTextRect = new Rect();
        format = new DecimalFormat("0.0");
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.protractor1);
        bitSrc = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        touchBitmap_H = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_gray);
        touchBitmap_V = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_red);
        touchSrc = new Rect(0, 0, touchBitmap_H.getWidth(), touchBitmap_H.getHeight());
        touchImgSize = UiUtil.dp2px(context, 15);

        int paintSize = UiUtil.sp2px(context, 1);
        // The centre dot's radius is twice the stroke width.
        circleRadius = paintSize * 2;

        bitPaint = new Paint();
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_0048ff));
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(paintSize);

        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_0048ff));
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(UiUtil.sp2px(context, 20));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bitDest is created in onMeasure, so drawing relies on a measure pass having run first.
        canvas.drawBitmap(mBitmap, bitSrc, bitDest, bitPaint);

        // Paint style stays FILL, so this is a solid dot. It uses linePaint's current colour,
        // which after the first frame is the red set below.
        canvas.drawCircle(centerX, centerY, circleRadius, linePaint);

        linePaint.setColor(getResources().getColor(R.color.table_gray));
        canvas.drawLine(centerX, centerY, lineX_H, lineY_H, linePaint);
        linePaint.setColor(getResources().getColor(R.color.table_red));
        canvas.drawLine(centerX, centerY, lineX_V, lineY_V, linePaint);

        // Each handle rect is a 2*touchImgSize square around the handle centre, and ACTION_DOWN
        // hit-tests against it.
        touchDest_H.set(touchPointF_H.x - touchImgSize, touchPointF_H.y - touchImgSize, touchPointF_H.x + touchImgSize, touchPointF_H.y + touchImgSize);
        canvas.drawBitmap(touchBitmap_H, touchSrc, touchDest_H, bitPaint);
        touchDest_V.set(touchPointF_V.x - touchImgSize, touchPointF_V.y - touchImgSize, touchPointF_V.x + touchImgSize, touchPointF_V.y + touchImgSize);
        canvas.drawBitmap(touchBitmap_V, touchSrc, touchDest_V, bitPaint);
        drawCenterText(canvas, includeAngle);
    }


    private void drawCenterText(Canvas mCanvas, double value) {
        String centerText = format.format(value) + "°";
        textPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth = mCenterTextRect.width();
        // Text is centred on centerX by its measured width, with the baseline at 1.5*centerY; e.g.
        // 90 renders as 90.0°.
        mCanvas.drawText(centerText, centerX - centerTextWidth / 2, centerY + centerY / 2, textPaint);
    }

    PointF startPoint_V = new PointF();
    PointF startPoint_H = new PointF();
    float currRotation_V;
    float currRotation_H;
    float oldRotation_V;
    float oldRotation_H;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The red handle is tested first, so it wins where the handles overlap.
                if (touchDest_V.contains(x, y)) {
                    haveMoveLine = true;
                    startPoint_V.x = x;
                    startPoint_V.y = y;
                    currMode = MODE_VERTICAL;
                } else if (touchDest_H.contains(x, y)) {
                    haveMoveLine = true;
                    startPoint_H.x = x;
                    startPoint_H.y = y;
                    currMode = MODE_HORIZONTAL;
                } else {
                    currMode = MODE_NULL;
                }
                break;

            // Redraws on every move, even when no handle is held.
            case MotionEvent.ACTION_MOVE:
                if (currMode == MODE_VERTICAL) {
                    computeDegree_V(x, y);
                } else if (currMode == MODE_HORIZONTAL) {
                    computeDegree_H(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (currMode == MODE_VERTICAL) {
                    oldRotation_V = currRotation_V;
                } else if (currMode == MODE_HORIZONTAL) {
                    oldRotation_H = currRotation_H;
                }
                break;

        }



        // Always consumes the event; otherwise the view would not receive the MOVE and UP events
        // of the gesture.
        return true;
    }


    private void computeDegree_V(float x, float y) {
        currRotation_V = -(oldRotation_V + MathUtil.rotation(x, y, centerX, centerY) + MathUtil.rotation(startPoint_V.x, startPoint_V.y, centerX, centerY));
        float detaX = x - centerX;
        float detaY = y - centerY;

        // abs(atan2) gives the angle from the +x axis, and the sign comes from whether the finger
        // is below the centre, so radian lies in [-π, π). E.g. a finger straight above the centre
        // gives atan2 = -π/2, kept negative, so the arm ends at (centerX, centerY - radius).
        double radian = Math.abs(Math.atan2(detaY, detaX)) * (y > centerY ? 1 : -1);
        degree_V = (float) Math.toDegrees(radian);

        // The arm always has length radius, however far the finger is. The handle sits at
        // radius/2, which is integer division.
        lineX_V = (float) (centerX + radius * Math.cos(radian));
        lineY_V = (float) (centerY + radius * Math.sin(radian));

        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(radian));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(radian));
        computeInclude_cos1();
    }


    private void computeDegree_H(float x, float y) {
        currRotation_H = oldRotation_H + MathUtil.rotation(x, y, centerX, centerY) - MathUtil.rotation(startPoint_H.x, startPoint_H.y, centerX, centerY);

        float detaX = x - centerX;
        float detaY = y - centerY;

        // Uses the same angle mapping as computeDegree_V.
        double radian = Math.abs(Math.atan2(detaY, detaX)) * (y > centerY ? 1 : -1);
        degree_H = (float) Math.toDegrees(radian);

        lineX_H = (float) (centerX + radius * Math.cos(radian));
        lineY_H = (float) (centerY + radius * Math.sin(radian));

        touchPointF_H.x = (float) (centerX + radius / 2 * Math.cos(radian));
        touchPointF_H.y = (float) (centerY + radius / 2 * Math.sin(radian));
        computeInclude_cos1();
    }


    private void computeInclude_tan(double av, double ah) {
        double tan = Math.abs((ah - av) / (1 + av * ah));
        double radian = Math.atan(tan);
        double i = Math.toDegrees(radian);
    }

    @Deprecated/*已弃用的*/
    private void computeInclude_cos() {
        double up = lineX_V * lineX_H + lineY_V * lineY_H;
        double down = Math.sqrt(lineX_V * lineX_V + lineY_V * lineY_V) * Math.sqrt(lineX_H * lineX_H + lineY_H * lineY_H);
        double cos = up / down;
        double radian = Math.acos(cos);
        double i = Math.toDegrees(radian);
    }

    private void computeInclude_cos1() {
        // When both arms have length r, the midpoint of their ends lies r·cos(θ/2) from the
        // centre, so θ = 2·acos(d/r). E.g. with r 100 and perpendicular arms, the ends are (100,0)
        // and (0,-100) from the centre and the midpoint is (50,-50). That gives d ≈ 70.7,
        // acos(0.707) = 45° and an angle of 90°.
        float tcenterX = (lineX_H + lineX_V) / 2;
        float tcenterY = (lineY_H + lineY_V) / 2;

        // Opposite arms put the midpoint exactly on the centre, and this case returns 180
        // directly.
        if (tcenterX == centerX && tcenterY == centerY) {
            includeAngle = 180.0;
            return;
        }
        double distance1 = MathUtil.distance(tcenterX, tcenterY, centerX, centerY);
        // The red arm's length serves as r.
        double distance2 = MathUtil.distance(lineX_V, lineY_V, centerX, centerY);
        double cos = distance1 / distance2;
        double radian = Math.acos(cos);
        double i = Math.toDegrees(radian);
        includeAngle = i * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // radius is half the width, and bitDest is a square of side width centred on the view, so
        // on a view shorter than it is wide the dial extends past the top and bottom.
        if (!haveMoveLine || !haveMoveView) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            radius = width / 2;

            centerX = width / 2;
            centerY = height / 2;

            // Each handle starts halfway along its arm. Red is at (centerX, centerY/2) with the
            // arm reaching y 0; gray is at (1.5*centerX, centerY) with the arm reaching x width.
            touchPointF_V.set(centerX, centerY / 2);
            touchPointF_H.set(centerX + centerX / 2, centerY);

            bitDest = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            touchDest_V.set(touchPointF_V.x - touchImgSize, touchPointF_V.y - touchImgSize, touchPointF_V.x + touchImgSize, touchPointF_V.y + touchImgSize);
            touchDest_H.set(touchPointF_H.x - touchImgSize, touchPointF_H.y - touchImgSize, touchPointF_H.x + touchImgSize, touchPointF_H.y + touchImgSize);

            lineX_V = centerX;
            lineY_V = 0;
            lineX_H = width;
            lineY_H = centerY;

        }

    }
}
