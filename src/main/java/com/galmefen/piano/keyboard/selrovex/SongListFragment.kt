/*
 * Shows songs in a single-column grid and redraws it from songsViewModel.songsData. onViewCreated
 * installs the layout manager, a scroll listener and the data observer, in that order. onResume
 * asks preloader to rebind the rows that are visible at that moment, and it does nothing while
 * layoutManager or preloader is null.
 */
package com.galmefen.piano.keyboard.selrovex

import app.home.drawer.MultiTypeAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentSongListBinding
import app.dispatch2.TaskRecyclerScrollListener
import logging.AppLogger
import app.selrovex.SongListCallback
import app.selrovex.SongListModel

class SongListFragment : CourseObserverBaseFragment(R.layout.fragment_song_list) {

    var songAdapter: SongListModel? = null
    var preloader : MultiTypeAdapter? = null
    var recyclerView:RecyclerView?=null
    var layoutManager:GridLayoutManager? =null
    val binding by FragmentViewUtils.viewBinding(this,  FragmentSongListBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val log = AppLogger.instance
        log.tag("SongListFragment")
        log.debug(" ")
    }

    override fun onResume() {
        super.onResume()

        // Refresh the rows that are currently on screen
        layoutManager?.let{ it ->
            val from = it.findFirstVisibleItemPosition()
            val to = it.findLastVisibleItemPosition()
            // Example: with rows 3 to 7 visible, the count is 7 - 3 + 1 = 5, so positions 3
            // through 7 are rebound.
            val numVisibleItems = to  - from + 1
            val startPos = from

            // A null payload requests a full rebind of each row in the range, not a partial
            // update.
            preloader?.notifyItemRangeChanged(startPos, numVisibleItems, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = binding.list
        // A span count of 1 makes the grid lay out as one column.
        val manager = GridLayoutManager(requireContext(), 1)
        layoutManager = manager
        recyclerView?.layoutManager = manager

        val preloaderSizeProvider = TaskRecyclerScrollListener(this, 2)
        recyclerView?.addOnScrollListener(preloaderSizeProvider)

        val doOnDataChange = SongListCallback(this, 0)
        // Observed with the view as lifecycle owner, so updates stop once the view is
        // destroyed.
        songsViewModel.songsData.observe(viewLifecycleOwner, doOnDataChange)
    }
}
