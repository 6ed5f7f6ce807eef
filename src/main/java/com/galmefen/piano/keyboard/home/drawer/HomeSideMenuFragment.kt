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
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentHomeSideMenuBinding
import com.galmefen.piano.keyboard.databinding.SideMenuItemBinding
import com.galmefen.piano.keyboard.home.drawer.profile.SideMenuProfileFragment
import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler
import decorations.SideMenuDividerDecoration
import effects.ScrollBounceEffect
import layout.SmoothScrollerLayoutManager
import scrolling.RecyclerScrollAdapter
import sidemenu.LogoutCallback
import sidemenu.SideMenuAdapter
import sidemenu.SideMenuFragmentVC

class HomeSideMenuFragment : PABaseFragment(R.layout.fragment_home_side_menu) {


    companion object {
        /**
         * The key is removed after its first use in onViewCreated, so a recreated view does not
         * navigate again.
         */
        private const val AR_GS_NAVID = "argiwdid"

        fun newInstance(@IdRes navDestId: Int): HomeSideMenuFragment {
            return HomeSideMenuFragment().apply {
                arguments = Bundle().apply {
                    // save the target nav id to arguments
                    putInt(AR_GS_NAVID, navDestId)
                }
            }
        }

        /**
         * The action is deferred to the handler's next looper turn rather than run inline.
         */
        fun postAction(handler: Handler, action: Runnable) {
            handler.post(action)
        }
    }


    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val handler: Handler = Handler()

    // result of the last side menu item selection
    private var selectedPosition: Int = -1

    private var listener: LogoutCallback? = null
    private lateinit var viewModel: DrawerViewModel
    private lateinit var vc: SideMenuFragmentVC
    private var profileFragment: SideMenuProfileFragment? = null
    private var pendingAction: (() -> Unit)? = null

    private val binding: FragmentHomeSideMenuBinding by com.bumptech.glide.d_2.u(this, FragmentHomeSideMenuBinding::bind)
    private lateinit var recyclerView: FadingEdgeRecycler
    private lateinit var adapter: SideMenuAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement LogoutCallback, and attaching to any other context fails with a
        // named message.
        try {
            listener = context as LogoutCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${LogoutCallback::class.simpleName}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModelFactory must be set before onViewCreated builds the ViewModelProvider.
        viewModelFactory = PAApp.component.viewModelFactoryProvider.get()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is cleared so the destroyed fragment stops holding the host.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ac = activity
        if (ac != null) {
            val vmFactory = viewModelFactory
            val vmStore = ac.viewModelStore
            val vmCE = ac.defaultViewModelCreationExtras
            // Using the activity's store shares one DrawerViewModel with the activity and lets it
            // outlive this view.
            val provider = ViewModelProvider(vmStore, vmFactory, vmCE)
            val drawerViewModel = provider[DrawerViewModel::class.java]
            viewModel = drawerViewModel

            // This observer can fire many times per view, so the divider and adapter setup below
            // check whether they already exist.
            drawerViewModel.sideMenuLiveData.observe(viewLifecycleOwner) { sideMenuVC ->

                this.vc = sideMenuVC
                sideMenuVC.activity = activity as PABaseActivity
                val sideMenuRecycler = binding.fragmentSideMenuRecyclerview
                this.recyclerView = sideMenuRecycler
                sideMenuRecycler.layoutManager = object : SmoothScrollerLayoutManager(1) {
                    init {
                        targetPosition = -1
                        isSmoothScroll = true
                    }

                    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                        super.onLayoutChildren(recycler, state)
                        // The pending action runs once and is then cleared. This requires the
                        // first index to be 0 or NO_POSITION and the item count to reach N0() -
                        // first + 1. For example, first 0 and N0() 7 need at least 8 items.
                        val first = this.M0()
                        when (first) {
                            0, RecyclerView.NO_POSITION -> {
                                val visibleCount = this.N0() - first + 1
                                if (this@HomeSideMenuFragment.vc.items.size >= visibleCount) {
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
                    val verticalInsetPx = this.vc.dividerPositions
                    val divider = SideMenuDividerDecoration(it, verticalInsetPx)
                    // Only the first divider decoration is added, and later emissions leave it as
                    // is.
                    if (recyclerView.itemDecorationCount == 0) {
                        recyclerView.addItemDecoration(divider)
                    }
                }

                // attach the scroll effect to the list
                ScrollBounceEffect(RecyclerScrollAdapter(recyclerView), 1)

                // The first emission creates the adapter and wires clicks. Later emissions swap
                // the controller into the existing adapter and refresh it.
                if (recyclerView.adapter == null) {
                    adapter = SideMenuAdapter(this.vc)
                    recyclerView.adapter = adapter
                    adapter.onItemClick = ::onSideMenuItemClicked
                } else {
                    adapter.vc = this.vc
                    adapter.notifyDataSetChanged()
                }

                // Negative selection results skip restoring the scroll position.
                com.bumptech.glide.c_2.v(recyclerView) {
                    if (selectedPosition >= 0) {
                        recyclerView.scrollToPosition(selectedPosition)
                    }
                }

                this.profileFragment =
                    childFragmentManager.findFragmentById(R.id.sideMenuProfile) as? SideMenuProfileFragment

                // The profile fragment gets the same LogoutCallback as this fragment.
                profileFragment?.also {
                    it.listener = this.listener
                }
            }

            // retrieve the target navigation nav id from arguments
            arguments?.let { arguments ->
                val navDestId = arguments.getInt(AR_GS_NAVID, R.id.homeFragment)
                AppLogger.tag("HomeSideMenuFragment")
                AppLogger.debug("navigate to arg dest $navDestId")
                val navController = findNavController()
                // navigate to the target destination navigation manually
                val currentDest = navController.currentDestination
                // No navigation happens when the target is already the current destination.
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
            // onViewCreated requires an attached activity.
            throw Exception("Invalid Activity")
        }
    }

    override fun handleError(message: String) {
    }

    private fun onSideMenuItemClicked(position: Int) {
        selectMenuItem(position, activity)
    }

    private fun selectMenuItem(position: Int, activity: FragmentActivity? = null, scrollPosition: Int = -1) {
        // The result is stored even when negative. -2 refreshes the adapter on the next handler
        // turn, -1 stops here, and any other value marks the item pressed.
        val result = vc.onItemSelected(activity, position)
        selectedPosition = result
        if (result == -2) {
            postAction(handler, Runnable { adapter.notifyDataSetChanged() })
            return
        }
        if (result == -1) {
            return
        }
        // The pressed state is cleared by pendingAction after the next qualifying layout pass.
        // With the default scrollPosition of -1 no scroll happens.
        val itemBinding = SideMenuItemBinding.bind(binding.fragmentSideMenuRecyclerview.getChildAt(position))
        // show pressed state
        itemBinding.sideMenuItemContainer.isPressed = true
        // run once the list has been laid out
        pendingAction = {
            if (scrollPosition != -1) {
                recyclerView.scrollToPosition(scrollPosition)
            }
            binding.fragmentSideMenuRecyclerview.getChildAt(position)?.isPressed = false
        }
    }

}
