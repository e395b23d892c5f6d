/*
 * Draws a circular magnifier. The bitmap passed to setBitmap is scaled by factor, clipped to a
 * circle inside a 2*RADIUS square, and covered by a frame image from the loupe selected in
 * MarketFragment. common builds the clip path, scale matrix, paint and frame once at construction.
 * onDraw paints nothing until setBitmap has supplied a bitmap.
 */
package com.dalvevex.protractor.screenpick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.fragment.MarketFragment;
import com.dalvevex.protractor.util.UiUtil;

public class PathView extends View {
    public static int RADIUS = UiUtil.dp2px(Myapp.mContext, 100);
    public static final int MARGIN =UiUtil.dp2px(Myapp.mContext, 5);
    public static float factor = 2f;
    private final Path mPath = new Path();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap, mBitmap;
    private int centerX;
    private int centerY;
    private int touchX;
    private int touchY;
    private Paint mPaint;
    Rect srcRect;
    RectF destRectf;

    public PathView(Context context) {
        super(context);
        common(context);
    }

    public PathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    /**
     * Passes the previous image to UiUtil.clearBmp before keeping the new one. centerX and centerY
     * are always RADIUS/2, so the first translate in onDraw is zero.
     */
    public void setBitmap(Bitmap bit, int touchX, int touchY) {
        UiUtil.clearBmp(bitmap);
        this.bitmap = bit;
        this.centerX = RADIUS / 2;
        this.centerY = RADIUS / 2;
        this.touchX = touchX;
        this.touchY = touchY;

        invalidate();
    }


    private void common(Context context) {
        // The circle is centred in the 2*RADIUS square and inset by MARGIN from its edge.
        mPath.addCircle(RADIUS, RADIUS, RADIUS - MARGIN, Path.Direction.CW);
        matrix.setScale(factor, factor);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        // If the selected index has no entry or decoding throws, a fixed drawable is used instead.
        try {
            mBitmap = BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]);
        } catch (Exception e) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        destRectf = new RectF();
        // The frame is stretched RADIUS/3 past each side of the square; e.g. RADIUS 300 px gives
        // -100..700.
        float temp = RADIUS / 3F;
        destRectf.set(-temp, -temp, RADIUS * 2 + temp, RADIUS * 2 + temp);
    }

    float dx;
    float dy;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawColor(0);
            canvas.save();
            canvas.translate(centerX - RADIUS / 2, centerY - RADIUS / 2);
            canvas.clipPath(mPath);
            // With factor 2, RADIUS - centerX*factor is 0, so a touch right of RADIUS puts the
            // scaled image's left edge at 0. Otherwise the image's right edge is moved to
            // 2*RADIUS; e.g. width 200 and RADIUS 300 give dx = 200, so the 400 px image spans
            // 200..600.
            if (touchX > RADIUS) {
                dx = RADIUS - centerX * factor;
            } else {
                dx = RADIUS - centerX * factor + (RADIUS - bitmap.getWidth()) * factor;
            }
            // The same rule applies vertically: a touchY not past RADIUS aligns the scaled image's
            // bottom with 2*RADIUS.
            if (touchY > RADIUS) {
                dy = RADIUS - centerY * factor;
            } else {
                dy = RADIUS - centerY * factor + (RADIUS - bitmap.getHeight()) * factor;
            }
            canvas.translate(dx, dy);
            canvas.drawBitmap(bitmap, matrix, null);
            // Restoring drops the clip and offset, so the frame is drawn unclipped over the
            // magnified image.
            canvas.restore();
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
        }
    }
}
