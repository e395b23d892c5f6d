/*
 * A protractor view drawn over an image: the image is fitted into the view through matrix, and
 * over it go a dial bitmap, a center dot, the measured line, a move icon at the center and a
 * rotate icon on the baseline. One-finger touches pick a mode in touch_start from where they land,
 * and touch_move then drags the center, turns the baseline by currRotation, or sets the measured
 * direction; several fingers go to ScalePlugin, which edits matrix. After each change
 * computeDegree and getTrueDegree work out the angle and send it through PicCallback.result. tran
 * and rate cache the matrix offset and scale, and tranPoint and reverseTranPoint convert the dial
 * center between view and image coordinates with them.
 */
package com.dalvevex.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.fragment.MarketFragment;
import com.dalvevex.protractor.plugin.ScalePlugin;
import com.dalvevex.protractor.util.MathUtil;
import com.dalvevex.protractor.util.UiUtil;

public class DrawView extends BaseDrawView {
    /**
     * Computed when the class loads, from Myapp.mContext, so that context must exist first.
     */
    private static final float paintWidth = UiUtil.dp2px(Myapp.mContext, 2);

    public int mWidth;
    public int mHeight;
    /**
     * Starts as mWidth; the dial is drawn halfRadius to each side of the center and the measured
     * line is halfRadius long.
     */
    public int radius; //半径
    public int halfRadius; //半径的一半

    public Bitmap mDrawBitmap;
    private Bitmap mBitmap;

    /**
     * Image size; getBWH replaces these with the drawn bitmap's size.
     */
    public int bw = Myapp.getmSWidth();
    public int bh = Myapp.getmSHeight();
    public Canvas mDrawCanvas;
    public Paint mPaint;

    Rect srcRect;
    RectF destRectf;
    public Paint linePaint;

    public Matrix matrix = new Matrix();

    /**
     * Dial center in image coordinates; -1 means not placed yet, and onDraw skips the whole
     * overlay until then.
     */
    float tempx = -1;
    float tempy = -1;

    float scale = 1.0f;// 放大比例
    /**
     * Current view pixels per image pixel, read from matrix by setTranRate.
     */
    float rate = 1.0f;

    /**
     * Where matrix puts the image origin in the view.
     */
    private float[] tran = {0, 0}; // 偏移值

    private float degree = 0; // 角度

    private boolean isRotateDial = false;
    private boolean isShowDial = true;

    public boolean isRotateDial() {
        return isRotateDial;
    }

    public void setRotateDial(boolean rotateDial) {
        isRotateDial = rotateDial;
        invalidate();
    }

    public boolean isShowDial() {
        return isShowDial;
    }

    public void setShowDial(boolean showDial) {
        isShowDial = showDial;
        invalidate();
    }

    /**
     * Takes effect on the next draw, since onDraw rebuilds the dial rectangle from halfRadius;
     * this method does not invalidate.
     */
    public void setRadius(int r) {
        radius = r;
        halfRadius = r / 2;
    }

    public DrawView(Context context, PicCallback picCallback, int width, int height, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.picCallback = picCallback;
        // A zero or negative size falls back to a square as wide as the screen.
        if (width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = Myapp.getmSWidth();
            mHeight = mWidth;
        }
        radius = mWidth;
        halfRadius = radius / 2;

        if (UiUtil.isBitmapNotNull(bitmap)) {
            mDrawBitmap = bitmap;
        } else {
            mDrawBitmap = UiUtil.createBitmap(mWidth, mHeight);
        }
        // common needs mDrawBitmap for the image size, and the dial bitmap below must be decoded
        // before srcRect, protractorHeight and initOptBtn read its size.
        common(context);
        initPlugin();

        try {
            // Any exception from the lookup or decode falls back to screen_pick_bg1.
            mBitmap = BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment
                    .getSelectPos()]);
        } catch (Exception e) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        destRectf = new RectF();
        destRectf.set(0, 0, radius, protractorHeight());
        initOptBtn(context);
    }


    private int clickAreaSize; // 可点击区域
    private int halfArea; // 点击区域一半
    private int clickIconSize; // 图标点击
    private int halfIcon;// 图标点击的一半
    private Bitmap rotateIcon; // 可旋转图标
    private Bitmap moveIcon; // 可移动图标
    Rect iconSrc; // 图标的src
    RectF moveDest; // 可移动图标的目标区域
    RectF rotateDest; // 可旋转图标目标位置

    /**
     * Both icons are 40 dp squares; the rectangles built here are reset around the center in
     * onDraw and used by touch_start for hit tests.
     */
    private void initOptBtn(Context context) {
        clickAreaSize = UiUtil.dp2px(context, 60);
        halfArea = clickAreaSize / 2;

        clickIconSize = UiUtil.dp2px(context, 40);
        halfIcon = clickIconSize / 2;


        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_rotate);
        moveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.draw_arrow);
        // Sized from rotateIcon and used as the source rectangle for both icons.
        iconSrc = new Rect(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());

        int tempH = protractorHeight();

        moveDest = new RectF(halfRadius - halfIcon, tempH / 2 - halfIcon, halfRadius + halfIcon, tempH / 2 + halfIcon);
        rotateDest = new RectF(radius * 3 / 4 - halfIcon, tempH / 2 - halfIcon, radius * 3 / 4 + halfIcon, tempH / 2 + halfIcon);
    }

    /**
     * Keeps the dial bitmap's aspect in integer math: radius 1000 with a 600x300 bitmap gives 500.
     */
    private int protractorHeight() {
        return radius * mBitmap.getHeight() / mBitmap.getWidth();
    }

    private ScalePlugin scalePlugin;

    private void initPlugin() {
        scalePlugin = new ScalePlugin(this, matrix);
    }

    /**
     * Fits the whole image inside the view without distortion, then centers it. A 2000x1000 image
     * in a 1000x1000 view: the image ratio 2 beats 1, so width fills (tempW 1000, tempH 500, scale
     * 0.5) and the image moves down (1000 - 500) / 2 = 250. Any earlier pinch zoom is discarded by
     * the reset.
     */
    private void initScaleTran() {
        float bitWHR = bw * 1.0f / bh; // 位图原始宽高比
        float screenWHR = mWidth * 1.0f / mHeight;
        matrix.reset();
        //首先缩放画布
        float tempW, tempH;
        if (bitWHR > screenWHR) {
            // 画布与图片相同的放大倍数
            tempW = mWidth;
            tempH = bh * tempW / bw;
            scale = (tempW / bw);
        } else {
            tempH = mHeight;
            tempW = bw * tempH / bh;
            scale = (tempH / bh);
        }
        matrix.postScale(scale, scale);
        // 居中
        float tempTranX = (mWidth - tempW) / 2;
        float tempTranY = (mHeight - tempH) / 2;

        matrix.postTranslate(tempTranX, tempTranY);

        // 获取偏移值以及缩放比例
        setTranRate();
    }


    /**
     * getBWH must run before initScaleTran, which needs bw and bh; the dial is first placed at the
     * screen center, read as image coordinates and mapped into the view, and the measured line
     * starts with zero length.
     */
    private void common(Context context) {
        getBWH();
        initScaleTran();
        createPaint(context);
        //drawCanvas
        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);
        tempx = Myapp.getmSWidth() / 2;
        tempy = Myapp.getmSHeight() / 2;

        // Reads tempx and tempy set just above, not its parameters.
        reverseTranPoint(tempx, tempy);


        line1X = originalX;
        line1Y = originalY;

    }

    private void getBWH() {
        if (mDrawBitmap != null) {
            bw = mDrawBitmap.getWidth();
            bh = mDrawBitmap.getHeight();
        } else {
            bw = Myapp.getmSWidth();
            bh = Myapp.getmSHeight();
        }
    }

    private void createPaint(Context context) {
        mPaint = initPaint();

        paintSize = UiUtil.sp2px(context, 1);

        // The center dot is twice the line width across in radius.
        circleRadius = paintSize * 2;
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_0048ff));
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(paintSize);
    }

    private Paint initPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        return mPaint;
    }


    public Bitmap getBitmap() {
        return mDrawBitmap;
    }

    /**
     * The previous bitmap is handed to UiUtil.clearBmp before being replaced, and the fit is
     * rebuilt, so zoom resets while originalX and originalY stay where they were on screen.
     */
    public void setImgToCanvas(Bitmap bitmap) {
        UiUtil.clearBmp(mDrawBitmap);
        mDrawBitmap = bitmap;
        getBWH();
        initScaleTran();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the image is drawn through matrix; the overlay after restore uses view coordinates
        // directly.
        canvas.drawColor(0xffaaaaaa);
        canvas.save();
        canvas.setMatrix(matrix);
        if (UiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }
        canvas.restore();

        //非初始状态 才绘制
        if (tempx != -1 && tempy != -1) {

            // setRotateMatrix saves the canvas and exactly one of its two calls runs per draw,
            // matched by the restore at the end. With a rotating dial everything from the dial on
            // is turned by currRotation; otherwise only the baseline and rotate icon are.
            if (isRotateDial) {
                setRotateMatrix(canvas);
            }

            // Divides by the zoom so the stroke stays about 2 dp on screen as the image is scaled.
            mPaint.setStrokeWidth(paintWidth / rate);

            float left = originalX - halfRadius;
            float right = originalX + halfRadius;
            float top = originalY - halfRadius;
            float bottom = originalY + halfRadius;
            destRectf.set(left, top, right, bottom);

            if (isShowDial || isRotateDial) {
                canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
            }

            //绘制中心点
            canvas.drawCircle(originalX, originalY, circleRadius, linePaint);

            //绘制角度线
            canvas.drawLine(originalX, originalY, line1X, line1Y, linePaint);

            //绘制移动指示 头
            moveDest.set(originalX - halfIcon, originalY - halfIcon, originalX + halfIcon, originalY + halfIcon);
            canvas.drawBitmap(moveIcon, iconSrc, moveDest, mPaint);

            if (!isRotateDial) {
                setRotateMatrix(canvas);
            }

            canvas.drawLine(originalX, originalY, right, originalY, linePaint);

            // A quarter radius in from the baseline's right end, drawn in the rotated frame.
            rotateDest.set(right - radius / 4 - halfIcon, originalY - halfIcon, right - radius / 4 + halfIcon, originalY + halfIcon);
            canvas.drawBitmap(rotateIcon, iconSrc, rotateDest, mPaint);
            canvas.restore();
        }
    }


    Matrix boardMatrix = new Matrix();

    private void setRotateMatrix(Canvas canvas) {
        canvas.save();
        boardMatrix.reset();
        boardMatrix.postRotate(currRotation, originalX, originalY);
        canvas.concat(boardMatrix);
    }


    private int currMode = 0; // 0 预览，1 移动，2 旋转

    public void left() {
        if (Math.abs(degree) >= 180 && Math.abs(degree) < 180.1) {
            degree = 180;
        }
        degree -= 0.1;
        double tempRadian = (float) Math.toRadians(degree);
        line1X = (float) (originalX + halfRadius * Math.cos(tempRadian));
        line1Y = (float) (originalY + halfRadius * Math.sin(tempRadian));
        float tempDegree = getTrueDegree();
        tempRadian = Math.toRadians(tempDegree);
        if (picCallback != null) {
            picCallback.result(tempDegree, tempRadian);
        }
        invalidate();
    }


    /**
     * Mirror of left: from 180 the snap to -180 gives -179.9.
     */
    public void right() {
        if (Math.abs(degree) >= 180 && Math.abs(degree) < 180.1) {
            degree = -180;
        }
        degree += 0.1;
        double tempRadian = (float) Math.toRadians(degree);
        line1X = (float) (originalX + halfRadius * Math.cos(tempRadian));
        line1Y = (float) (originalY + halfRadius * Math.sin(tempRadian));
        float tempDegree = getTrueDegree();
        tempRadian = Math.toRadians(tempDegree);
        if (picCallback != null) {
            picCallback.result(tempDegree, tempRadian);
        }
        invalidate();
    }

    private Context context;
    private float line1X;
    private float line1Y;
    private float line2X;
    private float line2Y;
    private float paintSize;
    private float circleRadius;

    /**
     * Degrees grow clockwise on screen because y grows downward: a touch 10 right and 10 below the
     * center gives 45, 10 above gives -45. The absolute atan2 gets its sign from touchY alone, so
     * a touch straight left on the center's row gives -180, not 180.
     */
    private void computeDegree() {
        // -水平方向为零度基准
        float detaX = touchX - originalX;
        float detaY = touchY - originalY;
        double absRadian = Math.abs(Math.atan2(detaY, detaX)); // 取绝对值，范围 0 ~ π
        double radian = absRadian * (touchY > originalY ? 1 : -1);
        degree = (float) Math.toDegrees(radian);
        line1X = (float) (originalX + halfRadius * Math.cos(radian));
        line1Y = (float) (originalY + halfRadius * Math.sin(radian));
        float tempDegree = getTrueDegree();
        radian = Math.toRadians(tempDegree);
        if (picCallback != null) {
            picCallback.result(tempDegree, radian);
        }
    }

    /**
     * With a fixed dial, the angle to the rotated baseline is folded to 0..180: degree 170 with
     * currRotation -170 gives 340, reported as 20. Whole turns are dropped from the difference
     * first, so 700 counts as 340. With a rotating dial, touches are already in dial
     * coordinates, so degree is used as it is.
     */
    private float getTrueDegree() {
        float tempDegree;
        if (!isRotateDial) {
            // Example: degree -30 with currRotation 40 gives 70; degree 190 with currRotation 0
            // gives 170.
            tempDegree = Math.abs(degree - currRotation) % 360;
            if (tempDegree > 180.0f) {
                tempDegree = 360 - tempDegree;
            }
        } else {
            tempDegree = degree;
        }
        return tempDegree;
    }

    /**
     * Always consumes the event. With several fingers the zoom changes while originalX and
     * originalY stay put, so tranPoint records which image point now lies under the dial.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        int pc = event.getPointerCount();
        if (pc == 1) { // 单指操作
            drawMode(event, event.getX(), event.getY());
        } else { // 多指缩放
            isRateMode = true;
            scalePlugin.scaleMode(event);
            setTranRate();
            tranPoint(originalX, originalY);
        }
        return true;
    }


    private boolean drawMode(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // isRateMode blocks dragging until a new first finger goes down, so lifting one
                // finger after a pinch does not move anything.
                if (isRateMode) {
                    isRateMode = false;
                }
                startPoint.x = x;
                startPoint.y = y;
                touch_start(x, y);

                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRateMode) {
                    touch_move(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Commits the rotation so the next rotate drag starts from it.
                oldRotation = currRotation;
                if (picCallback != null) {
                    picCallback.dismissRotate();
                    if (currMode == 1) {
                        picCallback.dismissWheel();
                    }
                }
                break;
        }

        return true;
    }

    public void setCurrRotation(float rotation) {
        currRotation = rotation;
        oldRotation = rotation;
        invalidate();
    }

    float originalX;
    float originalY;
    float currRotation;
    float oldRotation;
    PointF startPoint = new PointF();

    /**
     * Adds the angle swept around the center since the touch went down, as the difference of
     * MathUtil.rotation for the current and start points, to the rotation held at that time.
     */
    private void computeRotateAndScale(PointF currPos) {
        currRotation = oldRotation + MathUtil.rotation(currPos.x, currPos.y, originalX, originalY)
                - MathUtil.rotation(startPoint.x, startPoint.y, originalX, originalY);
        if (picCallback != null && isRotateDial) {
            picCallback.refreshRotate(currRotation);
        }
    }

    /**
     * Inverse of the matrix's scale and offset; the rate check avoids dividing by zero. With tran
     * (0, 250) and rate 0.5, view point (500, 500) becomes image point (1000, 500).
     */
    private void tranPoint(float x, float y) {
        // 转化移动真实坐标
        if (rate != 0) {
            tempx = (x - tran[0]) / rate;
            tempy = (y - tran[1]) / rate;
        } else {
            tempx = x - tran[0];
            tempy = y - tran[1];
        }
    }

    /**
     * Reads tempx and tempy, not its parameters: image point (1000, 500) with the numbers above
     * returns to (500, 500).
     */
    private void reverseTranPoint(float x, float y) {
        // 根据坐标逆向计算显示真实坐标
        if (rate != 0) {
            originalX = tempx * rate + tran[0];
            originalY = tempy * rate + tran[1];
        } else {
            originalX = tempx + tran[0];
            originalY = tempy + tran[1];
        }

    }

    private PicCallback picCallback;

    public interface PicCallback {
        void refreshWheelTime();
        void refreshView(int l);
        void showWheel();
        void dismissWheel();
        void dismissRotate();
        void result(float degree, double radian);
        void refreshRotate(float degree);
    }

    /**
     * For the uniform scale this view uses, mapping the origin gives the offset and mapRadius(1)
     * gives the scale.
     */
    private void setTranRate() {
        tran = new float[]{0, 0};
        matrix.mapPoints(tran);
        rate = matrix.mapRadius(1);
    }

    private float startX;
    private float startY;
    float touchX;
    float touchY;

    /**
     * The touch is turned back by currRotation so it can be tested against the unrotated icon
     * rectangles, matching icons drawn in the rotated frame. A move-icon hit shows the wheel; a
     * touch on neither icon sets the measured direction, in dial coordinates only for a rotating
     * dial.
     */
    protected void touch_start(float x, float y) {
        // 判断点击的位置
        PointF pointF = getTranXY(x, y);
        if (moveDest.contains(pointF.x, pointF.y)) {
            currMode = 1;
            if (picCallback != null) {
                picCallback.showWheel();
            }

        } else if (rotateDest.contains(pointF.x, pointF.y)) {
            currMode = 2;
        } else {
            currMode = 0;
            if (isRotateDial) {
                touchX = pointF.x;
                touchY = pointF.y;
            } else {
                touchX = x;
                touchY = y;
            }
        }
        // Runs in every mode, so a touch on an icon recomputes the angle from the last stored
        // touch point.
        computeDegree();
        setTranRate();
        startX = x;
        startY = y;
        invalidate();
    }

    /**
     * Rotates (x, y) by -currRotation around the center: at 90, a point 10 right of the center
     * maps to 10 above it.
     */
    private PointF getTranXY(float x, float y) {
        float x0 = originalX;
        float y0 = originalY;
        float radians = (float) Math.toRadians(currRotation);
        float x2 = (float) ((x - x0) * Math.cos(radians) + (y - y0) * Math.sin(radians) + x0);
        float y2 = (float) (-(x - x0) * Math.sin(radians) + (y - y0) * Math.cos(radians) + y0);

        return new PointF(x2, y2);
    }

    private PointF getTranXY1(float x, float y) {
        return new PointF(x, y);
    }

    private float moveX;
    private float moveY;

    /**
     * Moving shifts the center by the change since the last event and then resets the start point,
     * so the deltas add up step by step; rotating and aiming are handled as above. The angle is
     * recomputed afterwards in every mode, so the line follows the moved center or turned
     * baseline.
     */
    protected void touch_move(float x, float y) {
        if (currMode == 1) {
            moveX = x - startX;
            moveY = y - startY;
            originalX += moveX;
            originalY += moveY;
            tranPoint(originalX, originalY);
            startX = x;
            startY = y;
            if (picCallback != null) {
                picCallback.refreshWheelTime();
            }

        } else if (currMode == 2) {
            computeRotateAndScale(new PointF(x, y));
        } else {
            PointF pointF;
            if (isRotateDial) {
                pointF = getTranXY(x, y);
            } else {
                pointF = getTranXY1(x, y);
            }
            touchX = pointF.x;
            touchY = pointF.y;
        }
        computeDegree();
        invalidate();
    }

    /**
     * Nudges the center 2 view pixels and keeps its image coordinates and the angle in step, as do
     * the three methods below.
     */
    public void moveLeft() {
        originalX = originalX - 2;
        tranPoint(originalX, originalY);
        computeDegree();
        invalidate();
    }

    public void moveRight() {
        originalX = originalX + 2;
        tranPoint(originalX, originalY);
        computeDegree();
        invalidate();
    }

    public void moveTop() {
        originalY = originalY - 2;
        tranPoint(originalX, originalY);
        computeDegree();
        invalidate();
    }

    public void moveBottom() {
        originalY = originalY + 2;
        tranPoint(originalX, originalY);
        computeDegree();
        invalidate();
    }

    /**
     * Hands the image and dial bitmaps to UiUtil.clearBmp; the icon bitmaps are not passed.
     */
    public void clear() {
        UiUtil.clearBmp(mDrawBitmap);
        UiUtil.clearBmp(mBitmap);
    }


}
