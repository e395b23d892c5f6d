/*
 * Turns two-finger touch gestures into pinch zoom and pan on a Matrix shared with the draw view.
 * ACTION_POINTER_DOWN records both finger positions, their spacing and midpoint, and sets the
 * view's isRateMode flag. Each ACTION_MOVE compares the new positions with the stored ones,
 * derives a scale factor and a translation, posts both to the matrix and invalidates the view. The
 * stored positions, distance and midpoint carry state from one event to the next, so a
 * pointer-down must come before the moves for the deltas to mean anything.
 */
package com.dalvevex.protractor.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.dalvevex.protractor.util.MathUtil;
import com.dalvevex.protractor.view.BaseDrawView;

public class ScalePlugin {
    /**
     * Finger spacing at the last applied scale step; the next scale factor is the new spacing
     * divided by this.
     */
    float oldDist = 1f;
    public float x0, x1, y0, y1;
    PointF mid = new PointF();
    public float scale = 1.0f;
    float tranX = 0.0f;
    float tranY = 0.0f;
    int xTranCount = 0;
    int yTranCount = 0;
    private Matrix matrix;
    private BaseDrawView drawView;

    public ScalePlugin(BaseDrawView drawView, Matrix matrix) {
        this.drawView = drawView;
        this.matrix = matrix;
    }

    public void scaleMode(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float tempX0 = event.getX(0);
                float tempY0 = event.getY(0);
                float tempX1 = event.getX(1);
                float tempY1 = event.getY(1);
                float tempDist;
                // Scaling happens only when the finger distance changed by more than 4 pixels,
                // which filters jitter; with oldDist 200 and a new spacing of 220, scale becomes
                // 1.1 and oldDist becomes 220.
                double tempRate = MathUtil.distance(tempX0, tempY0, tempX1, tempY1)
                        - MathUtil.distance(x0, y0, x1, y1);
                if (Math.abs(tempRate) > 4) {
                    tempDist = MathUtil.spacing(event);
                    scale = tempDist / oldDist;
                    oldDist = tempDist;
                } else {
                    scale = 1.0f;
                }

                // The product is positive only when both fingers moved the same way horizontally,
                // so a pan shifts by the midpoint change; with mid.x 300 and fingers at 310 and
                // 330, the new midpoint is 320 and tranX is 20.
                if ((tempX0 - x0) * (tempX1 - x1) > 0) {
                    float tempTranX = (tempX0 + tempX1) / 2;
                    if (tempTranX > mid.x) {
                        tranX = tempTranX - mid.x;
                        xTranCount++;
                    } else {
                        tranX = tempTranX - mid.x;
                        xTranCount--;
                    }
                    mid.x = tempTranX;
                } else {
                    tranX = 0;
                }

                // Same pan test on the vertical axis; opposite finger motion gives no vertical
                // shift.
                if ((tempY0 - y0) * (tempY1 - y1) > 0) {
                    float tempTranY = (tempY0 + tempY1) / 2;
                    if (tempTranY > mid.y) {
                        tranY = tempTranY - mid.y;
                        yTranCount++;
                    } else {
                        tranY = tempTranY - mid.y;
                        yTranCount--;
                    }
                    mid.y = tempTranY;
                } else {
                    tranY = 0;
                }
                // Positions are saved so the next move measures deltas from this event.
                x0 = tempX0;
                x1 = tempX1;
                y0 = tempY0;
                y1 = tempY1;
                // mapRadius(1) tracks the current zoom; scaling stops shrinking below 0.1 and
                // stops growing beyond 800, while translation still applies.
                if (!(matrix.mapRadius(1) <= 0.1 && scale < 1)
                        && !(matrix.mapRadius(1) >= 800 && scale > 1))
                    matrix.postScale(scale, scale, mid.x, mid.y);
                matrix.postTranslate(tranX, tranY);
                drawView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Flags the view as being in two-finger mode and seeds the baseline the move
                // deltas depend on.
                drawView.isRateMode = true;
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
                oldDist = MathUtil.spacing(event);
                MathUtil.midPoint(mid, event);
                break;
        }
    }
}
