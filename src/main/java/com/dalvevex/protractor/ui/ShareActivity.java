/*
 * Shows a bottom panel offering two share targets, QQ and WeChat, laid out in a grid. The panel
 * reads the image path, title resource, image-or-text flag and share text from the launching
 * intent. Tapping a target calls the matching image or text method of ShareUtil and then closes
 * the panel. The close button and back key also just finish it.
 */
package com.dalvevex.protractor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.ShareUtil;
import com.dalvevex.protractor.util.UiUtil;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Extra keys that callers put on the launching intent.
     */
    public static final String PATH_KEY = "path";
    public static final String TITLE_KEY = "title";
    public static final String SHARE_IMG_KEY = "share_img";
    public static final String SHARE_TEXT_KEY = "share_text";
    TextView shareTitleView;
    private LayoutInflater inflater;
    private String imgPath;
    /**
     * A title of 0 means no title resource was passed, so the layout's own title text stays.
     */
    private int titleStr = 0;
    /**
     * When the flag extra is absent, the image at imgPath is shared.
     */
    private boolean isShareImg = true;
    private String shareText;

    /**
     * Each row is {drawable, string}. The row index is both the grid position and the case number
     * in onItemClick, so a new row also needs a matching case there.
     */
    int[][] shareImgRes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window as a strip across the full width, 200 dp tall and anchored to the
        // bottom.
        setWindow();
        setContentView(R.layout.share_pop_layout);
        imgPath = getIntent().getStringExtra(PATH_KEY);
        titleStr = getIntent().getIntExtra(TITLE_KEY, 0);
        isShareImg = getIntent().getBooleanExtra(SHARE_IMG_KEY, true);
        shareText = getIntent().getStringExtra(SHARE_TEXT_KEY);

        shareImgRes = new int[][]{{R.drawable.share_qq, R.string.share_qq_str},
                {R.drawable.share_wechat, R.string.share_wechat_str}};
        setView();
    }

    private void setWindow() {
        Window win = this.getWindow();
        // Removes the decor view's padding so the panel reaches the screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = UiUtil.dp2px(this, 200.0F);
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
    }

    private void setView() {
        inflater = LayoutInflater.from(this);
        GridView share_girdview = (GridView) findViewById(R.id.share_girdview);
        share_girdview.setAdapter(new ShareAdapter());
        share_girdview.setOnItemClickListener(this);

        shareTitleView = (TextView) findViewById(R.id.share_text);
        if (titleStr != 0) {
            shareTitleView.setText(titleStr);
        }

        findViewById(R.id.share_close).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 shares to QQ and position 1 to WeChat, choosing the image or text method by
        // isShareImg. Any other position does nothing and leaves the panel open.
        switch (position) {
            case 0:
                if (isShareImg) {
                    ShareUtil.shareForQQ(this, imgPath);
                } else {
                    ShareUtil.shareForQQText(this, shareText);
                }
                finish();
                break;
            case 1:
                if (isShareImg) {
                    ShareUtil.shareForWechat(this, imgPath);
                } else {
                    ShareUtil.shareForWechatText(this, shareText);
                }
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_close:
                onBackPressed();
                break;
        }
    }

    /**
     * Both the back key and the close button end here, finishing the panel.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareImgRes.length;
        }

        @Override
        public Object getItem(int position) {
            return shareImgRes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell inflates image_text_vertical and fills its image and text from the row at
            // this position.
            convertView = inflater.inflate(R.layout.image_text_vertical, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_image);
            TextView tv = (TextView) convertView.findViewById(R.id.item_text);
            // Only positions inside shareImgRes are filled; any other cell stays empty.
            if (position < shareImgRes.length) {
                iv.setImageResource(shareImgRes[position][0]);
                tv.setText(shareImgRes[position][1]);
            }
            return convertView;
        }
    }
}
