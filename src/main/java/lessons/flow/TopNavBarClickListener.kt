package lessons.flow

import android.view.View
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC

/**
 * Kind 0 updates Academy IAP visibility. Other kinds update Selrovex and also bind the pianist
 * level, both using the captured flag.
 */
class TopNavBarClickListener(
    val owner: TopNavBarFragment,
    val flag: Boolean,
    val kind: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        val iapMode = flag
        val a = owner
        when (kind) {
            0 -> a.updateIapVisibility(view, HomeSideMenuFragmentVC.Categories.ACADEMY, iapMode)
            else -> {
                a.updateIapVisibility(view, HomeSideMenuFragmentVC.Categories.SELROVEX, iapMode)
                a.bindPianistLevel(view, iapMode = iapMode)
            }
        }
    }
}
