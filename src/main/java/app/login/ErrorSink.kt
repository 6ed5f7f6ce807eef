package app.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity

/**
 * The intents the navigation starts screens with: Home (optionally opening a destination of its
 * navigation graph, a lesson, or a progress level to reveal) and the task player.
 */
class ErrorSink {
    companion object {
        /**
         * Home, on top of a cleared back stack when [clearTop]. A [level] of -1, an empty
         * [lessonUid] and a null [navToDestId] add nothing, so Home opens its default destination.
         */
        @JvmStatic
        @JvmOverloads
        fun createHomeIntent(
            context: Context,
            clearTop: Boolean,
            level: Int = -1,
            lessonUid: String = "",
            navToDestId: Int? = null,
        ): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            val extras = Bundle()
            if (level != -1) extras.putInt("revealProgressToLevel", level)
            if (lessonUid.isNotEmpty()) extras.putString("lessonUid", lessonUid)
            navToDestId?.let { extras.putInt("navToDestId", it) }
            intent.putExtras(extras)
            return intent
        }

        /**
         * The task player for the task [taskUid] of [category], under the extra keys the player
         * reads.
         */
        @JvmStatic
        fun createTaskIntent(context: Context, taskUid: String, category: String, clearTop: Boolean): Intent {
            val intent = Intent(context, TaskPlayerActivity::class.java)
            if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            val extras = Bundle()
            extras.putString("taskId", taskUid)
            extras.putString("category", category)
            intent.putExtras(extras)
            return intent
        }
    }
}
