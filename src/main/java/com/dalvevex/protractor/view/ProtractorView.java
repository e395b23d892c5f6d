/*
 * Draws a protractor image with a fixed baseline and a movable arm, both starting from a center
 * point, and reports the arm's angle to a ProtractorCallback. onMeasure places the center, the arm
 * length and the square area for the image. A touch, or a 0.1 degree step from left() or right(),
 * sets degree, moves the arm's end point, notifies the callback and redraws. Angles follow screen
 * coordinates: 0 points right, positive values lie below the baseline, and the range is -180 to
 * 180.
 */
package com.dalvevex.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.fragment.MarketFragment;
import com.dalvevex.protractor.util.UiUtil;

public class ProtractorView extends View{

    private Context context;
    private Bitmap mBitmap;
    private Paint mPaint;
    private Rect src,dest;
    private int padding;

    /**
     * The center sits half-way across and at 0.382 of the height; the baseline runs from it to the
     * right edge.
     */
    private int centerX,centerY;
    private int lineSize;
    /**
     * Arm angle in degrees: 0 points right, 90 points straight down, and the sign gives the side
     * of the baseline.
     */
    private float degree=0;
    private float circleRadius;

    private float line1X,line1Y;
    private float line2X=0,line2Y=0;
    private float paintSize;

    private ProtractorCallback callback;
    /**
     * Set by the first touch or step; after that, onMeasure leaves the arm where it is.
     */
    private boolean haveTouch=false;
    private int width,height;

    /**
     * Side length and left edge of the square the image is drawn into, both set in onMeasure.
     */
    private int bitDrawWidth,bitStartX;

    public ProtractorView(Context context) {
        super(context);
        common(context);
    }

    public ProtractorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public ProtractorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    private void common(Context context) {
        this.context = context;

        padding= UiUtil.dp2px(context,20f);

        paintSize= UiUtil.sp2px(context,1f);
        // The center dot's radius is twice the stroke width.
        circleRadius=paintSize*2;

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.color_0048ff));
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStrokeWidth(paintSize);

        // The starting image is the entry in MarketFragment.LOUPE_MARKET at the currently selected
        // position.
        setBitmap(BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]));
    }

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // src always covers the whole bitmap; the destination square comes from onMeasure, so a
        // new image takes the same place on screen.
        src=new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (UiUtil.isBitmapNotNull(mBitmap))
            canvas.drawBitmap(mBitmap,src,dest, null);

        canvas.drawCircle(centerX,centerY,circleRadius,mPaint);
        canvas.drawLine(centerX,centerY,width,centerY,mPaint);
        canvas.drawLine(centerX,centerY,line1X,line1Y,mPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                haveTouch=true;
                computeDegree(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                computeDegree(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_SCROLL:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        // Returning true for every event, including ACTION_DOWN, keeps the move events coming for
        // the rest of the gesture.
        return true;
    }

    /**
     * Steps the arm 0.1 degree counter-clockwise on screen, moves its end point and notifies the
     * callback, just as a touch would.
     */
    public void left() {

        // Wraps across the seam at the far left: from -180 the angle becomes 180 and then 179.9;
        // the 0.1 window allows for float drift from repeated steps.
        if (Math.abs(degree)>=180&&Math.abs(degree)<180.1)
            degree=180;

        degree-=0.1;
        haveTouch=true;

        float tempRadian= (float) Math.toRadians(degree);

        line1X= (float) (centerX+lineSize*Math.cos(tempRadian));
        line1Y= (float)(centerY+lineSize*Math.sin(tempRadian));

        if (callback!=null){
            callback.result(degree,tempRadian);
        }

        invalidate();
    }

    /**
     * Steps the arm 0.1 degree clockwise; the mirrored wrap turns 180 into -180 and then -179.9.
     */
    public void right() {
        if (Math.abs(degree)>=180&&Math.abs(degree)<180.1)
            degree=-180;

        degree+=0.1;
        haveTouch=true;

        float tempRadian= (float) Math.toRadians(degree);

        line1X= (float) (centerX+lineSize*Math.cos(tempRadian));
        line1Y= (float)(centerY+lineSize*Math.sin(tempRadian));

        if (callback!=null){
            callback.result(degree,tempRadian);
        }

        invalidate();
    }

    private void computeDegree(float x,float y){
        float detaX=x-centerX;
        float detaY=y-centerY;

        // atan2 gives the angle of the touch from the center; its sign comes from whether y is
        // below the center, so a touch at (centerX-100, centerY-100) gives -135 and one straight
        // below gives 90. A touch exactly on the baseline to the left gives -180.
        double radian=Math.abs(Math.atan2(detaY,detaX))*(y>centerY?1:-1);

        degree= (float) Math.toDegrees(radian);

        line1X= (float) (centerX+lineSize*Math.cos(radian));
        line1Y= (float)(centerY+lineSize*Math.sin(radian));

        if (callback!=null){
            callback.result(degree,radian);
        }

        invalidate();
    }

    public interface ProtractorCallback{
        void result(float degree,double radian);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height=getMeasuredHeight();
        Log.i("xcf","---onMeasure--width:"+width+",height:"+height);

        centerX=width/2;
        centerY=(int)(height*0.382);
        lineSize=width/2;

        if (mBitmap!=null){
            // With a width of 1080 and a padding of 60 px, the square is 960 wide, from x 60 to x
            // 1020, and centered vertically on centerY.
            bitDrawWidth=width-padding*2;
            bitStartX=centerX-bitDrawWidth/2;

            dest=new Rect(bitStartX,centerY-bitDrawWidth/2,centerX+bitDrawWidth/2,centerY+bitDrawWidth/2);
        }

        // The arm lies on the baseline only until the first touch or step. After that its end
        // point is kept across remeasures.
        if (!haveTouch){
            line1X= width;
            line1Y=centerY;
        }

        invalidate();
    }
}
