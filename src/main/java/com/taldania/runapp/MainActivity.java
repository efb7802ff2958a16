package com.taldania.runapp;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * The launcher activity. It counts the steps taken since it started in two ways: from the step
 * counter sensor, and from the accelerometer where that sensor is missing or silent.
 */
public class MainActivity extends Activity implements SensorEventListener {
    // Acceleration magnitudes in m/s^2 around gravity (9.8): a step rises above the high one
    // after having fallen below the low one.
    private static final float STEP_HIGH = 11.5f;
    private static final float STEP_LOW = 8.5f;

    private static MainActivity activity;

    private SensorManager sensorManager;
    // The step counter reports a running total since boot; the first value seen is the base.
    private int stepSensorBase = -1;
    private int stepSensor = 0;
    private int step = 0;
    private boolean fellBelow = false;

    public static MainActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            int total = (int) event.values[0];
            if (stepSensorBase < 0) {
                stepSensorBase = total;
            }
            stepSensor = total - stepSensorBase;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            double magnitude = Math.sqrt(x * x + y * y + z * z);
            if (magnitude < STEP_LOW) {
                fellBelow = true;
            } else if (fellBelow && magnitude > STEP_HIGH) {
                fellBelow = false;
                step++;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getCurrentTimeSportStepSensor() {
        return stepSensor;
    }

    public int getCurrentTimeSportStep() {
        return step;
    }
}
