/*
 * Holds references to the already-inflated views of one song row so callers reach them as fields
 * instead of looking them up again. The constructor only stores each view, and getRoot hands back
 * the row's top-level layout.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of one songbook row (layout li_song_item): cover, title, artist, three stars, the
 * promotion label and the play button.
 */
public final class SongItemBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView liSongItemLabel;
    public final ImageView liSongItemImage;
    public final TextView liSongItemArtist;
    public final TextView liSongItemTitle;
    public final ImageView liSongItemStar1;
    public final ImageView liSongItemStar2;
    public final ImageView liSongItemStar3;
    public final TextView liSongItemPlayBtn;

    /**
     * The parameters come in a different order from the field declarations (label, image, artist,
     * title, then the stars and button), so callers must pass them in this order, not in field
     * order.
     */
    public SongItemBinding(ConstraintLayout rootView, TextView label, ImageView image,
            TextView artist, TextView title, ImageView star1, ImageView star2, ImageView star3,
            TextView playBtn) {
        this.root = rootView;
        this.liSongItemLabel = label;
        this.liSongItemImage = image;
        this.liSongItemArtist = artist;
        this.liSongItemTitle = title;
        this.liSongItemStar1 = star1;
        this.liSongItemStar2 = star2;
        this.liSongItemStar3 = star3;
        this.liSongItemPlayBtn = playBtn;
    }

    /**
     * The root is also reachable directly through the public root field.
     */
    @Override
    public View getRoot() {
        return this.root;
    }
}
