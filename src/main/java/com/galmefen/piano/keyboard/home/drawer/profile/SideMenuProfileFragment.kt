package com.galmefen.piano.keyboard.home.drawer.profile

import android.os.Bundle
import android.os.Handler
import android.view.View
import app.login.flow.LogoutCallbacks
import app.ui.binding.SideMenuProfileBinding
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment

class SideMenuProfileFragment : CourseObserverBaseFragment(R.layout.side_menu_profile) {

    // The side menu's host, set by the side menu; a signed-out tap on the header closes the menu.
    var drawerCallback: LogoutCallbacks? = null
    val handler = Handler()
    val binding by FragmentViewUtils.viewBinding(this, SideMenuProfileBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The count of completed lessons, refreshed on every course change.
        observeLessonsData(false) { lessonsList ->
            binding.profileLessonsCount.text = lessonsList.count { (it as Lesson).isCompleted }.toString()
        }

        // The signed-in user's display name, shown again on every sign-in status change.
        observeLoginViewModel { data ->
            binding.profileName.text = PAApp.component.parseManagerProvider.get().userDisplayName
        }
    }
}
