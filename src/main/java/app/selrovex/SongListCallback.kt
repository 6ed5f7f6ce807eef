package app.selrovex

import app.home.drawer.MultiTypeAdapter
import logging.AppLogger
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import app.factory.IntentFactory
import com.galmefen.piano.keyboard.selrovex.SongListFragment
import u5.CourseTask

/**
 * SongListCallback - callback handler for SongListFragment
 *
 * operationType 0: observer of the song list; sets up the list adapter
 * or updates the existing one.
 * Any other value: click handler for a song item in the list.
 */
class SongListCallback(
    private val fragment: SongListFragment,
    private val operationType: Int
) : Function1<Any?, Unit> {

    /**
     * p1 depends on operationType: a List<CourseTask> for 0, a single CourseTask otherwise; a
     * mismatched argument fails at the cast.
     */
    override fun invoke(p1: Any?) {
        when (operationType) {
            0 -> {
                // song list observer
                val list = p1 as List<CourseTask>

                // The model is rebuilt on every list emission, so clicks use the latest songs and
                // dependencies.
                fragment.songAdapter = SongListModel(list)

                val rv = fragment.recyclerView
                // The RecyclerView adapter is attached only once; later emissions swap items on
                // the same adapter through fragment.preloader.
                if (rv?.getAdapter() == null) {
                    val logger = AppLogger.logger
                    logger.tag("SongListFragment")
                    logger.debug("Setup songlist adapter")

                    val adapter = MultiTypeAdapter(3)
                    adapter.source = list
                    fragment.preloader = adapter

                    // The click handler is this same class with operationType 1.
                    val listener = SongListCallback(fragment, 1)
                    adapter.listener = listener

                    val rvInner = fragment.recyclerView
                    rvInner?.adapter = adapter
                } else {
                    val logger = AppLogger.logger
                    logger.tag("SongListFragment")
                    logger.debug("Updating songlist info adapter")

                    val p = fragment.preloader
                    p?.source = list

                    val p2 = fragment.preloader
                    p2?.notifyDataSetChanged()
                }
            }
            else -> {
                // item click callback
                val task = p1 as CourseTask

                val adapter = fragment.songAdapter
                // Clicks arriving before the first list emission are ignored.
                if (adapter == null) return

                val context = fragment.activity
                // No navigation once the activity is gone or finishing.
                if (context == null || context.isFinishing) return

                val pianistLevel = adapter.selrovexManager.currentPianistLevel()
                // Prefer the record for the current pianist level, else the first record; records
                // must be non-empty or records[0] throws.
                val courseTask = task.records.firstOrNull { it.level == pianistLevel }
                val task2 = courseTask?.task ?: task.records[0].task

                // Tasks not enterable from the selrovex open the premium-song IAP screen, with the
                // task uid as source.
                if (!task2.mayEnterFromSelrovex) {
                    // IAP screen
                    val iapAction = IapConfigParams.IapAction.IAP_PREMIUM_SONG
                    val from = task2.uid
                    AppLogger.logger.debug("event: " + iapAction + " from: " + context)
                    adapter.iapManager.showIapScreen(context, from, iapAction)
                } else {
                    val popupPresenter = adapter.popupPresenter
                    // Allowed tasks start directly from an IntentFactory intent; others go through
                    // the navigation controller as a selrovex start.
                    if (popupPresenter.isTaskAllowed(task2)) {
                        val intent = IntentFactory.createIntent(context, task2, 4)
                        context.startActivity(intent)
                    } else {
                        adapter.navigationController.startTask(
                            ActivityInitiator.SELROVEX,
                            context,
                            task2.uid,
                            Categories.SELROVEX.value,
                            false
                        )
                    }
                }
            }
        }
    }
}
