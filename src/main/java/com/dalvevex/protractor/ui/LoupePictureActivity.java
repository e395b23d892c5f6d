/*
 * Shows a picture full-screen inside a DrawView for angle measuring and lets the user replace it
 * with a camera shot or a gallery pick, after a runtime permission check on Android M and later.
 * mBitmap is the shared source picture. setImgToCanvas and setMirror hand it to GPUImage, and the
 * filtered output goes back into drawView, with the tone slider tuning the chosen filter's
 * strength. DrawView reports through the PicCallback methods: angle results fill the degree and
 * radian labels, and the wheel calls drive a Handler countdown that hides the arrow pad. Toolbar
 * taps reach onClick, which changes the dial mode, rotation, visibility and panel position, the
 * last one saved in Myapp.mSettings.
 */
package com.dalvevex.protractor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.mycamera.GPUImageFilterTools;
import com.dalvevex.protractor.util.PermissionUtil;
import com.dalvevex.protractor.util.UiUtil;
import com.dalvevex.protractor.util.UriPathConvert;
import com.dalvevex.protractor.view.DrawView;
import com.dalvevex.protractor.view.MirrorPopWindow;
import com.dalvevex.protractor.view.MyToast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 用于放大镜服务时选择图片
 *
 */

public class LoupePictureActivity extends BaseActivity implements View.OnClickListener, DrawView.PicCallback, MirrorPopWindow.MirrorCallback {

	/**
	 * Preference key for relativePosition, which onCreate restores and each panel-position toggle
	 * saves.
	 */
	private static final String RP_KEY = "relativeposition";
	/**
	 * Only 0 or 1: 1 removes the ABOVE rule from setting_layout, 0 adds it back against
	 * seekbar_layout.
	 */
	private int relativePosition = 0;
	RelativeLayout setting_layout, picture_layout;
	RelativeLayout.LayoutParams relativeLP;
	ImageView set_position, firstImg;
	private ImageView tone_img;
	TextView firstText, set_mode_text, seek_zoom_size;
	SeekBar sizeSeekbar;
	private TextView degree_text;
	private TextView degree;
	private TextView radian;
	private TextView sangle;
	private TextView sradian;
	private TextView tone_size;
	private SeekBar mSeekBar;
	/**
	 * Screen size from Myapp, passed to DrawView as its size and used to scale the radius slider.
	 */
	int picLayoutWidth, picLayoutHeight;

	//当前旋转角度(0,45,90,135,180....)
	float currRotation = 0, halfW, widthCell;

	/**
	 * Target of the latest camera capture, set in startCapture and read back in onActivityResult;
	 * null until a capture has started.
	 */
	private File tempFile;
	/**
	 * Source picture that the filters read; released in onDestroy and before each replacement in
	 * setImgToCanvas.
	 */
	Bitmap mBitmap;

	DrawView drawView;
	DecimalFormat radianFormat, degreeFormat, format;
	private MyToast myToast;
	/**
	 * Activity request codes for onActivityResult; the permission requests use their own codes, 0
	 * and 1.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11;// 拍照
	private static final int PHOTO_SELECT_PIC = 14;//选择图片

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUtil.clearBmp(mBitmap);
		if (null != drawView) {
			drawView.clear();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_layout);

		// No image is given to gpuImage here; setImgToCanvas or setMirror supplies mBitmap before
		// any filtered output is read.
		gpuImage = new GPUImage(this);
		myToast = new MyToast(this);

		// Order matters: initView reads relativePosition, and initDrawView and initSeekView need
		// the sizes from initData. initSeekView also reads drawView.radius, so the DrawView must
		// exist first.
		initData();
		initView();
		initDrawView();
		initSeekView();
		setGuide();

	}

	private void initData() {
		relativePosition = Myapp.mSettings.getInt(RP_KEY, 0);
		radianFormat = new DecimalFormat("#.##");
		degreeFormat = new DecimalFormat("#.#");
		format = new DecimalFormat("0.0");

		picLayoutWidth = Myapp.getmSWidth();
		picLayoutHeight = Myapp.getmSHeight();

		// The division is done in int before widening, so a width of 1081 gives 540.0. widthCell
		// is a hundredth of the width, e.g. 10.8 for 1080.
		halfW = (picLayoutWidth) / 2;
		widthCell = (picLayoutWidth * 1.0f) / 100;
	}

	private void initView() {
		findViewById(R.id.realtime_back).bringToFront();
		picture_layout = (RelativeLayout) findViewById(R.id.picture_layout);

		degree_text = (TextView) findViewById(R.id.degree_text);
		degree = (TextView) findViewById(R.id.degree);
		radian = (TextView) findViewById(R.id.radian);
		sangle = (TextView) findViewById(R.id.sangle);
		sradian = (TextView) findViewById(R.id.sradian);

		setImageText(R.id.top_left_img, R.drawable.note_dismiss_icon, R.string.dismiss_dial);
		setImageText(R.id.set_mode, R.drawable.set_pos_up, R.string.protractor_setmode2);

		setImageText(R.id.top_right_img2, R.drawable.set_pos_up, R.string.protractor_position);
		setImageText(R.id.top_right_img1, R.drawable.icon_gallery, R.string.protractor_loadimg);
		setImageText(R.id.top_right_img, R.drawable.icon_camera, R.string.protractor_camera);

		setImageText(R.id.protractor_left, R.drawable.protractor_left, R.string.protractor_left);
		setImageText(R.id.protractor_right, R.drawable.protractor_right, R.string.protractor_right);

		//动态切换
		firstImg = (ImageView) findViewById(R.id.top_left_img).findViewById(R.id.item_image);
		firstText = (TextView) findViewById(R.id.top_left_img).findViewById(R.id.item_text);
		set_mode_text = (TextView) findViewById(R.id.set_mode).findViewById(R.id.item_text);

		//点击切换位置
		setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		relativeLP = (RelativeLayout.LayoutParams) setting_layout.getLayoutParams();
		set_position = (ImageView) findViewById(R.id.top_right_img2).findViewById(R.id.item_image);

		// Only position 1 needs work here; at 0 setting_layout keeps the rules from the layout
		// file.
		if (relativePosition == 1) {
			set_position.setImageResource(R.drawable.set_pos_down);
			relativeLP.removeRule(RelativeLayout.ABOVE);
			setting_layout.setLayoutParams(relativeLP);
		}

		mSeekBar = (SeekBar) findViewById(R.id.tone_seekbar);
		// Progress is set before the listener is attached, so this default does not trigger a
		// GPUImage redraw.
		mSeekBar.setProgress(20);//默认平衡值
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		tone_size = (TextView) findViewById(R.id.tone_size);
		tone_img = (ImageView) findViewById(R.id.tone_img);


		btn_wheel_root = (RelativeLayout) findViewById(R.id.btn_wheel_root);
		btn_top = (ImageView) findViewById(R.id.btn_top);
		btn_bottom = (ImageView) findViewById(R.id.btn_bottom);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (ImageView) findViewById(R.id.btn_right);

		btn_top.setOnClickListener(this);
		btn_bottom.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * Each rootId is an item layout with item_image and item_text children; the root also routes
	 * its clicks to onClick.
	 */
	private void setImageText(int rootId, int imgId, int strId) {
		View view = findViewById(rootId);
		view.setOnClickListener(this);

		ImageView item_image = (ImageView) view.findViewById(R.id.item_image);
		item_image.setImageResource(imgId);

		TextView item_text = (TextView) view.findViewById(R.id.item_text);
		item_text.setTextColor(Color.WHITE);
		item_text.setText(strId);
	}

	/**
	 * 初始绘制布局
	 */
	private void initDrawView() {
		// DrawView gets a mutable ARGB_8888 copy, so mBitmap stays a separate object. If decoding
		// fails, DrawView is built with no picture.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pick_default);
		if (UiUtil.isBitmapNotNull(mBitmap)) {
			drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight, mBitmap.copy(Bitmap.Config.ARGB_8888,
					true));
		} else {
			drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight, null);
		}
		// Clearing first keeps exactly one DrawView inside picture_layout.
		picture_layout.removeAllViews();
		picture_layout.addView(drawView);

	}

	/**
	 * 设置seekBar
	 */
	private void initSeekView() {
		//大小seekBar设置
		sizeSeekbar = (SeekBar) findViewById(R.id.set_seekbar_size);
		// The inverse of the listener's mapping, so the start progress stands for a radius equal
		// to picLayoutWidth. For a width of 1080: (1080 - 540) / 10.8 = 50.
		int progress = (int) ((picLayoutWidth - halfW) / widthCell);
		sizeSeekbar.setProgress(progress);

		seek_zoom_size = (TextView) findViewById(R.id.seek_zoom_size);
		// The label shows DrawView's own radius rather than the slider progress.
		seek_zoom_size.setText(drawView.radius + "");
		sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 gives radius halfW, and each step adds widthCell. For a width of
				// 1080, progress 25 gives 540 + 25 * 10.8 = 810.
				drawView.setRadius((int) (halfW + progress * widthCell));
				seek_zoom_size.setText(drawView.radius + "");
				Log.i("xcf", "--------drawView.radius:" + drawView.radius);
				drawView.invalidate();
			}
		});
	}

	private void setGuide() {
		final View guide_layout = findViewById(R.id.guide_layout);
		// The guide shows until the first tap on it; commit writes the flag synchronously, so it
		// is not shown on the next launch.
		if (!Myapp.mSettings.getBoolean("picture_guide_key", false)) {
			guide_layout.setVisibility(View.VISIBLE);
			guide_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					guide_layout.setVisibility(View.GONE);
					Myapp.mSettings.edit().putBoolean("picture_guide_key", true).commit();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_top://上移
				if (null != drawView) {
					drawView.moveTop();
					// Resetting count keeps the arrow pad visible for another full countdown after
					// each nudge.
					count = COUNT_INIT;
				}
				break;
			case R.id.btn_bottom://下移
				if (null != drawView) {
					drawView.moveBottom();
					count = COUNT_INIT;
				}
				break;
			case R.id.btn_left://左移
				if (null != drawView) {
					drawView.moveLeft();
					count = COUNT_INIT;
				}
				break;
			case R.id.btn_right://右移
				if (null != drawView) {
					drawView.moveRight();
					count = COUNT_INIT;
				}
				break;
			case R.id.top_left_img://动态切换dial
				if (null != drawView) {
					// In rotate mode the button steps the dial by 45 degrees, wrapping from 315 to
					// 0; a value outside that set is left unchanged. In fixed mode it toggles the
					// dial's visibility instead and relabels the button to match.
					if (drawView.isRotateDial()) {
						if (currRotation == 0) {
							currRotation = 45;
						} else if (currRotation == 45) {
							currRotation = 90;
						} else if (currRotation == 90) {
							currRotation = 135;
						} else if (currRotation == 135) {
							currRotation = 180;
						} else if (currRotation == 180) {
							currRotation = 225;
						} else if (currRotation == 225) {
							currRotation = 270;
						} else if (currRotation == 270) {
							currRotation = 315;
						} else if (currRotation == 315) {
							currRotation = 0;
						}
						drawView.setCurrRotation(currRotation);
					} else {
						drawView.setShowDial(!drawView.isShowDial());

						if (drawView.isShowDial()) {
							firstImg.setImageResource(R.drawable.note_dismiss_icon);
							firstText.setText(R.string.dismiss_dial);
						} else {
							firstImg.setImageResource(R.drawable.note_show_icon);
							firstText.setText(R.string.show_dial);
						}
					}

				}
				break;
			case R.id.set_mode://滑动和固定
				if (null != drawView) {
					// Switching mode also relabels the first button, since its action depends on
					// the mode: rotate in rotate mode, show or hide otherwise.
					drawView.setRotateDial(!drawView.isRotateDial());
					if (drawView.isRotateDial()) {
						Toast.makeText(this, R.string.dial_liandong_str, Toast.LENGTH_SHORT).show();
						set_mode_text.setText(R.string.protractor_setmode1);
						firstImg.setImageResource(R.drawable.draw_mirror);
						firstText.setText(R.string.protractor_rotate);
					} else {
						Toast.makeText(this, R.string.dial_guding_str, Toast.LENGTH_SHORT).show();
						set_mode_text.setText(R.string.protractor_setmode2);
						if (drawView.isShowDial()) {
							firstImg.setImageResource(R.drawable.note_dismiss_icon);
							firstText.setText(R.string.dismiss_dial);
						} else {
							firstImg.setImageResource(R.drawable.note_show_icon);
							firstText.setText(R.string.show_dial);
						}
					}
				}
				break;
			case R.id.top_right_img2://动态切换位置上下显示
				if (relativePosition == 0) {
					relativePosition = 1;
				} else {
					relativePosition = 0;
				}
				// Saved before the layout change, so the choice survives even if applying it
				// fails.
				Myapp.mSettings.edit().putInt(RP_KEY, relativePosition).commit();

				if (relativePosition == 0) {
					relativeLP.addRule(RelativeLayout.ABOVE, R.id.seekbar_layout);
					setting_layout.setLayoutParams(relativeLP);
					set_position.setImageResource(R.drawable.set_pos_up);

				} else {
					relativeLP.removeRule(RelativeLayout.ABOVE);
					setting_layout.setLayoutParams(relativeLP);
					set_position.setImageResource(R.drawable.set_pos_down);
				}
				break;
			case R.id.top_right_img1://选择图片
				initSelectPicPermission();
				break;
			case R.id.top_right_img:// 拍照
				initPermission();
				break;
			case R.id.protractor_left://左移
				if (null != drawView) {
					drawView.left();
				}
				break;
			case R.id.protractor_right://右移
				if (null != drawView) {
					drawView.right();
				}
				break;

		}
	}

	/**
	 * 先进行权限检测再启动拍照
	 */
	private void initPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// When this returns false no picker opens here; the flow continues in
			// onRequestPermissionsResult under code 0.
			boolean havePermission = PermissionUtil.initPermission(this, R.string.permission_reason1, Manifest.permission.CAMERA, 0);
			if (havePermission) {
				startCapture();
			}
		} else {
			startCapture();
		}
	}

	/**
	 * 先进行权限检测再选择图片
	 */
	private void initSelectPicPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Code 1 ties this request to the gallery branch of onRequestPermissionsResult.
			boolean havePermission = PermissionUtil.initPermission(this, R.string.permission_reason2, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
			if (havePermission) {
				startSelectPic();
			}
		} else {
			startSelectPic();
		}
	}

	/**
	 * Opens a content picker for images. The data Uri points through FileProvider at
	 * files/images/default.jpg, and the picked item comes back in onActivityResult under
	 * PHOTO_SELECT_PIC.
	 */
	private void startSelectPic() {
		Intent intent = new Intent();
		File output = new File(getFilesDir(), "images/default.jpg");
		// 通過FileProvider建立一個content類型的Uri
		Uri uri = FileProvider.getUriForFile(this, "com.dalvevex.protractor.fileprovider", output);
		intent.setDataAndType(uri, "image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", true);
		intent.putExtra("return-data", true);
		this.startActivityForResult(intent, PHOTO_SELECT_PIC);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 0 and 1 are the ones passed by initPermission and initSelectPicPermission; any
		// other code is ignored.
		if (requestCode == 0) {//来自于-->拍照
			if (UiUtil.hasAllPermissionsGranted(grantResults)) {
				startCapture();// 打开相机拍照
			} else {
				Toast.makeText(this, R.string.create_camera_failed1, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1) {//来自于-->选择图片
			if (UiUtil.hasAllPermissionsGranted(grantResults)) {
				startSelectPic();
			} else {
				Toast.makeText(this, R.string.sdcard_per_str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void startCapture() {
		boolean isNougat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		if (!isNougat) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(getPhotoFilePath());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else {//Android 7.0后对于存储访问的限制,对sd卡权限进行了更改。
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 存放在/data/data/<package name>/files目录下
			File imagePath = new File(getFilesDir(), "images");
			// mkdirs makes sure the images folder exists. Every capture then reuses default.jpg,
			// overwriting the previous shot.
			imagePath.mkdirs();
			tempFile = new File(imagePath, "default.jpg");
			// 通過FileProvider建立一個content類型的Uri
			Uri contentUri = FileProvider.getUriForFile(this, "com.dalvevex.protractor.fileprovider", tempFile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			//添加读写权限
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		}

	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFilePath() {
		Date date = new Date(System.currentTimeMillis());
		// Names are "IMG_" followed by the date and time to the second, so two captures within the
		// same second get the same path.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String folderPath = UiUtil.getSdPath(this) + "/protractor/camera/";
		File folderFile = new File(folderPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		StringBuffer buffer = new StringBuffer(folderPath);
		buffer.append(dateFormat.format(date));
		buffer.append(".jpg");
		return buffer.toString();
	}

	/**
	 * 回调结果处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped silently.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
					// tempFile is only null if no capture was started in this instance; then there
					// is nothing to load.
					if (null != tempFile) {
						setImgToCanvas(tempFile.getAbsolutePath());
					}
					break;
				case PHOTO_SELECT_PIC:
					if (null != data) {
						Uri mUri = data.getData();
						try {
							String path = UriPathConvert.getPath(this, mUri);
							// Only a resolved, non-empty path is loaded; a conversion error is
							// printed and shown as a failed load.
							if (!UiUtil.isStringNull(path)) {
								setImgToCanvas(path);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	}

	private void setImgToCanvas(String path) {
		// A failed decode leaves mBitmap and the view untouched and only shows a toast.
		Bitmap tempBitmap = UiUtil.getBitmap(path);
		if (UiUtil.isBitmapNotNull(tempBitmap)) {
			UiUtil.clearBmp(mBitmap);
			// mBitmap is what setMirror and the tone slider feed to GPUImage, so both must track
			// the latest picture. The old one is released first, then replaced.
			mBitmap = UiUtil.copy(this, tempBitmap, false);
			gpuImage.setImage(mBitmap);
			// The view shows the new picture unfiltered. A previously chosen filter appears again
			// only when the tone slider moves or setMirror runs.
			drawView.setImgToCanvas(tempBitmap);
		} else {
			Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Countdown on message 0: while count is above zero it decrements and reposts itself one
	 * second later, and at zero it hides the arrow pad. Starting from 4 the pad hides about four
	 * seconds later; each reset of count pushes that back.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (count > 0) {
						count--;
						sendEmptyMessageDelayed(0, 1000);
					} else {
						btn_wheel_root.setVisibility(View.INVISIBLE);
					}
					break;

				default:
					break;
			}

		}
	};
	/**
	 * Number of one-second ticks before the arrow pad hides.
	 */
	static final int COUNT_INIT = 4;
	int count = COUNT_INIT;

	@Override
	public void refreshView(int color) {

	}

	@Override
	public void result(float degreeNum, double radianNum) {
		// Only magnitudes are shown; direction is dropped.
		degreeNum = Math.abs(degreeNum);
		radianNum = Math.abs(radianNum);

		String radianStr = radianFormat.format(radianNum);
		// The supplement is computed from the radian already rounded and re-parsed, so both labels
		// agree to two decimals: 1.234 shows as 1.23, and 3.14 - 1.23 gives 1.91.
		String sradianStr = radianFormat.format(3.14 - radianFormat.parse(radianStr, new ParsePosition(0)).floatValue());

		String degreeStr = degreeFormat.format(degreeNum);
		// Supplementary angle, e.g. 30.04 shows as 30 and 180 - 30.04 as 150.
		String sangleStr = degreeFormat.format(180 - degreeNum);

		degree.setText(getString(R.string.protractor_text0, degreeStr));
		radian.setText(radianStr);
		sangle.setText(getString(R.string.protractor_text0, sangleStr));
		sradian.setText(sradianStr);
		degree_text.setText(getString(R.string.protractor_text0, degreeStr));

	}

	@Override
	public void refreshRotate(float rotate) {
		if (null != myToast && picture_layout != null) {
			// Shows the absolute rotation in a popup anchored to picture_layout.
			myToast.update(picture_layout, Math.abs(rotate));
		}
	}

	@Override
	public void dismissRotate() {
		if (null != myToast && myToast.isShowing()) {
			myToast.dismiss();
		}
	}

	@Override
	public void showWheel() {

		btn_wheel_root.setVisibility(View.VISIBLE);

	}

	@Override
	public void dismissWheel() {
		// Removing the pending tick first keeps a single countdown running; two chains would each
		// decrement count and hide the pad sooner.
		count = COUNT_INIT;
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void refreshWheelTime() {
		// Only extends a running countdown; it does not start one.
		count = COUNT_INIT;

	}

	GPUImage gpuImage;
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Every progress step re-renders the whole filtered bitmap. Before any filter is chosen,
		// no adjuster exists and the current gpuImage output is simply redrawn.
		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			if (null != mFilterAdjuster) {
				mFilterAdjuster.adjust(progress);
			}
			drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
			tone_size.setText(progress + "");
		}

		public void onStartTrackingTouch(final SeekBar seekBar) {
		}

		public void onStopTrackingTouch(final SeekBar seekBar) {
		}
	};

	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private int selectPos = 0;

	/**
	 * Plain pass-through filter, used as the current filter until setMirror picks another.
	 */
	private GPUImageFilter mNoImageFilter = new GPUImageFilter();

	private GPUImageFilter mCurrentImageFilter = mNoImageFilter;

	private ImageView btn_top, btn_bottom, btn_left, btn_right;
	private RelativeLayout btn_wheel_root;

	@Override
	public void setMirror(GPUImageFilter filter, String filterName, int pos) {
		selectPos = pos;

		mCurrentImageFilter = filter;
		Log.i("xcf", "-----------mBitmap:"+mBitmap);
		gpuImage.setImage(mBitmap);
		gpuImage.setFilter(mCurrentImageFilter);

		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
		// The tone slider, its value and its icon are shown only for filters the adjuster can
		// tune.
		int visibility = mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE;
		mSeekBar.setVisibility(visibility);
		tone_size.setVisibility(visibility);
		tone_img.setVisibility(visibility);
		Log.i("xcf", "------gpuImage------"+gpuImage);
		Log.i("xcf", "------getBitmapWithFilterApplied------"+gpuImage.getBitmapWithFilterApplied());
		drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
	}
}
