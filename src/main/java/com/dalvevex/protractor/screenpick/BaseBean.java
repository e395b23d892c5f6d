/*
 * Base class for a floating overlay view that is added through the WindowManager and dragged by a
 * touch handle. The constructor records the start position, the status bar height and the screen
 * size. Subclasses set moveView, touchView and viewSize before calling initParams, which builds
 * overlay LayoutParams anchored top-left, wires the drag listener and adds the view. Dragging
 * moves x,y with the finger, clamps them, updates the layout and reports the view center to
 * doOnMove; a tap with no movement calls doOnTouch instead. screenW and screenH are static, so all
 * instances share the latest measurement.
 */
package com.dalvevex.protractor.screenpick;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.util.UiUtil;
import com.dalvevex.protractor.view.DrawView;

public class BaseBean {
    /**
     * Guards removeView so the view is removed from the manager at most once.
     */
    boolean haveRemove = false;
    WindowManager manager;
    LayoutInflater inflater;
    Context context;
    public BaseBean(Context context, LayoutInflater inflater,WindowManager manager,int x,int y){
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;
        this.x = x;
        this.y = y;
        statusHeight = UiUtil.getStatusBarHeight(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        getScreenWidthHeight();
    }
    public static int screenW;
    public static int screenH;
    Display display;
    View touchView;
    View moveView;
    /**
     * Top-left window position of the overlay in pixels; these are the values written to params.x
     * and params.y.
     */
    float x,y;
    float downX,downY;
    /**
     * Center of the overlay; the drag and set paths also shift centerY down by the status bar
     * height.
     */
    float centerX,centerY;
    float viewSize;
    int statusHeight;
    /** 获取屏幕的宽和高 */
    private void getScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    WindowManager.LayoutParams params;
    protected void initParams(boolean isFocusable){
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = (int) x;
        params.y = (int) y;
        // This initial center leaves out the status bar offset that the drag and set paths add to
        // centerY.
        centerX = x + viewSize/2;
        centerY = y+viewSize/2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // A non-focusable overlay leaves key input to the window underneath; a focusable one keeps
        // flags at 0.
        if(!isFocusable)
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // From API 26 on, overlays drawn by apps must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The listener is attached before the view is added; regTouch does nothing if either view
        // is null.
        regTouch(touchView,moveView);
        manager.addView(moveView, params);
    }

    protected void regTouch(View touchView,View moveView){
        if(touchView!=null&&moveView!=null)
        touchView.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(screenDrawView!=null)
                        screenDrawView.haveMoveView = true;
                        downX = lastX = event.getRawX();
                        downY = lastY = event.getRawY();
                        // Measures the screen again at each drag start so clamping uses the
                        // current orientation.
                        getScreenWidthHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float disX = event.getRawX() - lastX;
                        float disY = event.getRawY() - lastY;
                        x += disX;
                        y += disY;
                        // Horizontally, the overlay may go PathView.RADIUS past the left edge and
                        // move right until its left edge reaches screenW. Vertically, only an
                        // upper bound applies, allowing RADIUS plus the status bar height above
                        // the top.
                        if (x < -PathView.RADIUS) {
                            x = -PathView.RADIUS;
                        } else if (x > screenW) {
                            x = screenW;
                        }
                        if (y < -PathView.RADIUS - (UiUtil.getStatusBarHeight(Myapp.mContext))) {
                            y = (-PathView.RADIUS - (UiUtil.getStatusBarHeight(Myapp.mContext)));
                        }
                        centerX = x + viewSize / 2;
                        centerY = y + viewSize / 2 + statusHeight;
                        params.x = (int) x;
                        params.y = (int) y;
                        manager.updateViewLayout(moveView, params);
                        // Updating the last position after each move keeps the deltas incremental
                        // rather than cumulative.
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        BaseBean.this.doOnMove(centerX,centerY );
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap counts only if the raw position is exactly unchanged since down;
                        // any drift makes it a drag.
                        if (event.getRawX() == downX && event.getRawY() == downY)
                            BaseBean.this.doOnTouch();
                        break;
                }
                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }
        });
    }
    /**
     * Subclass hook for a tap without movement; empty by default.
     */
    public void doOnTouch(){

    }
    /**
     * Subclass hook that receives the overlay center after each move; empty by default.
     */
    public void doOnMove(float x,float y){

    }
   ScreenDrawView screenDrawView;
    DrawView screen_zoom;
    /**
     * Reapplies the clamping and layout without a touch; params must already exist from
     * initParams, and any exception is printed and swallowed.
     */
    void set(){
        try {
            getScreenWidthHeight();
        if (x < -PathView.RADIUS) {
            x = -PathView.RADIUS;
        } else if (x > screenW) {
            x = screenW;
        }
        if (y < -PathView.RADIUS - (UiUtil.getStatusBarHeight(Myapp.mContext))) {
            y = (-PathView.RADIUS - (UiUtil.getStatusBarHeight(Myapp.mContext)));
        }
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2 + statusHeight;
        params.x = (int) x;
        params.y = (int) y;
        manager.updateViewLayout(moveView, params);
        BaseBean.this.doOnMove(centerX,centerY );
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void removeView(){
        if(manager!=null&&moveView!=null&&!haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }
}
