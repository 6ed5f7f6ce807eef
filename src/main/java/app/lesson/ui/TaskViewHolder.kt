/*
 * Caches the views of one task row from its generated binding so the adapter can fill them without
 * looking them up again on each bind.
 */
package app.lesson.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.ui.binding.LessonInfoTaskBinding
import androidx.recyclerview.widget.RecyclerView

class TaskViewHolder(binding: LessonInfoTaskBinding) : RecyclerView.ViewHolder(binding.root) {

    val taskWing: View = binding.liLessonInfoTaskWing
    val taskImage: ImageView = binding.lessonInfoTaskImage
    val taskTag: TextView = binding.liLessonInfoTaskTag
    val taskIcon: ImageView = binding.liLessonInfoTaskIcon
    val taskStar1: ImageView = binding.liLessonInfoTaskStar1
    val taskStar2: ImageView = binding.liLessonInfoTaskStar2
    val taskStar3: ImageView = binding.liLessonInfoTaskStar3
    val taskTitle: TextView = binding.liLessonInfoTaskTitle
    val taskSubtitle: TextView = binding.liLessonInfoTaskSubtitle
    val premiumIcon: ImageView = binding.liLessonPremiumIcon
    val cardBackground: View = binding.liLessonInfoCardBackground
    val taskRoot: CardView = binding.liLessonInfoTaskRoot
    /**
     * The only mutable field, so it can be reassigned per bind while every view reference stays
     * fixed for the holder's life.
     */
    var resourceId: Int = 2130772021
    val fastForwardMark: View = binding.liLessonInfoFastForwardMark
}
