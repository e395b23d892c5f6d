/*
 * Draws the large level dial. onMeasure places the circle centre horizontally and raises it above
 * the vertical middle, with a radius of a third of the width. A background bitmap is fitted into a
 * square outMargin larger than the circle. setYZValue stores whole-degree tilts and a rotation
 * angle from MathUtil.rotate. onDraw paints the bitmap, then a half-disc and an ellipse rotated by
 * that angle about the centre. The ellipse's half-height shrinks as the larger tilt grows.
 */
package com.dalvevex.protractor.ui.gradienter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.MathUtil;
import com.dalvevex.protractor.util.UiUtil;

public class GradienterView extends View {

    private Canvas mCanvas;
    private int width;
    private int height;
    private int levelCircleRadius;
    int x0, y0;
    private Paint whiteFillPaint;
    private Paint grayPaint;
    private Rect mCenterTextRect;
    private Paint mCenterPaint;
    private Bitmap shaderBit;
    private Paint imgPaint = new Paint();
    /**
     * The source rect covers the whole bitmap; the destination is set in onMeasure.
     */
    private Rect shaderSrcRect, shaderDestRect = new Rect();
    private int outMargin;
    RectF rectf = new RectF(), arcRectf = new RectF();
    private int zVal = 0;
    private int yVal = 0;
    private int value = 0;
    /**
     * Rotation in degrees applied about (x0, y0) to the half-disc and ellipse.
     */
    public float angelShort = 0;
    private Paint whitePaint = new Paint();

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setYZValue(float yValue, float zValue) {
        // Truncation toward zero means tilts under 1 degree count as level, e.g. 0.7 becomes 0.
        yVal = (int) yValue;
        zVal = (int) zValue;
        angelShort = MathUtil.rotate(yVal, zVal);
    }

    public GradienterView(Context context) {
        this(context, null);
    }

    public GradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(3);
        whitePaint.setColor(context.getResources().getColor(R.color.white));
        whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setAntiAlias(true);
        whiteFillPaint.setColor(0xFF2C82FD);
        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(0xFF4D96FF);
        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(UiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xFFC10000);
        outMargin = UiUtil.sp2px(context,17);
        shaderBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.gradienter_shader);
        shaderSrcRect = new Rect(0, 0, shaderBit.getWidth(), shaderBit.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        canvas.drawBitmap(shaderBit, shaderSrcRect, shaderDestRect, imgPaint);
        drawCircle();
    }

    private void drawCircle() {
        mCanvas.save();
        // Level on both axes: a full circle with no rotation.
        if (zVal == 0 && yVal == 0) {
            rectf.set(x0 - levelCircleRadius, y0 - levelCircleRadius,
                    x0 + levelCircleRadius, y0 + levelCircleRadius);
            mCanvas.drawOval(rectf, grayPaint);
        } else {
            // These defaults only matter for an axis whose value is zero.
            float valX = x0 - levelCircleRadius, valY = y0 - levelCircleRadius;
            if (zVal != 0) {
                // Integer division gives the sign ±1. Example: radius 100, zVal 45 gives x0 +
                // 100*(1-0.25) = x0 + 75, and -45 gives x0 - 75. The offset falls from the full
                // radius at 0 to nothing at 180.
                valX = x0 + (zVal / Math.abs(zVal)) * levelCircleRadius * (1 - Math.abs(zVal) * 1.0f / 180);
            }
            if (yVal != 0) {
                valY = y0 + (yVal / Math.abs(yVal)) * levelCircleRadius * (1 - Math.abs(yVal) * 1.0f / 180);
            }
            float abs;
            // The axis with the larger tilt sets the ellipse half-height. With radius 100 and yVal
            // 90 the larger, abs is 50, making an ellipse 200 wide and 100 tall. Ties take the y
            // axis.
            if (Math.abs(zVal) > Math.abs(yVal)) {
                abs = Math.abs(x0 - valX);
            } else {
                abs = Math.abs(y0 - valY);
            }
            rectf.set(x0 - levelCircleRadius, y0 - abs,
                    x0 + levelCircleRadius, y0 + abs);
            // The rotation is applied before both shapes so they turn together; restore() undoes
            // it.
            mCanvas.rotate(angelShort, x0, y0);

            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2,
                    x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            // Sweeping 0 to 180 clockwise from three o'clock with the centre included fills the
            // lower half-disc, inset 2 px.
            mCanvas.drawArc(arcRectf, 0, 180, true, whiteFillPaint);
            mCanvas.drawOval(rectf, grayPaint);
        }
        mCanvas.restore();
    }

    private void drawText() {
        String centerText = "当前坡度";
        mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth = mCenterTextRect.width();
        int centerTextHeight = mCenterTextRect.height();
        mCanvas.drawText(centerText, x0 - centerTextWidth / 2, y0 - centerTextHeight / 2, mCenterPaint);
    }

    private void drawCenterText(int value) {
        String centerText = value + "°";
        mCenterPaint.getTextBounds(centerText, 0, centerText.length(), mCenterTextRect);
        int centerTextWidth = mCenterTextRect.width();
        int centerTextHeight = mCenterTextRect.height();
        mCanvas.drawText(centerText, x0 - centerTextWidth / 2, y0 + centerTextHeight / 2, mCenterPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Example width 900: radius 300, bottomWidth 400, and bottomHeight 400*189/448 = 168 by
        // integer division, so y0 = height/2 - 168.
        levelCircleRadius = width / 3;
        x0 = width / 2;
        int bottomWidth = levelCircleRadius*4/3;
        int bottomHeight = bottomWidth*189/448;
        y0 = height / 2-bottomHeight;
        // Extends outMargin past the circle on every side so the bitmap frames it.
        shaderDestRect.set(x0 - levelCircleRadius - outMargin, y0 - levelCircleRadius - outMargin
                , x0 + levelCircleRadius + outMargin, y0 + levelCircleRadius + outMargin);
        setMeasuredDimension(width, height);
    }
}
