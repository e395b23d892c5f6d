/*
 * Turns device sensors into three angles in degrees and passes them to a SersorCallback. Up to API
 * level P it registers the orientation sensor and forwards values[0], the negated values[2] and
 * values[1]. On later levels it registers the magnetic and accelerometer sensors and keeps their
 * latest readings. Each accelerometer event then computes a rotation matrix and orientation and
 * forwards azimuth, roll and pitch. unregister releases whichever listener initSersor created.
 */
package com.dalvevex.protractor.ui.gradienter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class GradienterSersorManager {
    private Context context;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorEventListener;
    private SersorCallback sersorCallback;
    /**
     * values gets azimuth, pitch and roll in radians from getOrientation; r holds the 3x3 rotation
     * matrix as 9 floats.
     */
    private float[] values;
    private float[] gravity;
    private float[] r;
    private float[] geomagnetic;
    private MySensorEventListener listener;
    private Sensor magneticSensor, accelerometerSensor;

    public GradienterSersorManager(Context context, SersorCallback sersorCallback) {
        this.context = context;
        this.sersorCallback = sersorCallback;
    }

    public void initSersor() {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // orientation sensor
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (null != sersorCallback) {
                        // Orientation values are azimuth, pitch, roll; the callback gets azimuth,
                        // negated roll, then pitch.
                        sersorCallback.refreshData(event.values[0], -event.values[2], event.values[1]);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    // 当获取到的传感器的精度与之前不符合的时候就会回调这个函数
                }
            };
            // SENSOR_DELAY_GAME delivers faster than the SENSOR_DELAY_NORMAL used on the newer
            // path.
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            // 初始化空间数组
            values = new float[3];
            gravity = new float[3];
            r = new float[9];
            geomagnetic = new float[3];
            listener = new MySensorEventListener();
            magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            //注册
            mSensorManager.registerListener(listener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 计算方向
     */
    public void getValue() {
        // 获取旋转矩阵; without a usable magnetic reading there is no orientation to report
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        // 获取方向
        SensorManager.getOrientation(r, values);
        // 提取数据
        double azimuth = Math.toDegrees(values[0]);
        // getOrientation gives azimuth from -180 to 180 degrees; adding 360 to negatives maps it
        // to 0..360, e.g. -90 becomes 270.
        if (azimuth < 0) {
            azimuth += 360;
        }
        double pitch = Math.toDegrees(values[1]);
        double roll = Math.toDegrees(values[2]);
        if (null != sersorCallback) {
            // Same order as the orientation path: azimuth, then roll as y and pitch as z, here
            // without negating roll.
            sersorCallback.refreshData((float) azimuth, (float) roll, (float) pitch);
        }
    }

    public void unregister() {
        // Before any initSersor call there is no manager, and nothing is released.
        if (mSensorManager != null) {
            if (mSensorEventListener != null) {
                mSensorManager.unregisterListener(mSensorEventListener);
            }
            if (listener != null) {
                mSensorManager.unregisterListener(listener);
            }
        }
    }

    private class MySensorEventListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Magnetic events only update the stored reading; accelerometer events trigger the
            // calculation, so output follows the accelerometer rate.
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;//地磁场的数据
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;//加速度的数据
                //准备好数据之后，调用getValue函数进行计算
                getValue();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }


    /**
     * Receives azimuth followed by the two tilt angles, all in degrees.
     */
    public interface SersorCallback {
        void refreshData(float xValue, float yValue, float zValue);
    }
}
