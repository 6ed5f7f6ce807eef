package app.selrovex

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SongItemBinding
import com.galmefen.piano.keyboard.R
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * SongItemViewHolder - хранит вью одного элемента списка песен
 *
 * Holds the cover, title, artist, stars, level label and play button views,
 * and the image options used for the cover.
 */
class SongItemViewHolder(
    binding: SongItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * All views are looked up from the binding once when the holder is created, so rebinding a
     * recycled row only updates their content; the cover image options are also built once per
     * holder.
     */
    val coverImage: ImageView = binding.liSongItemImage
    val titleView: TextView = binding.liSongItemTitle
    val artistView: TextView = binding.liSongItemArtist
    val star1: ImageView = binding.liSongItemStar1
    val star2: ImageView = binding.liSongItemStar2
    val star3: ImageView = binding.liSongItemStar3
    val labelView: TextView = binding.liSongItemLabel
    val playButton: TextView = binding.liSongItemPlayBtn

    // Параметры отображения обложки: закругление углов
    val imageOptions: RequestOptions = RequestOptions()
        .transform(
            RoundedCorners(
                binding.root.resources.getDimensionPixelSize(
                    R.dimen.song_item_cover_size
                )
            )
        )
}
