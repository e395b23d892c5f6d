/*
 * Shows a small square popup above a touch point on a DrawView and reports the pixel color under
 * that point. startPickColor opens the popup at the stored x,y, which start at the screen center.
 * getColorMode is then fed each touch event with both view coordinates and bitmap coordinates. On
 * down and move it clamps the bitmap point, reads the pixel, moves and tints the popup and passes
 * the color to the callback; on up it dismisses the popup. The popup window, its image view and
 * the view's window location are static, so every instance shares them.
 */
package com.dalvevex.protractor.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.UiUtil;
import com.dalvevex.protractor.view.DrawView;

public class PickColorPlugin {
    Context mContext;
    /**
     * Returns the last touch position stored by getColorMode, or the screen center before any
     * touch.
     */
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    int x, y;
    private static int[] pVLocation = new int[2];
    private static ImageView iv;
    private static PopupWindow getColorPopWindow;
    PickColorCallback callback;
    DrawView drawView;
    /**
     * Width and height in pixels of the square popup, converted from 120dp.
     */
    int popSize;

    public PickColorPlugin(Context context, PickColorCallback callback, DrawView drawView, int screenW, int screenH) {
        mContext = context;
        this.callback = callback;
        this.drawView = drawView;
        x = screenW/2;
        y = screenH/2;
        popSize = UiUtil.dp2px(context, 120);
    }
    public void startPickColor(){
        showPickColorPopWindow(mContext, drawView,x,y);
    }

    /**
     * TempX/TempY place the popup in view coordinates, while x0/y0 pick the pixel in bitmap
     * coordinates, so the two can differ when the view is scaled.
     */
    public void getColorMode(Bitmap mDrawBitmap, float TempX, float TempY, float x0, float y0, int action) {
        // Clamping keeps getPixel inside the bitmap; on a 500-wide bitmap, x0 = -3 becomes 1 and
        // x0 = 520 becomes 499.
        if (x0 <= 0) {
            x0 = 1;
        }
        if (x0 >= mDrawBitmap.getWidth()) {
            x0 = mDrawBitmap.getWidth() - 1;
        }
        if (y0 <= 0) {
            y0 = 1;
        }
        if (y0 >= mDrawBitmap.getHeight()) {
            y0 = mDrawBitmap.getHeight() - 1;
        }
        int pixel = mDrawBitmap.getPixel((int) x0, (int) y0);
        // Stored so that a later startPickColor reopens the popup at the last touch position.
        x = (int) TempX;
        y = (int) TempY;
        switch (action) {
            // Up only hides the popup and sends no color; any other action just updates the stored
            // position.
            case MotionEvent.ACTION_UP:
                dismissPickColorPopWindow();
                break;

            case MotionEvent.ACTION_DOWN:
                updatePickColorPopWindow(mContext, drawView, (int) TempX, (int) TempY, pixel);
                if (callback != null) {
                    callback.pickColor(pixel);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                updatePickColorPopWindow(mContext, drawView, (int) TempX, (int) TempY, pixel);
                if (callback != null) {
                    callback.pickColor(pixel);
                }
                break;

        }
    }

    private void showPickColorPopWindow(Context context, DrawView paintView, int x, int y) {
        // The view's window offset must be read before the popup position is computed from it.
        paintView.getLocationInWindow(pVLocation);
        // LayoutInflater在调用inflater.inflate(layout_id, null)时，是不会渲染layout中的LayoutParams的，LayoutParams也就无效
        View contentView = LayoutInflater.from(context).inflate(R.layout.get_color_pop, null);
        iv = (ImageView) contentView.findViewById(R.id.getcolor_color);
        // Removes a popup that is still showing before a new one replaces it.
        dismissPickColorPopWindow();
        getColorPopWindow = new PopupWindow(contentView, popSize, popSize, false);
        // With clipping off, the popup may extend past the screen edges when the touch is near a
        // border.
        getColorPopWindow.setClippingEnabled(false);
        // 弹窗不接收触摸事件
        getColorPopWindow.setTouchable(false);
        // Centers the popup horizontally on the touch and puts its bottom edge at the touch; with
        // popSize 360, x = 500 and a window offset of 0, startX = 320 and startY = y - 360.
        int startX = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
        int startY = y - getColorPopWindow.getHeight() + pVLocation[1];
        getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, startX, startY);
    }

    private void updatePickColorPopWindow(Context context, DrawView paintView, int x, int y, int colorValue) {
        // An existing popup is moved, or shown again if hidden; after a dismiss has nulled it, it
        // is rebuilt.
        if (getColorPopWindow != null) {
            // 悬浮于绘图控件上方
            int sx = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
            int sy = y - getColorPopWindow.getHeight() + pVLocation[1];
            // Tints the image with the sampled color so the popup previews it.
            iv.setColorFilter(colorValue);
            if (getColorPopWindow.isShowing()) {
                // Passing -1 for width and height keeps the popup's current size.
                getColorPopWindow.update(sx, sy, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, sx, sy);
            }
        } else {
            showPickColorPopWindow(context, paintView, x, y);
            iv.setColorFilter(colorValue);
        }
    }

    public void dismissPickColorPopWindow() {
        if (getColorPopWindow != null && getColorPopWindow.isShowing()) {
            getColorPopWindow.dismiss();
            // Nulling the field makes the next down or move build a fresh popup.
            getColorPopWindow = null;
        }
    }

    public interface PickColorCallback {
        void pickColor(int color);
    }
}
