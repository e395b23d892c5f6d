/*
 * Shows a live camera preview on this surface and hands each preview frame to a PreCallback, along
 * with the current preview size. The surface callbacks drive the camera's lifecycle: each
 * surfaceChanged records the surface size, then closes and reopens the camera, and
 * surfaceDestroyed releases it. When the camera opens, getSimpleRateSize picks the supported
 * preview size whose aspect ratio is closest to the surface. Public methods switch cameras, freeze
 * the picture, toggle the torch, change zoom and save a still, whose path goes to a
 * RealOcrCallback. Every method works on the shared mCamera, which is null whenever no camera is
 * open.
 */
package com.dalvevex.protractor.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.minterface.RealOcrCallback;
import com.dalvevex.protractor.util.FileProvider7;
import com.dalvevex.protractor.util.FileUtil;
import com.dalvevex.protractor.util.NavigationBarUtil;
import com.dalvevex.protractor.util.UiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder = null;
    private Camera mCamera;
    private Context context;
    /**
     * Index passed to Camera.open; change() flips it between 0 and 1.
     */
    private int cameraId=0;
    /**
     * Preview size last set on the camera; getSimpleRateSize overwrites these defaults every time
     * the camera opens with parameters.
     */
    private int previewWidth=720,previewHeight=720;
    /**
     * Surface size from the last surfaceChanged, which getSimpleRateSize reads to match the aspect
     * ratio; both stay 0 until the surface first changes.
     */
    private int mWidth,mHeight;
    public static final int ROTATE_DEGREE=90;
    /**
     * True after ka() has taken a still and the preview is frozen; the next ka() call reopens the
     * camera and clears it.
     */
    boolean haveKa=false;

    public PreSurfaceView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public PreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    /**
     * For views built in code, where the callback is known before the surface callbacks can fire.
     */
    public PreSurfaceView(Context context, PreCallback preCallback) {
        super(context);
        this.preCallback=preCallback;
        common(context);
    }

    public PreCallback getPreCallback() {
        return preCallback;
    }

    public void setPreCallback(PreCallback preCallback) {
        this.preCallback = preCallback;
    }

    private PreCallback preCallback;

    private void common(Context context){
        this.context=context;
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Receives the raw bytes of each preview frame with the preview size read at that moment;
     * refreshSeekbar fires on surface creation and refreshWH on every surface size change.
     */
    public interface PreCallback{
        void onPreviewFrame(byte[] data, int previewWidth,int previewHeight);

        void refreshSeekbar();
        void refreshWH(int w,int h);
        void refreshView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (preCallback!=null)
            preCallback.refreshSeekbar();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (preCallback!=null)
            preCallback.refreshWH(width,height);

        // These must be stored before CameraOpen, because getSimpleRateSize reads them when it
        // picks the preview size; reopening on every change keeps that choice in step with the
        // surface.
        mWidth=width;
        mHeight=height;

        closeCamera();
        CameraOpen();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * Switches between camera 0 and camera 1 by reopening with the other index; the preview size
     * is chosen again for the new camera.
     */
    public void change() {
        cameraId = cameraId == 1 ? 0 : 1;
        closeCamera();
        CameraOpen();
    }

    /**
     * Toggles a frozen frame and returns the new state: the first call captures, the next reopens
     * the live preview, and with no open camera it only returns the current flag.
     */
    public boolean ka() {
        if (mCamera!=null){
            if (!haveKa){
                try {
                    // Passing no callbacks saves nothing; the Camera API stops the preview after a
                    // capture, so the last frame stays on screen.
                    mCamera.takePicture(null, null, null);
                    haveKa=true;
                }catch (Exception e){
                    e.printStackTrace();
                    closeCamera();
                    CameraOpen();
                }
            }else{
                closeCamera();
                CameraOpen();
                haveKa=false;
            }
        }
        return haveKa;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            String folder = UiUtil.getSdPath(Myapp.mContext)+"/protractor/camera/";
            FileUtil.mkDirs(folder);
            File file = new File(folder, "temp.jpg");
            try {
                file.createNewFile();
                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                Toast.makeText(Myapp.mContext, "图像保存成功", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Captures a still, and MyPictureCallback writes it and reports its path; if takePicture
     * throws, the camera is reopened and the callback is never invoked.
     */
    public void savePicture(RealOcrCallback realOcrCallback) {
        if (mCamera!=null){
            try {
                mCamera.takePicture(null, null, new MyPictureCallback(realOcrCallback));
            }catch (Exception e){
                e.printStackTrace();
                closeCamera();
                CameraOpen();
            }
        }
    }

    /**
     * Toggles between torch and off and returns true when torch was requested, even if
     * setParameters then fails and is only logged.
     */
    public boolean optFlashLight() {
        boolean isTorch=false;
        if (mCamera!=null){
            Camera.Parameters parameters = mCamera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }else{
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                isTorch=true;
            }
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isTorch;
    }

    /**
     * Opens the camera, rotates the display by ROTATE_DEGREE, sets the preview size, attaches the
     * surface and frame callback, then starts the preview and asks for one autofocus.
     */
    public void CameraOpen() {
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(ROTATE_DEGREE);

            Camera.Parameters parameters=null;
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed6, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (parameters!=null) {
                // The preview size has to be set before startPreview, which is why the size is
                // chosen first.
                getSimpleRateSize(parameters);
                mCamera.setPreviewDisplay(holder);
                setPreviewCallback(true);
                mCamera.startPreview();
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
            }
        } catch (Exception  e1) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Toast.makeText(context, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void setAutoFocus(){
        if (mCamera!=null){
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.i("xcf","---------onAutoFocus--------success:"+success);

                }
            });
        }
    }

    private void getScreenWidthHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(dm);
        Log.i("xcf","pre,tempWidth:"+dm.widthPixels+",tempHeight:"+dm.heightPixels);
    }

    private void getSimpleRateSize(Camera.Parameters parameters) {

        // Surface height over width, compared with camera width over height because the preview is
        // shown rotated by ROTATE_DEGREE; a 1080x1920 surface gives 1.777.
        float rate=mHeight*1.0f/mWidth;
        Log.i("xcf","pre,screenW:"+Myapp.getmSWidth()+",screenH:"+Myapp.getmSHeight()+","+(Myapp.getmSHeight()+ NavigationBarUtil.getNavigationBarHeight(context)));

        getScreenWidthHeight();

        // Picks the supported size whose width-to-height ratio is closest to rate; with rate
        // 1.777, 1920x1080 (1.777) beats 1280x960 (1.333), and an empty list keeps 1280x720.
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        float l,tempRate=100f;
        int tempW=1280,tempH=720;
        for (int i=0;i<list.size();i++){
            // The first entry always becomes the starting candidate, and the more than 500 width
            // filter applies only to the entries after it.
            if (i==0){
                tempRate=list.get(i).width*1.0f/list.get(i).height;
                tempW=list.get(i).width;
                tempH=list.get(i).height;
            }else{
                l=list.get(i).width*1.0f/list.get(i).height;
                if (list.get(i).width>500&&Math.abs(l-rate)<Math.abs(tempRate-rate)){
                    tempRate=l;
                    tempW=list.get(i).width;
                    tempH=list.get(i).height;
                }
            }
        }

        Log.i("xcf","------------->rate:"+rate+",tempRate:"+tempRate+",tempW:"+tempW+",tempH:"+tempH);

        previewWidth = tempW;
        previewHeight = tempH;

        parameters.setPreviewSize(previewWidth, previewHeight);
        mCamera.setParameters(parameters);
    }

    private void findSupportSize(Camera.Parameters parameters) {
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        int i;
        if (!UiUtil.isListNull(list)) {
            for (i = 0; i < list.size(); i++) {
                if (list.get(i).width==list.get(i).height) {
                    previewWidth = list.get(i).width;
                    previewHeight = list.get(i).height;
                    break;
                }
            }
            if (i==list.size()) {
                previewWidth = list.get(list.size()-1).width;
                previewHeight = list.get(list.size()-1).height;
            }
        }

        parameters.setPreviewSize(previewWidth, previewHeight);
        mCamera.setParameters(parameters);
    }

    /**
     * Detaches the preview callback before stopping and releasing, since that callback reads
     * mCamera; nulling the field marks the camera closed for every other method.
     */
    private void closeCamera() {
        if (mCamera != null) {
            setPreviewCallback(false);

            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * With true, installs a per-frame listener that reads the current preview size and forwards it
     * with the frame to preCallback; with false, removes it.
     */
    public void setPreviewCallback(boolean toSet) {
        if (mCamera!=null){
            if (toSet) {
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (preCallback != null) {
                            Camera.Parameters parameters=null;
                            try{
                                // Parameters are fetched for every frame, so a failure here shows
                                // a toast each frame it happens on.
                                parameters = mCamera.getParameters();
                            }catch (Exception e){
                                Toast.makeText(context,R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            if (parameters!=null){
                                Camera.Size size = parameters.getPreviewSize();
                                preCallback.onPreviewFrame(data, size.width, size.height);
                            }
                        }
                    }
                });
            } else {
                mCamera.setPreviewCallback(null);
            }
        }
    }

    /**
     * Saves a captured JPEG and passes its file path to the given RealOcrCallback; the path is
     * reported only after the write succeeds.
     */
    class MyPictureCallback implements Camera.PictureCallback{

        RealOcrCallback realOcrCallback;
        MyPictureCallback(RealOcrCallback realOcrCallback){
            this.realOcrCallback=realOcrCallback;
        }
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // From Android Q on, the image goes through MediaStore and the returned content Uri is
            // turned into a file path by FileProvider7.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                try {
                    Uri uri = saveBitmap(mBitmap);
                    if (realOcrCallback!=null && uri!=null)
                        realOcrCallback.ocrPath(FileProvider7.uriToFileApiQ(context,uri).getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // Before Q, writes straight to protractor/camera/temp.jpg under the storage path
                // from UiUtil.getSdPath, replacing any earlier capture of the same name.
                String folder = UiUtil.getSdPath(Myapp.mContext)+"/protractor/camera/";
                FileUtil.mkDirs(folder);
                String imgPath =folder+"temp.jpg";
                File file = new File(imgPath);
                try {
                    file.createNewFile();
                    try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.flush();
                    }
                    if (realOcrCallback!=null)
                        realOcrCallback.ocrPath(imgPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Inserts an image row named temp.jpg and writes the JPEG into it; if the insert gives a
         * null Uri, nothing is written and null is returned, so no path is reported.
         */
        private Uri saveBitmap(Bitmap bitmap) throws IOException {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "temp.jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");

            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri!=null){
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
                }
            }
            return uri;
        }
    }

    /**
     * Returns 0 when no camera is open or the parameters cannot be read, as getZoom does too.
     */
    public int getMaxZoom() {
        int i=0;
        if (mCamera!=null){
            try {
                i=mCamera.getParameters().getMaxZoom();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        return i;
    }

    public int getZoom() {
        int i=0;
        if (mCamera!=null){
            try {
                i=mCamera.getParameters().getZoom();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Returns a status: 0 when the zoom was applied, 1 with no open camera, 3 if setting it threw,
     * and 2 when the parameters could not be read or zoom is unsupported.
     */
    public int setZoom(int zoomValue){
        int i=2;
        if (mCamera!=null) {
            Camera.Parameters params = null;
            try{
                params = mCamera.getParameters();
            }catch (Exception e){
                Toast.makeText(context,R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (params!=null){
                if (params.isZoomSupported()) {
                    try {
                        int MAX = params.getMaxZoom();
                        // A maximum of 0 means there are no zoom steps to choose from, so nothing
                        // is set and the result stays 2.
                        if (MAX != 0) {
                            params.setZoom(zoomValue);
                            mCamera.setParameters(params);
                            i = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        i = 3;
                    }
                }
            }
        }else{
            i=1;
        }
        return i;
    }
}
