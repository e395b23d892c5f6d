/*
 * Builds a menu of seven tiles, sizes each tile from the screen width, and opens a different
 * activity when a tile is tapped. onCreateView inflates the layout and then runs initData before
 * initView, because the sizing code reads the widths that initData computes. All taps go through
 * one onClick switch. The microphone tile first passes through initPermission, and on newer
 * systems it may only open from onRequestPermissionsResult. onResume and onPause report the start
 * and end of the page to analytics under one fixed name.
 */
package com.dalvevex.protractor.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ui.AudioCheckActivity;
import com.dalvevex.protractor.ui.LoupePictureActivity;
import com.dalvevex.protractor.ui.LoupeRealTimeActivity;
import com.dalvevex.protractor.ui.LoupeScreenActivity;
import com.dalvevex.protractor.ui.calculate.StandardCal;
import com.dalvevex.protractor.ui.gradienter.GradienterActivity;
import com.dalvevex.protractor.ui.rule.RuleActivity;
import com.dalvevex.protractor.util.PermissionUtil;
import com.dalvevex.protractor.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

public class LoupeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Width in pixels shared by the three wide tiles. initData sets it, and initView and
     * setRootSize read it, so it stays zero until initData has run.
     */
    int bigWidth; //第一个大的 w:h= 464:498
    /**
     * Width in pixels of each narrow tile, sized so three fit in a row.
     */
    int smallWidth;
    LinearLayout ad_root;


    public LoupeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.protractor_layout, container, false);
        // initData must come before initView. Otherwise the sizing code reads widths that are
        // still zero and the tiles collapse.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        // Halves the screen width left after taking out 45dp of margins. On a 1080px screen at 3
        // pixels per dp that is (1080 - 135) / 2 = 472, and integer division drops any remainder.
        bigWidth = (Myapp.getmSWidth() - UiUtil.dp2px(context, 45)) / 2;
        // Works the same way for three narrow tiles with 60dp taken out, giving (1080 - 180) / 3 =
        // 300 on that screen.
        smallWidth = (Myapp.getmSWidth() - UiUtil.dp2px(context, 60)) / 3;
    }

    private void initView(View view) {
        ad_root=view.findViewById(R.id.ad_root);
        ((TextView) view.findViewById(R.id.top_title)).setText(R.string.str_protractor1);
        View realtime_root = view.findViewById(R.id.realtime_root);
        // The realtime tile keeps a 464:498 width-to-height ratio, so a width of 472 gives a
        // height of 472 * 498 / 464 = 506 after truncation. Multiplying before dividing matters
        // here, because 498 / 464 alone is 1 in integer math.
        realtime_root.getLayoutParams().width = bigWidth;
        realtime_root.getLayoutParams().height = bigWidth * 498 / 464;
        realtime_root.setOnClickListener(this);

        // The two other wide tiles use a shorter banner ratio, and the four tiles after them use
        // the narrow size.
        setRootSize(view, R.id.imagerate_root);
        setRootSize(view, R.id.screen_root);
        setSmallView(view, R.id.ocr_img_root);
        setSmallView(view, R.id.rule_root);
        setSmallView(view, R.id.compass_root);
        setSmallView(view, R.id.table_root);
    }

    /**
     * Sizes a narrow tile to smallWidth at a 292:220 ratio and routes its taps to onClick. For
     * example, a width of 300 gives a height of 300 * 220 / 292 = 226.
     */
    private void setSmallView(View view, int rootId) {
        View root = view.findViewById(rootId);
        root.getLayoutParams().width = smallWidth;
        root.getLayoutParams().height = smallWidth * 220 / 292;
        root.setOnClickListener(this);
    }

    /**
     * Sizes a wide tile to bigWidth at a 463:223 ratio and routes its taps to onClick. For
     * example, a width of 472 gives a height of 472 * 223 / 463 = 227.
     */
    private void setRootSize(View view, int rootId) {
        View root = view.findViewById(rootId);
        root.getLayoutParams().width = bigWidth;
        root.getLayoutParams().height = bigWidth * 223 / 463;
        root.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so analytics can time how long the
        // page is visible.
        MobclickAgent.onPageStart("LoupeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoupeFragment");
    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to one screen, and any id not listed does nothing. Only the microphone
        // tile goes through a permission check; every other tile starts its activity directly.
        switch (v.getId()) {
            case R.id.ocr_img_root://语音识别
              initPermission();
                break;
            case R.id.imagerate_root://图片识别
                startActivity(new Intent(context, LoupePictureActivity.class));
                break;
            case R.id.realtime_root://实时识别本
                startActivity(new Intent(context, LoupeRealTimeActivity.class));
                break;
            case R.id.screen_root:
                startActivity(new Intent(context, GradienterActivity.class));
                break;
            case R.id.rule_root://直尺测量
                Intent ruleIntent = new Intent(context, RuleActivity.class);
                startActivity(ruleIntent);
                break;
            case R.id.compass_root:
                Intent compassIntent = new Intent(context, StandardCal.class);
                startActivity(compassIntent);
                break;
            case R.id.table_root:
                startActivity(new Intent(context, LoupeScreenActivity.class));
                break;
        }
    }

    /**
     * Runtime permission checks exist only from API level 23. Below that, permissions are granted
     * at install, so the audio screen opens at once.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // A true result means the permission is already held. Otherwise nothing opens here,
            // and the request code 0 passed in is the one onRequestPermissionsResult checks for.
            boolean havePermission = PermissionUtil.initPermission(context, R.string.permission_reason7, Manifest.permission.RECORD_AUDIO, 0);
            if (havePermission) {
                startActivity(new Intent(context, AudioCheckActivity.class));
            }
        } else {
            startActivity(new Intent(context, AudioCheckActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the audio screen only when the code is 0 and every result is granted. A denial, or
        // any other request code, shows the toast instead.
        if (requestCode == 0 && UiUtil.hasAllPermissionsGranted(grantResults)) {
            startActivity(new Intent(context, AudioCheckActivity.class));
        } else {
            Toast.makeText(context, R.string.voice_check_pre, Toast.LENGTH_SHORT).show();
        }
    }
}
