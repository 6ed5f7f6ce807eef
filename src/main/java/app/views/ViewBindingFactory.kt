/*
 * Builds one screen's view binding per call, or for kind 1 returns a fragment's arguments Bundle.
 * Each screen branch inflates its layout through the source activity's LayoutInflater with no
 * parent and finds every required child by id, searching inside included views where needed. It
 * casts each child to its expected class and wraps them, with nested bindings for included
 * layouts, in a binding object returned as Any. A missing child throws NullPointerException naming
 * its resource, and a child of the wrong class throws ClassCastException. Nothing is cached, so
 * each invoke creates a new, unattached view tree.
 */
package app.views

import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View
import androidx.viewbinding.ViewBindings
import app.ui.binding.CardRowBinding
import app.ui.binding.ContentBinding
import app.ui.binding.DrawerScreenBinding
import app.ui.binding.FrameRowBinding
import app.ui.binding.PanelCardBinding
import databinding.ActivityTaskPlayerBinding
import app.ui.binding.ScrollPanelBinding
import app.ui.binding.SectionBinding
import app.ui.binding.ActivitySplashBinding
import app.ui.binding.WebPageBinding
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.navigation.NavigationView
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.lesson.LessonFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.settings.InputSettingOptionView
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.utils.ui.animation.ProgressBarWithAnim
import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout
import com.galmefen.piano.keyboard.webview.WebViewActivity

// Lazily builds the view binding (or arguments bundle) of the screen selected by [kind].
class ViewBindingFactory(val source: Any, val kind: Int) : Function0<Any> {

    /**
     * The lookups in each branch run in a fixed order and stop at the first failure, so only the
     * first missing or mistyped view is reported and later ones go unchecked.
     */
    override operator fun invoke(): Any {
        when (kind) {
            // Home screen: the root must be a ConstraintLayout, and four views below it must
            // exist, ending with a Lottie view that becomes the content panel.
            0 -> {
                val activity = source as HomeActivity
                val layoutInflater = activity.layoutInflater
                // Inflating with a null parent and attachToRoot false returns the layout's own
                // root, detached; layout params declared on that root are not applied until it is
                // added to a parent.
                val inflate = layoutInflater.inflate(2131558428, null, false)
                // findChildViewById searches the views below the given root, not the root itself,
                // and returns null when the id is absent.
                val child = ViewBindings.findChildViewById<View>(inflate, 2131361844)
                if (child == null) {
                    // getResourceName turns the id into its package:type/entry form, so the
                    // message names the missing view instead of printing a raw number.
                    val resourceName = inflate.resources.getResourceName(2131361844)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                // The cast is unchecked, so a view of another class under this id throws
                // ClassCastException rather than the NullPointerException above.
                val drawerLayout = child as DrawerLayout
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131361845)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131361845)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val navigationView = child1 as NavigationView
                val child2 = ViewBindings.findChildViewById<View>(inflate, 2131361846)
                if (child2 == null) {
                    val resourceName2 = inflate.resources.getResourceName(2131361846)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName2))
                }
                val screenFrame = child2 as FrameLayout
                val child3 = ViewBindings.findChildViewById<View>(inflate, 2131361870)
                if (child3 == null) {
                    val resourceName3 = inflate.resources.getResourceName(2131361870)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName3))
                }
                // ScrollPanelBinding wraps the Lottie view with 1; kind 2 builds the same wrapper
                // for its own Lottie view.
                val contentBinding = ScrollPanelBinding(child3 as LottieAnimationView, 1)
                val root = inflate
                // The root is passed as both the first and the last argument of
                // DrawerScreenBinding, so both slots hold the same ConstraintLayout.
                val transitionsContainer = root as ConstraintLayout
                return DrawerScreenBinding(transitionsContainer, drawerLayout, contentBinding, transitionsContainer)
            }
            1 -> {
                // Kind 1 inflates nothing and hands back the fragment's arguments Bundle, failing
                // fast when the fragment has none.
                val fragment = source as LessonFragment
                val bundle = fragment.arguments
                if (bundle != null) {
                    return bundle
                } else {
                    // The message includes the fragment's toString so the failing instance can be
                    // identified.
                    throw IllegalStateException("Fragment ".plus(fragment).plus(" has null arguments"))
                }
            }
            2 -> {
                // Login screen: same pattern as kind 0, except the root must be a FrameLayout and
                // the binding keeps the title and the animation panel.
                val loginActivity = source as LoginActivity
                val layoutInflater = loginActivity.layoutInflater
                val inflate = layoutInflater.inflate(2131558433, null, false)
                val child = ViewBindings.findChildViewById<View>(inflate, 2131361872)
                if (child == null) {
                    val resourceName = inflate.resources.getResourceName(2131361872)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                val contentContainer = child as ConstraintLayout
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131361873)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131361873)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val content = child1 as FrameLayout
                val child2 = ViewBindings.findChildViewById<View>(inflate, 2131361874)
                if (child2 == null) {
                    val resourceName2 = inflate.resources.getResourceName(2131361874)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName2))
                }
                val title = child2 as TextView
                val child3 = ViewBindings.findChildViewById<View>(inflate, 2131361875)
                if (child3 == null) {
                    val resourceName3 = inflate.resources.getResourceName(2131361875)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName3))
                }
                // All four children are found before the root is cast, so a missing view is
                // reported even when the root's class is also wrong.
                val contentBinding = ScrollPanelBinding(child3 as LottieAnimationView, 1)
                val root = inflate
                val transitionsContainer = root as FrameLayout
                // FrameRowBinding takes the root twice, in its first and last slots.
                return FrameRowBinding(transitionsContainer, title, contentBinding, transitionsContainer)
            }
            3 -> {
                // Task player: finds four FrameLayouts, a loading-screen panel and a title
                // directly under the root, then descends into one included view for its five
                // pause-layout views.
                val playerActivity = source as TaskPlayerActivity
                val layoutInflater = playerActivity.layoutInflater
                val inflate = layoutInflater.inflate(2131558437, null, false)
                val child = ViewBindings.findChildViewById<View>(inflate, 2131361886)
                if (child == null) {
                    val resourceName = inflate.resources.getResourceName(2131361886)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                val contentContainer = child as FrameLayout
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131361887)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131361887)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val menuContainer = child1 as FrameLayout
                val child2 = ViewBindings.findChildViewById<View>(inflate, 2131361888)
                if (child2 == null) {
                    val resourceName2 = inflate.resources.getResourceName(2131361888)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName2))
                }
                val tooltipContainer = child2 as FrameLayout
                val child3 = ViewBindings.findChildViewById<View>(inflate, 2131361889)
                if (child3 == null) {
                    val resourceName3 = inflate.resources.getResourceName(2131361889)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName3))
                }
                val overlayContainer = child3 as FrameLayout
                val child4 = ViewBindings.findChildViewById<View>(inflate, 2131362275)
                if (child4 == null) {
                    val resourceName4 = inflate.resources.getResourceName(2131362275)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName4))
                }
                // Kind 3 wraps this ConstraintLayout in the loading-screen binding and also builds the
                // nested controller-bar binding from another included layout.
                val messageBinding = ActivityTaskPlayerBinding.InitLoadingScreenBinding(child4 as ConstraintLayout)
                val child5 = ViewBindings.findChildViewById<View>(inflate, 2131362715)
                if (child5 == null) {
                    val resourceName5 = inflate.resources.getResourceName(2131362715)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName5))
                }
                val title = child5 as TextView
                val child6 = ViewBindings.findChildViewById<View>(inflate, 2131362718)
                if (child6 == null) {
                    val resourceName6 = inflate.resources.getResourceName(2131362718)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName6))
                }
                // From here on the lookups search below the included view child6, so these ids
                // must be its descendants, and their names are resolved through that view's
                // resources.
                val view = child6
                val child7 = ViewBindings.findChildViewById<View>(view, 2131362712)
                if (child7 == null) {
                    val resourceName7 = view.resources.getResourceName(2131362712)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName7))
                }
                val openRewardButton = child7 as ImageView
                val child8 = ViewBindings.findChildViewById<View>(view, 2131362713)
                if (child8 == null) {
                    val resourceName8 = view.resources.getResourceName(2131362713)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName8))
                }
                // The progress bar must be the custom ProgressBarWithAnim class; a plain
                // ProgressBar under this id fails the cast.
                val progressBar = child8 as ProgressBarWithAnim
                val child9 = ViewBindings.findChildViewById<View>(view, 2131362716)
                if (child9 == null) {
                    val resourceName9 = view.resources.getResourceName(2131362716)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName9))
                }
                val taskName = child9 as TextView
                val child10 = ViewBindings.findChildViewById<View>(view, 2131362717)
                if (child10 == null) {
                    val resourceName10 = view.resources.getResourceName(2131362717)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName10))
                }
                val taskPosition = child10 as TextView
                val child11 = ViewBindings.findChildViewById<View>(view, 2131362725)
                if (child11 == null) {
                    val resourceName11 = view.resources.getResourceName(2131362725)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName11))
                }
                val topMessageView = child11 as TopMessageView
                // PauseLayoutBinding takes the included view itself, cast to ConstraintLayout, as
                // its root, followed by its five children in lookup order.
                val contentBinding = ActivityTaskPlayerBinding.PauseLayoutBinding(view as ConstraintLayout, openRewardButton, progressBar, taskName, taskPosition, topMessageView)
                val root = inflate
                val transitionsContainer = root as FrameLayout
                // The final binding receives the root, contentContainer, the loading-screen and
                // pause bindings and the title, in that order.
                return ActivityTaskPlayerBinding(transitionsContainer, contentContainer, messageBinding, contentBinding, title)
            }
            4 -> {
                // Web page: the WebView sits directly under the root, while the progress bar is
                // looked up inside the included view child1.
                val webViewActivity = source as WebViewActivity
                val layoutInflater = webViewActivity.layoutInflater
                val inflate = layoutInflater.inflate(2131558438, null, false)
                val child = ViewBindings.findChildViewById<View>(inflate, 2131361890)
                if (child == null) {
                    val resourceName = inflate.resources.getResourceName(2131361890)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                val webView = child as WebView
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131362057)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131362057)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val view = child1
                val child2 = ViewBindings.findChildViewById<View>(view, 2131362218)
                if (child2 == null) {
                    val resourceName2 = view.resources.getResourceName(2131362218)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName2))
                }
                val progressBar = child2 as ProgressBar
                // resourceName holds a ContentBinding over the included view built with 2; it
                // becomes the third argument of WebPageBinding.
                val resourceName = ContentBinding(view as ConstraintLayout, 2)
                val root = inflate
                // The root must be a ConstraintLayout, and the cast happens only after both
                // lookups have succeeded.
                val webContainer = root as ConstraintLayout
                return WebPageBinding(webContainer, webView, resourceName)
            }
            5 -> {
                // Input selection: needs two ImageViews, an included card holding two option
                // views, a FrameLayout, a title, and an included ScrollView with six text rows.
                val settingsActivity = source as InputSelectionActivity
                val layoutInflater = settingsActivity.layoutInflater
                val inflate = layoutInflater.inflate(2131558432, null, false)
                val child = ViewBindings.findChildViewById<View>(inflate, 2131361880)
                if (child == null) {
                    val resourceName = inflate.resources.getResourceName(2131361880)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                val contentContainer = child as ImageView
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131361881)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131361881)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val contentContainer2 = child1 as ImageView
                val child2 = ViewBindings.findChildViewById<View>(inflate, 2131361882)
                if (child2 == null) {
                    val resourceName2 = inflate.resources.getResourceName(2131361882)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName2))
                }
                val view = child2
                // The two option views are searched for inside the included card, not under the
                // root, so their ids must be descendants of that card.
                val child3 = ViewBindings.findChildViewById<View>(view, 2131362303)
                if (child3 == null) {
                    val resourceName3 = view.resources.getResourceName(2131362303)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName3))
                }
                val inflatedId = child3 as InputSettingOptionView
                val child4 = ViewBindings.findChildViewById<View>(view, 2131362305)
                if (child4 == null) {
                    val resourceName4 = view.resources.getResourceName(2131362305)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName4))
                }
                // CardRowBinding receives the card as a ConstraintLayout plus both
                // InputSettingOptionViews; the card cast fails if it is another class.
                val audioInputCard = CardRowBinding(view as ConstraintLayout, inflatedId, child4 as InputSettingOptionView, 2)
                val child5 = ViewBindings.findChildViewById<View>(inflate, 2131361883)
                if (child5 == null) {
                    val resourceName5 = inflate.resources.getResourceName(2131361883)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName5))
                }
                val contentContainer3 = child5 as FrameLayout
                val root = inflate
                // The root is cast before the remaining lookups, so a root of the wrong class
                // throws ClassCastException before any later missing view is reported.
                val transitionsContainer = root as ConstraintLayout
                val child6 = ViewBindings.findChildViewById<View>(inflate, 2131361885)
                if (child6 == null) {
                    val resourceName6 = inflate.resources.getResourceName(2131361885)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName6))
                }
                val title = child6 as TextView
                val child7 = ViewBindings.findChildViewById<View>(inflate, 2131362304)
                if (child7 == null) {
                    val resourceName7 = inflate.resources.getResourceName(2131362304)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName7))
                }
                val view2 = child7
                // Casting to TextView? lets a missing view reach the null check below as null,
                // while a present view of another class throws ClassCastException on this line.
                val child8 = ViewBindings.findChildViewById<View>(view2, 2131362277) as TextView?
                if (child8 == null) {
                    val resourceName8 = view2.resources.getResourceName(2131362277)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName8))
                }
                val child9 = ViewBindings.findChildViewById<View>(view2, 2131362278) as TextView?
                if (child9 == null) {
                    val resourceName9 = view2.resources.getResourceName(2131362278)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName9))
                }
                val child10 = ViewBindings.findChildViewById<View>(view2, 2131362279) as TextView?
                if (child10 == null) {
                    val resourceName10 = view2.resources.getResourceName(2131362279)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName10))
                }
                // The included view itself must be a ScrollView, and it is cast only after its
                // first three text rows have been found.
                val scrollView = view2 as ScrollView
                val child11 = ViewBindings.findChildViewById<View>(view2, 2131362281) as TextView?
                if (child11 == null) {
                    val resourceName11 = view2.resources.getResourceName(2131362281)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName11))
                }
                val child12 = ViewBindings.findChildViewById<View>(view2, 2131362282) as TextView?
                if (child12 == null) {
                    val resourceName12 = view2.resources.getResourceName(2131362282)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName12))
                }
                val child13 = ViewBindings.findChildViewById<View>(view2, 2131362283) as TextView?
                if (child13 == null) {
                    val resourceName13 = view2.resources.getResourceName(2131362283)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName13))
                }
                // ScrollPanelBinding wraps the ScrollView with 2, whereas kinds 0 and 2 wrap a
                // Lottie view with 1.
                val troubleShootOption2 = ScrollPanelBinding(scrollView, 2)
                // PanelCardBinding receives the root in its first and sixth slots, with the two
                // images, the card binding, the FrameLayout and the scroll panel in between.
                return PanelCardBinding(transitionsContainer, contentContainer, contentContainer2, audioInputCard, contentContainer3, transitionsContainer, troubleShootOption2)
            }
            6 -> {
                // Onboarding: a FrameLayout and an included ConstraintLayout must both exist under
                // the root, and the included view reaches SectionBinding through ContentBinding.
                val onBoardingActivity = source as OnBoardingActivity
                val layoutInflater = onBoardingActivity.layoutInflater
                val inflate = layoutInflater.inflate(2131558434, null, false)
                val child = ViewBindings.findChildViewById<View>(inflate, 2131361876)
                if (child == null) {
                    val resourceName = inflate.resources.getResourceName(2131361876)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                val view = child as FrameLayout
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131361877)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131361877)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val view2 = child1
                // The included child must be a ConstraintLayout; ContentBinding is built with kind
                // 4.
                val contentBinding = ContentBinding(view2 as ConstraintLayout, 4)
                val root = inflate
                val transitionsContainer = root as ConstraintLayout
                // SectionBinding gets the root and the content binding; the root must itself be a
                // ConstraintLayout.
                return SectionBinding(transitionsContainer, contentBinding)
            }
            else -> {
                // Any kind outside 0 to 6, including negative values, builds this splash binding,
                // so an unknown kind inflates the splash layout instead of failing.
                val splashActivity = source as SplashActivity
                val layoutInflater = splashActivity.layoutInflater
                val inflate = layoutInflater.inflate(2131558436, null, false)
                val child = ViewBindings.findChildViewById<View>(inflate, 2131362654)
                if (child == null) {
                    val resourceName = inflate.resources.getResourceName(2131362654)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName))
                }
                val alertImage = child as ImageView
                val child1 = ViewBindings.findChildViewById<View>(inflate, 2131362655)
                if (child1 == null) {
                    val resourceName1 = inflate.resources.getResourceName(2131362655)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName1))
                }
                val alertTitle = child1 as TextView
                val root = inflate
                // The root is cast between lookups, so a root of the wrong class fails before the
                // third child is checked.
                val constraintLayout = root as ConstraintLayout
                val child2 = ViewBindings.findChildViewById<View>(inflate, 2131362657)
                if (child2 == null) {
                    val resourceName2 = inflate.resources.getResourceName(2131362657)
                    throw NullPointerException("Missing required view with ID: ".plus(resourceName2))
                }
                // ActivitySplashBinding takes the root, the image, the title and the third
                // TextView in that order; the third view must be a TextView or the cast throws.
                return ActivitySplashBinding(constraintLayout, alertImage, alertTitle, child2 as TextView)
            }
        }
    }
}
