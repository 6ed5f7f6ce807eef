package com.galmefen.piano.keyboard.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The start, as the phone starts the app: the manifest's launcher activity through the Application class,
 * the activities it starts followed, the main looper run until the screen settles; then the showing activity,
 * the texts on its screen and a PNG of it (where Robolectric's native graphics load). The app's data is kept in
 * `start.data` for the next start. The host's part, not a
 * test: its name keeps it out of `mvn test`; `tools/start.sh` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var activity: Activity = start(launch)
        val settleMs = (System.getProperty("start.settleSeconds") ?: "30").toLong() * 1000
        val end = System.currentTimeMillis() + settleMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            // The looper's clock moves on with the wall clock, so delayed posts and animations run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (next != null) {
                activity = start(next)
                quietSince = System.currentTimeMillis()
            } else {
                Thread.sleep(100)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("START: showing ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("START: text \"$it\"") }
        screenshot(activity)
        // The app's data stays for the next start, as a phone keeps it (TestPAApp brings it back).
        System.getProperty("start.data")?.let { File(it) }?.let { kept ->
            kept.deleteRecursively()
            app.dataDir.copyRecursively(kept)
        }
    }

    private fun start(intent: Intent): Activity {
        val name = intent.component?.className
            ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<out Activity>
        println("START: starting $name")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        val out = File(System.getProperty("start.png", "target/start/screen.png"))
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            out.parentFile!!.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("START: screen written to ${out.absolutePath}")
        } catch (e: Throwable) {
            println("START: no PNG here (${e.javaClass.simpleName}: native graphics load on x86_64 Linux only)")
        }
    }
}
