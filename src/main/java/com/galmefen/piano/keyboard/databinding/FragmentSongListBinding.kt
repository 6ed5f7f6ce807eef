/*
 * The song list layout's root must be a FrameLayout. bind finds the RecyclerView and the
 * fragment_selrovex_scroll_top_cover view by id, the latter typed as plain View.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/** The views of fragment_song_list: the songbook's song list. */
class FragmentSongListBinding private constructor(
    private val rootView: FrameLayout,
    val list: RecyclerView,
    val fragmentSelrovexScrollTopCover: View
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentSongListBinding =
            FragmentSongListBinding(view as FrameLayout, view.findViewById(R.id.song_list),
                view.findViewById(R.id.fragment_selrovex_scroll_top_cover))
    }
}
