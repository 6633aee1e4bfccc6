/*
 * Turns accelerometer-style readings into a screen angle from 0 to 359 degrees, or -1 when the
 * device lies too flat. Each reading is posted to the given handler as message 1008, with the
 * angle in arg1.
 */
package com.facebook.react;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 手机方向传感器监听，把方向角度(arg1)通过1008消息发给handler
 */
public class OrientationSensorListener implements SensorEventListener {
    private static final int ORIENTATION_UNKNOWN = -1;
    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    private Handler rotateHandler;

    public OrientationSensorListener(Handler handler) {
        rotateHandler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int orientation = ORIENTATION_UNKNOWN;
        float x = -values[DATA_X];
        float y = -values[DATA_Y];
        float z = -values[DATA_Z];
        // This squared length of the x-y part is compared with z squared. The angle is used only
        // when x²+y² is at least z²/4, which means the device is tilted at least about 26.6
        // degrees from flat.
        float magnitude = x * x + y * y;
        // 手机平放时角度不可信
        if (magnitude * 4 >= z * z) {
            float angle = (float) Math.toDegrees(Math.atan2(-y, x));
            // For example, x=0 and y=-9.8 give atan2(9.8, 0)=90°, so orientation is 0. With x=9.8
            // and y=0 the angle is 0°, so orientation is 90.
            orientation = 90 - Math.round(angle);
            // atan2 yields -180 to 180 degrees, so the raw value lies between -90 and 270. For
            // example, an angle of 135 gives -45, which the second loop turns into 315.
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (rotateHandler != null) {
            // Posted even when the angle is unknown, so the handler also receives -1 for flat
            // readings. With a null handler the reading is dropped.
            rotateHandler.obtainMessage(1008, orientation, 0).sendToTarget();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
