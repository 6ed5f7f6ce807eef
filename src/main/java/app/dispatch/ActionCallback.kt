/*
 * Packs an integer kind and two captured values into a one-argument function, so one class can
 * serve as the callback for removing a lock screen, setting up the top navigation bar and handling
 * onboarding answer actions. The caller fixes kind, target and arg when constructing it, and each
 * branch casts the payload passed to invoke in its own way. Every branch returns Unit.
 * UsageLockController keeps one as its default unlock action and passes its Int actionArg as the
 * payload.
 */
package app.dispatch

import android.view.View
import androidx.fragment.app.Fragment
import logging.AppLogger
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.selrovex.SelrovexFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Runs one of several callbacks, selected by [kind], with the captured [target] and [arg].
 */
class ActionCallback(
        val kind: Int,
        val target: Any?,
        val arg: Any?
) : Function1<Any?, Any?> {

    /**
     * Each branch casts target, arg and payload to its own types, so a mismatched value throws
     * ClassCastException; kinds without a branch of their own use the final branch.
     */
    override operator fun invoke(payload: Any?): Any? = when (kind) {
        0 -> {
            val baseFragment = target as PABaseFragment
            // lockScreen() must run first, because the fragment it returns is the second argument
            // to removeLockScreenFromView alongside arg.
            val fragment = baseFragment.lockScreen()
            baseFragment.removeLockScreenFromView(arg as Fragment, fragment)
            Unit
        }
        1 -> {
            // A null payload fails this non-null cast, so the caller must always deliver true or
            // false.
            val isVisible = payload as Boolean
            val topNavBar = target as TopNavBarFragment
            val dependencies = topNavBar.dependencies
            // A non-null settings text takes priority over the string resource. The same
            // expression is repeated for the second category, so both buttons get identical text.
            val academyText = dependencies.settings.homeIAPButtonText ?: topNavBar.getString(2131951746)
            val view = arg as View
            topNavBar.setupIapButton(view, HomeSideMenuFragmentVC.Categories.ACADEMY, isVisible, academyText)
            val selrovexText = dependencies.settings.homeIAPButtonText ?: topNavBar.getString(2131951746)
            topNavBar.setupIapButton(view, HomeSideMenuFragmentVC.Categories.SELROVEX, isVisible, selrovexText)
            Unit
        }
        5 -> {
            // Kinds 5, 6, 7, 12 and 13 all expect the payload to be the navigation bar's View.
            val view = payload as View
            val topNavBar = target as TopNavBarFragment
            topNavBar.setupMenuButton(view, false, null)
            topNavBar.setupBackButton(view, false)
            topNavBar.setupCloseButton(view, true)
            topNavBar.resetButtons(view)
            // arg is cast to String?, so a null title is accepted. Alpha is then forced to fully
            // opaque.
            topNavBar.binding.title.text = arg as String?
            topNavBar.binding.title.alpha = 1.0f
            Unit
        }
        6 -> {
            val view = payload as View
            val topNavBar = target as TopNavBarFragment
            val lessons = arg as LessonsFragment
            // The lessons fragment is installed as both delegates before the menu button is set
            // up.
            topNavBar.menuDelegate = lessons
            topNavBar.iapDelegate = lessons
            topNavBar.setupMenuButton(view, true, null)
            topNavBar.setupCategory(view, HomeSideMenuFragmentVC.Categories.ACADEMY, false)
            Unit
        }
        7 -> {
            val view = payload as View
            val staffTask = (arg as StaffTaskFragment).staffTaskVC
            val topNavBar = target as TopNavBarFragment
            topNavBar.binding.title.text = staffTask.title
            // The colour is read without a theme, since null is passed as the theme argument.
            val color = topNavBar.resources.getColor(2131100576, null)
            topNavBar.binding.title.setTextColor(color)
            topNavBar.resetButtons(view)
            topNavBar.setupMenuButton(view, false, null)
            topNavBar.setupBackButton(view, false)
            Unit
        }
        12 -> {
            val view = payload as View
            (target as TopNavBarFragment).setupLevelButton(view, arg as BaseCourseEntity.PianistLevel?)
            Unit
        }
        13 -> {
            val view = payload as View
            val topNavBar = target as TopNavBarFragment
            val selrovex = arg as SelrovexFragment
            topNavBar.menuDelegate = selrovex
            topNavBar.levelDelegate = selrovex
            topNavBar.iapDelegate = selrovex
            // Unlike kind 6, a string resource is passed instead of null, and the selrovex also
            // receives level callbacks.
            topNavBar.setupMenuButton(view, true, topNavBar.getString(2131952158))
            topNavBar.setupCategory(view, HomeSideMenuFragmentVC.Categories.SELROVEX, false)
            // Unlike kind 12, no level is passed here.
            topNavBar.setupLevelButton(view)
            Unit
        }
        else -> {
            // Every kind without its own branch (for example 2, 3, 4, 8 to 11, or 14 and above)
            // lands here.
            val type = payload as OnBoardingModel.Question.Answer.Action.ActionType
            when (type) {
                OnBoardingModel.Question.Answer.Action.ActionType.MIC_PERMISSION -> {
                    (target as BooleanRef).element = false
                    (arg as OnBoardingActivity).requestAudioPermission()
                }
                else -> AppLogger.log.debug("noting else to do for action type $type")
            }
            Unit
        }
    }
}
