/*
 * Acts as a pass-through entry point that immediately relaunches SplashActivity as the root of a
 * new, cleared task.
 */
package com.galmefen.piano.keyboard.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AppLoaderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent =
            Intent(this, SplashActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
        // Finishing the whole affinity stack means back never returns here.
        finishAffinity()
    }
}
