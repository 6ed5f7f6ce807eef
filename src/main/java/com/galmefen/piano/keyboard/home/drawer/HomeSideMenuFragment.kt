/*
 * Builds the drawer's side menu list from a controller shared through an activity-scoped
 * DrawerViewModel, and routes taps on that list. Each controller emission, observed for the view's
 * lifetime, reinstalls the layout manager and refreshes the divider, adapter and profile header;
 * the adapter is created only once per list view. A tap on a secondary item runs that item's own
 * action. A tap on any other item asks the controller to select it, navigates to the matching
 * destination and runs a side menu action. selectMenuItem leaves a pendingAction that the layout
 * manager runs once a layout starts at the top of the list, and onViewCreated navigates to the
 * destination id passed through newInstance.
 */
package com.galmefen.piano.keyboard.home.drawer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.home.drawer.HomeSideMenuViewModel
import app.listeners.SwitchClickListener
import app.home.drawer.MultiTypeAdapter
import app.home.drawer.SideMenuAction
import app.home.drawer.SideMenuItemClick
import app.login.flow.LogoutCallbacks
import app.ui.binding.ControlsBinding
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentHomeSideMenuBinding
import com.galmefen.piano.keyboard.home.drawer.profile.SideMenuProfileFragment
import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler
import decorations.SideMenuDividerDecoration
import effects.ScrollBounceEffect
import layout.SmoothScrollerLayoutManager
import scrolling.RecyclerScrollAdapter
import logging.AppLogger

class HomeSideMenuFragment : PABaseFragment(R.layout.fragment_home_side_menu) {


    companion object {
        private const val AR_GS_NAVID = "argiwdid"

        /**
         * The id is stored under AR_GS_NAVID and read back in onViewCreated, where a missing key
         * falls back to lessonsFragment.
         */
        fun newInstance(@IdRes navDestId: Int): HomeSideMenuFragment {
            return HomeSideMenuFragment().apply {
                arguments = Bundle().apply {
                    // save the target nav id to arguments
                    putInt(AR_GS_NAVID, navDestId)
                }
            }
        }

        /**
         * Posting rather than running means the action executes on the handler's looper after the
         * current call, such as a click dispatch, has returned.
         */
        fun postOn(handler: Handler, action: Runnable) {
            handler.post(action)
        }
    }


    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * the fragment.
     */
    private val handler: Handler = Handler()

    // result of the last side menu item selection
    private var selectedPosition: Int = -1

    /**
     * Holds the host activity cast in onAttach; it is handed to the profile header and cleared in
     * onDestroy.
     */
    var listener: LogoutCallbacks? = null
    /**
     * Comes from the activity's ViewModelStore, so the same instance outlives this fragment's
     * view.
     */
    lateinit var viewModel: DrawerViewModel
    /**
     * Holds the controller from the latest emission and stays null until the first one arrives,
     * which is why its uses assert non-null.
     */
    var vc: HomeSideMenuViewModel? = null
    private var profileFragment: SideMenuProfileFragment? = null
    /**
     * Set by selectMenuItem and run at most once by the layout manager, then cleared; a newer
     * selection replaces one that has not run yet.
     */
    private var pendingAction: (() -> Unit)? = null

    val binding: FragmentHomeSideMenuBinding by app.util.FragmentViewUtils.viewBinding(this, FragmentHomeSideMenuBinding::bind)
    private lateinit var recyclerView: FadingEdgeRecycler
    private lateinit var adapter: MultiTypeAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement LogoutCallbacks; a failed cast is rethrown with a message naming
        // the host.
        try {
            listener = context as LogoutCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${LogoutCallbacks::class.simpleName}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory must be set here, before onViewCreated builds the ViewModelProvider with it.
        viewModelFactory = PAApp.component.viewModelFactoryProvider.get()
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ac = activity
        if (ac != null) {
            val vmFactory = viewModelFactory
            val vmStore = ac.viewModelStore
            val vmCE = ac.defaultViewModelCreationExtras
            val provider = ViewModelProvider(vmStore, vmFactory, vmCE)
            val drawerViewModel = provider[DrawerViewModel::class.java]
            viewModel = drawerViewModel

            // Observing with viewLifecycleOwner stops updates when the view is destroyed; a new
            // view receives the current controller on its first observe, if one has been
            // published.
            drawerViewModel.sideMenuLiveData.observe(viewLifecycleOwner) { sideMenuVC ->

                this.vc = sideMenuVC
                // The cast throws if the host is not a PABaseActivity.
                sideMenuVC.activity = activity as PABaseActivity
                val sideMenuRecycler = binding.fragmentSideMenuRecyclerview
                this.recyclerView = sideMenuRecycler
                sideMenuRecycler.layoutManager = object : SmoothScrollerLayoutManager(1) {
                    init {
                        // No pending scroll target: the first layout starts at the top.
                        scrollToPosition(RecyclerView.NO_POSITION)
                        isSmoothScrollbarEnabled = true
                    }

                    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                        super.onLayoutChildren(recycler, state)
                        val first = this.findFirstVisibleItemPosition()
                        when (first) {
                            0, RecyclerView.NO_POSITION -> {
                                // For example, rows 0 through 4 visible give 4 - 0 + 1 = 5, so the
                                // action runs if there are at least five secondary items; an empty
                                // list gives -1 - (-1) + 1 = 1.
                                val visibleCount = this.findLastVisibleItemPosition() - first + 1
                                // vc is assigned before this layout manager is created, so it is
                                // non-null here.
                                if (this@HomeSideMenuFragment.vc!!.buildSecondaryItems().size >= visibleCount) {
                                    // perform the pending action if any
                                    pendingAction?.invoke()
                                    pendingAction = null
                                }
                            }
                            else -> {
                            }
                        }
                    }

                }

                val drawable = recyclerView.context.getDrawable(R.drawable.drawer_divider)
                drawable?.let {
                    val verticalInsetPx = sideMenuVC.initialSelection
                    val divider = SideMenuDividerDecoration(it, verticalInsetPx)
                    // Without this check, every emission would stack another divider on the same
                    // list.
                    if (recyclerView.itemDecorationCount == 0) {
                        recyclerView.addItemDecoration(divider)
                    }
                }

                // attach the scroll effect to the list
                ScrollBounceEffect(RecyclerScrollAdapter(recyclerView), 1)

                // A list that already has an adapter has seen an earlier emission on this view, so
                // only the data source is swapped and the click listener is kept.
                if (recyclerView.adapter == null) {
                    adapter = MultiTypeAdapter(0).apply { source = this@HomeSideMenuFragment.vc }
                    recyclerView.adapter = adapter
                    adapter.listener = ::onSideMenuItemClicked
                    // From now on the selection follows the navigation destination.
                    postOn(handler, Runnable(SideMenuAction(this, 0)))
                } else {
                    adapter.source = this.vc
                    adapter.notifyDataSetChanged()
                }

                // Restores the last selected row before drawing; a -1 or -2 result from selectItem
                // skips the scroll.
                app.util.ViewUtils.runBeforeNextDraw(recyclerView) {
                    if (selectedPosition >= 0) {
                        recyclerView.scrollToPosition(selectedPosition)
                    }
                }

                // If the profile header is missing or is of another type, the header setup below
                // is skipped.
                this.profileFragment =
                    childFragmentManager.findFragmentById(R.id.sideMenuProfile) as? SideMenuProfileFragment

                profileFragment?.also {
                    it.drawerCallback = this.listener
                    // A signed-out tap on the profile header opens the login.
                    it.view?.setOnClickListener(SwitchClickListener(2, sideMenuVC, it))
                }
            }

            // retrieve the target navigation nav id from arguments
            arguments?.let { arguments ->
                val navDestId = arguments.getInt(AR_GS_NAVID, R.id.lessonsFragment)
                AppLogger.tag("HomeSideMenuFragment")
                AppLogger.debug("navigate to arg dest $navDestId")
                val navController = findNavController()
                // navigate to the target destination navigation manually
                val currentDest = navController.currentDestination
                // Navigation happens only when the controller is not already on the target, so a
                // launch that lands on the target does not push it again.
                val shouldNavigate = currentDest?.id != navDestId
                when {
                    shouldNavigate -> {
                        // Ensure the currently selected Nav ID is honored at launch
                        // If no selection was received, launch with the default home tab
                        navController.navigate(navDestId, null, null)
                    }
                }
                // clear the argument
                this.arguments?.remove(AR_GS_NAVID)
            }
        } else {
            throw Exception("Invalid Activity")
        }
    }

    override fun handleError(message: String) {
    }

    private fun onSideMenuItemClicked(position: Int) {
        // Clicks only arrive after the adapter was created, which happens after vc is set, so the
        // assertion holds here.
        val item = vc!!.buildSecondaryItems()[position]
        // Settings, help, community, share and logout start their action and leave the selection
        // on the current destination.
        if (item.type == SideMenuItem.Type.SECONDARY) {
            // Disabled secondary items swallow the tap without selecting anything.
            if (!item.isDisabled) {
                SideMenuItemClick(this, position).invoke()
            }
            return
        }
        selectMenuItem(position, activity)
        // A selected destination (lessons or songbook) is shown and the drawer closes.
        if (selectedPosition >= 0) {
            // Only the item titled title_selrovex maps to selrovexFragment; every other selectable
            // item goes to lessonsFragment.
            val destId = if (item.titleRes == R.string.title_selrovex) R.id.selrovexFragment else R.id.lessonsFragment
            val navController = findNavController()
            // Re-selecting the current destination does not push a duplicate onto the back stack.
            if (navController.currentDestination?.id != destId) {
                navController.navigate(destId, null, null)
            }
            SideMenuAction(this, 1).invoke()
        }
    }

    /**
     * A scrollPosition of -1 means the pending action does not scroll; activity is passed through
     * to the controller's selectItem.
     */
    fun selectMenuItem(position: Int, activity: FragmentActivity? = null, scrollPosition: Int = -1) {
        val result = vc!!.selectItem(activity, position)
        selectedPosition = result
        // A result of -2 refreshes the whole list on the next handler turn, after this call
        // returns, and leaves no new pending action.
        if (result == -2) {
            postOn(handler, Runnable { adapter.notifyDataSetChanged() })
            return
        }
        // A result of -1 changes nothing on screen and leaves any earlier pending action in place.
        if (result == -1) {
            return
        }
        // If the row is off screen, it has no view holder, so the pressed state is skipped.
        val itemBinding = binding.fragmentSideMenuRecyclerview.findViewHolderForAdapterPosition(position)?.itemView?.let { ControlsBinding.bind(it) }
        // show pressed state
        itemBinding?.layout?.isPressed = true
        // run once the list has been laid out
        pendingAction = {
            if (scrollPosition != -1) {
                // The scroll waits in the pending action until a layout that starts at the top has
                // run.
                recyclerView.scrollToPosition(scrollPosition)
            }
            binding.fragmentSideMenuRecyclerview.getChildAt(position)?.isPressed = false
        }
    }

}
