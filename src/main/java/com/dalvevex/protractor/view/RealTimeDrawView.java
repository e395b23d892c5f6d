/*
 * Draws a protractor dial with two rays from its centre, a red one and a gray one, and reports the
 * angle between them. Each ray ends on the rim and has a draggable handle halfway along. onMeasure
 * lays out the dial, rays and handles from the view size. onTouchEvent picks a handle on press,
 * and on each move computeDegree_V or computeDegree_H points that ray at the finger and calls
 * computeInclude_cos1, which hands the angle to the callback. left() and right() nudge the red ray
 * by a tenth of a degree, and onDraw paints the state and refreshes the hit rectangles that the
 * next press tests.
 */
package com.dalvevex.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.MathUtil;
import com.dalvevex.protractor.util.UiUtil;

import java.text.DecimalFormat;

public class RealTimeDrawView extends View {

    //所有位置参照坐标系的坐标位置
    private int width;  //自身宽
    private int height;  //自身高
    private int radius;  //半径

    /**
     * Receives the included angle each time computeInclude_cos1 runs; it may stay null, in which
     * case the result is only kept in includeAngle.
     */
    private ProtractorCallback callback;

    /**
     * Handle centres are placed at radius / 2 from the centre along their ray, using integer
     * division, so a radius of 301 puts them 150 px out.
     */
    private PointF touchPointF_V = new PointF();  //红线触点位置信息
    private PointF touchPointF_H = new PointF();  //灰线触点位置信息

    private int centerX;  //圆心x坐标
    private int centerY;  //圆心y坐标
    private RectF bitDest;  //圆盘的位置大小

    /**
     * Hit areas of the handles, rebuilt in onMeasure and on every onDraw from the handle centres,
     * so a press is tested against where the handles were last drawn.
     */
    private RectF touchDest_V = new RectF();  //红色小圆盘位置大小
    private RectF touchDest_H = new RectF();  //灰色小圆盘位置大小

    private Paint bitPaint;  //圆盘画笔
    public Paint linePaint;  //线画笔
    private TextPaint textPaint;  //文字画笔
    private Bitmap mBitmap;  //圆盘图
    private Bitmap touchBitmap_H;  //灰色触点的图
    private Bitmap touchBitmap_V;  //红色触点的图
    private Rect bitSrc;  //图片位置大小
    private Rect touchSrc;  //图片触点位置大小
    private int touchImgSize;  //触点的尺寸半径
    private Rect mCenterTextRect;  //文字的位置大小
    /**
     * Set on ACTION_DOWN and read by MOVE and UP, so a gesture that starts on empty space moves
     * nothing until the next press.
     */
    private int currMode = 0;  //0：点到空白  1：点到红色  2：点到灰色
    private float circleRadius;  //圆心小圆半径

    //两线的坐标位置
    private float lineX_V;  //结束点
    private float lineY_V;
    private float lineX_H;
    private float lineY_H;

    //第一次手指的触点旋转角度
    float oldRotation_V;
    float oldRotation_H;
    //手指移动过程中的触点当前角度
    float currRotation_V;
    float currRotation_H;

    /**
     * Set true when a press lands on a handle; together with haveMoveView, which this class only
     * reads, it stops onMeasure from resetting the geometry.
     */
    public boolean haveMoveLine = false;  //是否移动过线
    public boolean haveMoveView = false;  //是否移动过view布局

    public RealTimeDrawView(Context context) {
        super(context);
        common(context);
    }


    public RealTimeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public RealTimeDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public RealTimeDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        common(context);
    }

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化设置所有数据
     */
    private void common(Context context) {
        mCenterTextRect = new Rect();
        format = new DecimalFormat("0.0");

        // Decoded once; bitSrc spans the whole image so drawBitmap scales the full dial into
        // bitDest.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.protractor1);
        bitSrc = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        //灰色触点
        touchBitmap_H = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_gray);

        //红色触点
        touchBitmap_V = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_red);

        //触点图片的源区域
        touchSrc = new Rect(0, 0, touchBitmap_H.getWidth(), touchBitmap_H.getHeight());

        //触点点击半径
        touchImgSize = UiUtil.dp2px(context, TOUCH_IMG_SIZE);
        // Stroke width from LINE_WIDTH via sp2px; the centre dot radius set below is twice this
        // value.
        int paintSize = UiUtil.sp2px(context, LINE_WIDTH);

        //圆心小圆的半径
        circleRadius = paintSize * 2;

        bitPaint = new Paint();

        //画线的笔
        linePaint = new Paint();
        // Starting colour only: onDraw overwrites it with gray and then red, so the centre dot is
        // blue on the first frame and red on later frames, red being the last colour set.
        linePaint.setColor(getResources().getColor(R.color.color_0048ff));
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(paintSize);

        //写角度的笔
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_0048ff));
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(UiUtil.sp2px(context, TEXT_SIZE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //圆盘
        canvas.drawBitmap(mBitmap, bitSrc, bitDest, bitPaint);
        //情况1，画小圆圈
        canvas.drawCircle(centerX, centerY, circleRadius, linePaint);

        //情况2，画直线
        //情况2_1：灰线
        linePaint.setColor(getResources().getColor(R.color.table_gray));
        // The rays are drawn after the dial and before the handle images, so the handles cover the
        // ray at their position.
        canvas.drawLine(centerX, centerY, lineX_H, lineY_H, linePaint);
        //情况2_2：红线
        linePaint.setColor(getResources().getColor(R.color.table_red));
        canvas.drawLine(centerX, centerY, lineX_V, lineY_V, linePaint);

        //画灰线触点
        touchDest_H.set(touchPointF_H.x - touchImgSize, touchPointF_H.y - touchImgSize,
                touchPointF_H.x + touchImgSize, touchPointF_H.y + touchImgSize);
        // touchDest_H is rebuilt here because the compute methods only move touchPointF_H;
        // onTouchEvent then hit-tests against this rectangle.
        canvas.drawBitmap(touchBitmap_H, touchSrc, touchDest_H, bitPaint);

        //画红线触点
        touchDest_V.set(touchPointF_V.x - touchImgSize, touchPointF_V.y - touchImgSize,
                touchPointF_V.x + touchImgSize, touchPointF_V.y + touchImgSize);
        canvas.drawBitmap(touchBitmap_V, touchSrc, touchDest_V, bitPaint);

    }


    /**
     * 画圆心的角度数字  <--过程中没显示，所以就不用了-->
     */
    private void drawCenterText(Canvas mCanvas, double degrees) {
        // One decimal place, so 47.26 becomes "47.3°".
        String drawText = format.format(degrees) + "°";
        textPaint.getTextBounds(drawText, 0, drawText.length(), mCenterTextRect);
        int textWidth = mCenterTextRect.width();
        // The text is centred by subtracting half its measured width, and its baseline sits at
        // centerY + centerY / 2, e.g. centerY 400 gives a baseline at 600.
        mCanvas.drawText(drawText, centerX - textWidth / 2, centerY + centerY / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction() is not masked, so only single-pointer actions match these cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //点到红色圆盘
                if (touchDest_V.contains(x, y)) {
                    haveMoveLine = true; //判断是否是有用的点击
                    startPoint_V.x = x;
                    startPoint_V.y = y;
                    currMode = 1;
                    //点到灰色圆盘
                } else if (touchDest_H.contains(x, y)) {
                    haveMoveLine = true; //判断是否是有用的点击
                    startPoint_H.x = x;
                    startPoint_H.y = y;
                    currMode = 2;
                    //点到空白部分不管！
                } else {
                    currMode = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
                //如果点的是红色
                if (currMode == 1) {
                    // Saving the last rotation makes the next drag of the same handle continue
                    // from it.
                    oldRotation_V = currRotation_V;
                } else if (currMode == 2) {
                    oldRotation_H = currRotation_H;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                //如果点的是红色
                if (currMode == 1) {
                    computeDegree_V(x, y);//计算红色扇形角度
                } else if (currMode == 2) {
                    computeDegree_H(x, y);
                }
                // Redraws on every move, including moves of a gesture that began on empty space.
                invalidate();
            default:
                break;
        }

        // Returning true consumes ACTION_DOWN so the view keeps receiving MOVE and UP for the
        // gesture.
        return true;
    }

    /**
     * 红色
     *
     * @param x 当前点击部位的x触点位置
     * @param y 当前点击部位的y触点位置
     */
    private void computeDegree_V(float x, float y) {
        //当前的角度 = 旧的角度 + 旋转角度
        currRotation_V = -(oldRotation_V
                + MathUtil.rotation(x, y, centerX, centerY)
                + MathUtil.rotation(startPoint_V.x, startPoint_V.y, centerX, centerY));

        //得出x，y距离圆心半径的距离
        float detaX = x - centerX;
        // The direction comes from atan2 of the offset, its sign forced by whether the finger is
        // below the centre. A finger straight above the centre gives -π/2, so degree_V is -90 and
        // the ray ends at (centerX, centerY - radius); screen y grows downward, so positive angles
        // lie below the centre.
        float detaY = y - centerY;
        //反正切得到弧度    //y_down?ture:false{0,180}
        double radian = Math.abs(Math.atan2(detaY, detaX)) * (y > centerY ? 1 : -1); //y>centerY?逆时针:顺时针
        //得到角度
        degree_V = (float) (Math.toDegrees(radian));
        //得到红线x,y坐标,标记结束点
        lineX_V = (float) (centerX + radius * Math.cos(radian));
        // The ray always ends on the rim however far the finger is, so only the finger's direction
        // matters.
        lineY_V = (float) (centerY + radius * Math.sin(radian));
        //得到红色触点位置坐标
        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(radian));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(radian));

        // Runs after both end points are updated, since the angle is taken from them.
        computeInclude_cos1();  //夹角计算
    }

    /**
     * Steps degree_V by -0.1°, turning the red ray counter-clockwise on screen because y points
     * down; ray and handle are rebuilt from degree_V as in computeDegree_V, and the callback fires
     * before the redraw.
     */
    public void left() {
        degree_V = (float) (degree_V - 0.1);

        //得到弧度
        double radian = Math.toRadians(degree_V);
        //得到红线x,y坐标,标记结束点
        lineX_V = (float) (centerX + radius * Math.cos(radian));
        lineY_V = (float) (centerY + radius * Math.sin(radian));
        //得到红色触点位置坐标
        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(radian));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(radian));

        computeInclude_cos1();  //夹角计算
        invalidate();
    }

    /**
     * Steps degree_V by +0.1°, clockwise on screen; degree_V is not wrapped, and cos and sin give
     * the same points for angles beyond ±180.
     */
    public void right() {
        degree_V = (float) (degree_V + 0.1);

        //得到弧度
        double radian = Math.toRadians(degree_V);
        //得到红线x,y坐标,标记结束点
        lineX_V = (float) (centerX + radius * Math.cos(radian));
        lineY_V = (float) (centerY + radius * Math.sin(radian));
        //得到红色触点位置坐标
        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(radian));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(radian));

        computeInclude_cos1();  //夹角计算
        invalidate();
    }


    /**
     * 灰色
     *
     * @param x 当前点击部位的x触点位置
     * @param y 当前点击部位的y触点位置
     */
    private void computeDegree_H(float x, float y) {
        // Rotation since the press, from MathUtil.rotation of the current and start points, added
        // to the base saved on the last release.
        currRotation_H = oldRotation_H
                + MathUtil.rotation(x, y, centerX, centerY)
                - MathUtil.rotation(startPoint_H.x, startPoint_H.y, centerX, centerY);

        float detaX = x - centerX;
        float detaY = y - centerY;
        //反正切得到弧度
        double radian = Math.abs(Math.atan2(detaY, detaX)) * (y > centerY ? 1 : -1);
        //得到角度
        degree_H = (float) (Math.toDegrees(radian));
        //得到灰线x,y坐标
        lineX_H = (float) (centerX + radius * Math.cos(radian));
        lineY_H = (float) (centerY + radius * Math.sin(radian));
        //得到灰色触点位置坐标
        touchPointF_H.x = (float) (centerX + radius / 2 * Math.cos(radian));
        touchPointF_H.y = (float) (centerY + radius / 2 * Math.sin(radian));

        computeInclude_cos1(); //夹角计算
    }


    /**
     * 利用正切公式求夹角  <--不用-->
     *
     * @param av  红色角度
     * @param ah  灰色角度
     */
    private void computeInclude_tan(double av, double ah) {
        // Treats av and ah as slopes: |(m2 − m1)/(1 + m1·m2)| is the tangent of the acute angle
        // between two lines, so slopes 1 and 0 give tan 1 and 45°.
        double tan = Math.abs((ah - av) / (1 + av * ah));
        double radian = Math.atan(tan);
        double degree = Math.toDegrees(radian);
    }

    /**
     * 余弦计算2个夹角线夹角(需要获取2条线的起始点)
     */
    @Deprecated
    private void computeInclude_cos() {
        //上：红   下：灰
        double up = lineX_V * lineX_H + lineY_V * lineY_H;
        // cos θ = (a·b)/(|a||b|), using the raw end-point coordinates as the vectors.
        double down = Math.sqrt(lineX_V * lineX_V + lineY_V * lineY_V)
                * Math.sqrt(lineX_H * lineX_H + lineY_H * lineY_H);

        double cos = up / down;
        double radian = Math.acos(cos);
        double degree = Math.toDegrees(radian);
    }

    private void computeInclude_cos1() {

        // Both rays have length radius, so the midpoint of their ends lies radius·cos(θ/2) from
        // the centre and θ = 2·acos(distance / radius). Ends at (r,0) and (0,-r) relative to the
        // centre give midpoint (r/2,-r/2), distance r/√2, acos(0.707) = 45°, angle 90°. The result
        // is the smaller angle, 0 to 180.
        float tcenterX = (lineX_H + lineX_V) / 2;
        float tcenterY = (lineY_H + lineY_V) / 2;
        // Opposite rays put the midpoint exactly on the centre, and that case is set to 180
        // directly.
        if (tcenterX == centerX && tcenterY == centerY) {
            includeAngle = 180.0;
        } else {
            double cos = MathUtil.distance(tcenterX, tcenterY, centerX, centerY)
                    / MathUtil.distance(lineX_V, lineY_V, centerX, centerY);
            double radian = Math.acos(cos);
            //夹角
            includeAngle = 2 * Math.toDegrees(radian);
        }
        // Fires on every recompute, meaning each move event and each left/right step, but not
        // during onMeasure.
        if (callback != null){
            callback.result(includeAngle);
        }
    }

    DecimalFormat format;
    private static final int TEXT_SIZE = 20; //文字字体大小
    private static final float LINE_WIDTH = 1; //线宽
    private static final float TOUCH_IMG_SIZE = 15;  //触点的尺寸半径
    /**
     * Press positions, set on ACTION_DOWN and used only for the rotation values.
     */
    PointF startPoint_V = new PointF();  //红色第一次的点的位置
    PointF startPoint_H = new PointF();  //灰色第一次的点的位置
    /**
     * Starts at 90 to match the initial layout of the red ray pointing up and the gray ray
     * pointing right.
     */
    private double includeAngle = 90.0;  //两线之间夹角值
    /**
     * -90 points the red ray straight up, since screen y grows downward.
     */
    private static final float DEGREE_V_INIT = -90;//初始degree_V
    private float degree_V = DEGREE_V_INIT;//变量degree_V
    private float degree_H;

    /**
     * 测量圆
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Once a line has been dragged and haveMoveView has been set, re-measuring keeps the
        // user's rays instead of resetting them.
        if (!(haveMoveLine && haveMoveView)) {
            //默认的半径
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // The radius is half the width, so the dial fills the width; a 600×800 view gives
            // radius 300 and centre (300, 400).
            radius = width / 2;

            centerX = width / 2;
            centerY = height / 2;

            //默认的触点位置
            touchPointF_V.set(centerX, centerY - centerX / 2);
            // The red handle starts centerX / 2 above the centre and the gray handle the same
            // distance to the right; centerX equals radius, so this is the halfway point the drag
            // code uses.
            touchPointF_H.set(centerX + centerX / 2, centerY);

            //圆盘的区域
            bitDest = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            //默认的红触点
            touchDest_V.set(touchPointF_V.x - touchImgSize, touchPointF_V.y - touchImgSize,
                    touchPointF_V.x + touchImgSize, touchPointF_V.y + touchImgSize);
            //默认的灰触点
            touchDest_H.set(touchPointF_H.x - touchImgSize, touchPointF_H.y - touchImgSize,
                    touchPointF_H.x + touchImgSize, touchPointF_H.y + touchImgSize);

            //两线初始化
            lineX_V = centerX;  //结束点
            lineY_V = centerY - radius;
            degree_V = DEGREE_V_INIT;

            // The gray ray starts pointing right along the horizontal through the centre.
            lineX_H = width;
            lineY_H = centerY;
        }
    }

    public interface ProtractorCallback{
        /**
         * Receives the included angle in degrees, from 0 to 180.
         */
        void result(double angle);
    }

}
