/*
 * Turns three-axis sensor readings into shake callbacks by converting each axis to g units and
 * comparing the vector's length with a fixed threshold. Every callback first checks CrashShield,
 * and any Throwable is passed to CrashShield instead of being thrown.
 */
package motion

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.crash2.CrashShield
import app.util.ShakeListener
import kotlin.math.sqrt

/**
 * Notifies the listener when the device is shaken harder than the g-force threshold.
 */
class ShakeDetector : SensorEventListener {

    var listener: ShakeListener? = null

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (CrashShield.isCrashing(this)) return
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (CrashShield.isCrashing(this)) return
        try {
            val shakeListener = listener
            if (shakeListener != null) {
                // Dividing by GRAVITY_EARTH (9.80665) gives g units, so a device at rest reads
                // about 1 g; a reading of (20, 10, 9.81) gives about sqrt(4.16 + 1.04 + 1.00) ≈
                // 2.49, above the threshold.
                val gX = (event.values[0] / SensorManager.GRAVITY_EARTH).toDouble()
                val gY = (event.values[1] / SensorManager.GRAVITY_EARTH).toDouble()
                val gZ = (event.values[2] / SensorManager.GRAVITY_EARTH).toDouble()
                val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)
                if (gForce > GFORCE_THRESHOLD) {
                    shakeListener.onShake()
                }
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(this, e)
        }
    }

    companion object {
        /**
         * In g units, and the test is strictly greater, so exactly 2.3 g does not fire.
         */
        private const val GFORCE_THRESHOLD = 2.3
    }
}
