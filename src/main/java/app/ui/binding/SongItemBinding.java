package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The views of one songbook row: cover, title, artist, three stars, the promotion label and the
 * play button.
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

    public SongItemBinding(ConstraintLayout root, TextView liSongItemLabel, ImageView liSongItemImage,
            TextView liSongItemArtist, TextView liSongItemTitle, ImageView liSongItemStar1,
            ImageView liSongItemStar2, ImageView liSongItemStar3, TextView liSongItemPlayBtn) {
        this.root = root;
        this.liSongItemLabel = liSongItemLabel;
        this.liSongItemImage = liSongItemImage;
        this.liSongItemArtist = liSongItemArtist;
        this.liSongItemTitle = liSongItemTitle;
        this.liSongItemStar1 = liSongItemStar1;
        this.liSongItemStar2 = liSongItemStar2;
        this.liSongItemStar3 = liSongItemStar3;
        this.liSongItemPlayBtn = liSongItemPlayBtn;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
