/*
 * Floating control overlay: a draggable 200dp panel with a touch handle and a close button. The
 * constructor inflates the layout, centers the panel, adds it through initParams and half a second
 * later calls set to clamp it and lay it out again. Tapping the handle opens LoupeScreenActivity
 * in a new task. The close button removes the overlay, asks the callback to stop its service and
 * broadcasts LoupeScreenActivity.BROAD_STR. The DrawView.PicCallback methods have empty bodies.
 */
package com.dalvevex.protractor.screenpick;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ui.LoupeScreenActivity;
import com.dalvevex.protractor.util.UiUtil;
import com.dalvevex.protractor.view.DrawView;

public class ControlBean extends BaseBean implements View.OnClickListener, DrawView.PicCallback {
    ControlCallback callback;
    public ControlBean(Context context, LayoutInflater inflater, WindowManager manager,ControlCallback callback) {
        // The super constructor gets half of the static screen size left by earlier measurements,
        // which is 0 before any; initView then overwrites x and y using the fresh size.
        super(context, inflater, manager, screenW/2, screenH/2);
        this.callback = callback;
        initView();
        initParams(false);
        // The delayed set reclamps and relays out the view after it has been attached.
        touchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                set();
            }
        },500);
    }
    int color;

    private void initView() {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.control_layout, null);
        ImageView screen_touch = (ImageView) view.findViewById(R.id.screen_touch);
        ImageView screen_close = (ImageView) view.findViewById(R.id.screen_close);
        screen_close.setOnClickListener(this);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.screen_pick_root);
        screenDrawView = (ScreenDrawView) view.findViewById(R.id.screen_zoom);
        // viewSize must be set before initParams, which uses it to compute the center.
        viewSize = UiUtil.dp2px(context,200);
        // Centers the panel; with screenW 1080 and viewSize 600, x is 240.
        x = screenW/2-viewSize/2;
        y = screenH/2-viewSize/2;


        touchView = screen_touch;
        moveView = view;
    }
    @Override
    public void refreshView(int color) {

    }

    @Override
    public void result(float degree, double radian) {

    }

    @Override
    public void doOnTouch() {
        Intent intent = new Intent(context, LoupeScreenActivity.class);
        // Starting an activity from a non-Activity context such as a service requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void doOnMove(float x, float y) {

    }

    @Override
    public void refreshRotate(float rotation) {

    }

    @Override
    public void dismissRotate() {

    }

    @Override
    public void showWheel() {

    }

    @Override
    public void dismissWheel() {

    }

    @Override
    public void refreshWheelTime() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_close:
                // dismiss removes the view first, so the later clearView finds haveRemove set and
                // does nothing.
                dismiss();
                if(callback!=null){
                    clearView();
                    callback.stopSelfService();
                }
                // The broadcast is sent whether or not a callback is set.
                context.sendBroadcast(new Intent(LoupeScreenActivity.BROAD_STR));
                break;
        }
    }
    public void clearView(){
        removeView();
    }

    @Override
    public void removeView() {
        if (manager != null && moveView != null && !haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }

    public void dismiss() {
        if (manager != null && moveView != null && !haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }
    public interface ControlCallback{
        void stopSelfService();
    }
}
