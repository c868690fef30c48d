/*
 * Measures each accelerometer reading's total force in units of earth gravity. When that force
 * exceeds the threshold and at least the slop time has passed since the last emitted shake, it
 * emits the string shake on a PublishSubject.
 */
package app.shared.core.ui.welcome.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Turns accelerometer readings into shakes: a reading above SHAKE_THRESHOLD_GRAVITY g is a shake,
 * and shakes closer than SHAKE_SLOP_TIME_MS to the last one are dropped.
 */
public class ShakeDetector implements SensorEventListener {

    static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    static final long SHAKE_SLOP_TIME_MS = 500;

    private final PublishSubject<String> shakes = PublishSubject.create();
    /**
     * Starts at minus the slop time so that a first shake at timestamp 0 passes: 0 − (−500) = 500,
     * which is not below 500.
     */
    private long lastShakeMs = -SHAKE_SLOP_TIME_MS;

    public Observable<String> shakes() {
        return shakes;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: a reading of (0, 0, 29.4) m/s² gives about 3.0 g, which is above 2.7 and
        // counts; a phone at rest reads about 1 g.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        // Sensor timestamps are in nanoseconds, so dividing by 1,000,000 gives milliseconds. Only
        // emitted shakes move lastShakeMs: with shakes at 1000 and 1400 ms the second is dropped,
        // and one at 1500 ms passes.
        long nowMs = event.timestamp / 1_000_000;
        if (nowMs - lastShakeMs < SHAKE_SLOP_TIME_MS) {
            return;
        }
        lastShakeMs = nowMs;
        shakes.onNext("shake");
    }

    /**
     * Accuracy changes are ignored; only readings matter.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
