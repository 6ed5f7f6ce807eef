package app.analytics2

import android.content.Context
import android.os.Bundle
import com.google.android.exoplayer2.P_2
import kotlin.random.Random

class AnalyticsTracker(context: Context) {

    val player = P_2(context)

    /**
     * Forwards the event only when this process was sampled and its name contains "gps".
     */
    fun logEvent(bundle: Bundle, name: String) {
        if (isSampled && name.contains("gps")) {
            player.r(bundle, name)
        }
    }

    companion object {

        // Drawn once per process, so only about one run in ten thousand reports these events.
        val isSampled = Random.nextDouble() <= 0.0001

    }
}
