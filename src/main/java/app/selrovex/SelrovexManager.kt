/*
 * Decides whether the selrovex is visible, works out the pianist level and publishes a
 * level-filtered, title-sorted copy of songs as LiveData. The songs and lessons lists are filled
 * from outside, and every visibility and level query reads the current contents of lessons.
 * applyCurrentLevel chains currentPianistLevel into filterByLevel. openSelrovex uses
 * isSelrovexVisible to choose between navigating to the selrovex and showing the IAP screen.
 */
package app.selrovex

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import dispatch.NavigationController
import app.iap.IapManager
import app.ui.isPositionUnlocked
import com.galmefen.piano.keyboard.bi.BIManager.IapContext
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import u5.CourseTask
import u5.SongRecord

/**
 * SelrovexManager - manages selrovex visibility logic and pianist level.
 *
 * Determines whether selrovex is visible based on IAP state and lesson unlock position.
 * Computes pianist level from user defaults or course lesson statuses,
 * and publishes the songs filtered by that level.
 */
class SelrovexManager(
    val settings: GlobalSettings,
    private val iapManager: IapManager,
    private val userDefaults: UserDefaults
) : MutableLiveData<List<CourseTask>>() {

    /**
     * Unfiltered source list; filterByLevel builds copies and leaves these objects unchanged.
     */
    val songs: ArrayList<CourseTask> = arrayListOf()
    val lessons: ArrayList<Lesson> = arrayListOf()

    /**
     * Применить текущий уровень песенника
     */
    companion object {
        fun applyCurrentLevel(selrovexManager: SelrovexManager) {
            selrovexManager.filterByLevel(selrovexManager.currentPianistLevel())
        }
    }

    /**
     * Видимость песенника
     */
    fun isSelrovexVisible(): Boolean {
        // The lesson position gate comes first; before it is reached the selrovex stays hidden
        // even for premium users.
        if (!isShownAfterLessons()) return false

        // Once the lesson gate passes, the selrovex is hidden only if all of these hold:
        // premium-only is true, IAP is enabled, non-premium display is off, the user is not
        // premium and unit/level/task unlocking is off.
        if (settings.selrovexPremiumOnly == true) {
            val iapDisabled = iapManager.settings.iapDisabled
            if (!iapDisabled) {
                val showForNonPremium = settings.showSelrovexForNonPremium
                if (!showForNonPremium) {
                    val premium = iapManager.isPremium()
                    if (!premium) {
                        val unlockUnitsLevels = settings.unlockUnitsLevelsTasks
                        if (!unlockUnitsLevels) {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Текущий уровень пользователя
     */
    fun currentPianistLevel(): BaseCourseEntity.PianistLevel {
        val selectedLevel = userDefaults.selectedSelrovexPianistLevel
        // A level the user has stored is returned as is, without the cap applied below.
        if (selectedLevel != null) return selectedLevel

        // Takes the unlocked lesson that comes last in list order; with no unlocked lesson the
        // level is BEGINNER.
        val lastUnlockedLevel = lessons.lastOrNull { lesson ->
            lesson.status == BaseCourseEntity.Status.UNLOCKED
        }?.pianistLevel ?: BaseCourseEntity.PianistLevel.BEGINNER

        // EXPERT and MASTER are capped at ADVANCED: if the last unlocked lesson is MASTER, the
        // result is ADVANCED.
        return if (lastUnlockedLevel == BaseCourseEntity.PianistLevel.EXPERT ||
            lastUnlockedLevel == BaseCourseEntity.PianistLevel.MASTER) {
            BaseCourseEntity.PianistLevel.ADVANCED
        } else {
            lastUnlockedLevel
        }
    }

    /**
     * Открыт ли песенник после уроков
     */
    fun isShownAfterLessons(): Boolean {
        val after = settings.selrovexAfter
        val afterUnlocked = isPositionUnlocked(after, lessons)
        // Unlocking either position is enough to pass the gate.
        val popupAfterUnlocked = isPositionUnlocked(settings.selrovexPopupAfter, lessons)
        return afterUnlocked || popupAfterUnlocked
    }

    /**
     * Фильтровать песни по уровню
     */
    fun filterByLevel(level: BaseCourseEntity.PianistLevel) {
        val filtered = ArrayList<CourseTask>()

        // New CourseTask objects, so reassigning records below leaves the songs entries unchanged.
        val songsCopy = songs.map { song ->
            CourseTask(
                uid = song.uid,
                genres = song.genres,
                keywords = song.keywords,
                title = song.title,
                resourceId = song.resourceId,
                artist = song.artist,
                coverUrl = song.coverUrl,
                records = song.records
            )
        }

        songsCopy.map { song ->
            val records = song.records
            val newRecords = ArrayList<SongRecord>()
            var addAll = false
            // Keeps everything from the first record at the given level onward, whatever their
            // levels. For example, with records [BEGINNER, INTERMEDIATE, ADVANCED] and level
            // INTERMEDIATE, the last two are kept. A song with no record at that level is dropped.
            records.forEach { record ->
                if (addAll || record.level == level) {
                    newRecords.add(record)
                    addAll = true
                }
            }
            if (newRecords.isNotEmpty()) {
                song.records = newRecords
                filtered.add(song)
            }
        }

        if (filtered.size > 1) {
            // Songs are ordered by title.
            filtered.sortWith(compareBy { it.title })
        }
        // postValue may be called from any thread. Observers receive the list on the main thread,
        // and if several lists are posted before delivery, only the last one is delivered.
        postValue(filtered)
    }

    fun openSelrovex(activity: Activity, navigationController: NavigationController, loopEnabled: Boolean) {
        // A hidden selrovex shows the premium-selrovex IAP screen instead of opening.
        if (!isSelrovexVisible()) {
            val from = IapContext.UNLOCK_SELROVEX_POPUP.value
            val iapAction = IapConfigParams.IapAction.IAP_PREMIUM_SELROVEX
            iapManager.showIapScreen(activity, from, iapAction)
            return
        }
        // loopEnabled is passed through to the selrovex start unchanged.
        NavigationController.startSelrovex(navigationController, activity, loopEnabled)
    }
}
