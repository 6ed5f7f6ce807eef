/*
 * Binds one of two panel layouts onto a single set of fields. The first constructor sets kind 1
 * for a FrameLayout root, the second sets kind 0 for a ConstraintLayout root, and each fills the
 * shared fields with different views. getRoot returns panel for kind 0 and frame otherwise, so
 * each constructor puts its own root into the field that getRoot reads for its kind. bind builds
 * only the kind-1 form: it looks up top-level views and a nested row in a fixed order and throws
 * on the first missing one.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.galmefen.piano.keyboard.utils.ui.donutprogress.DonutProgress;

public final class DonutPanelBinding implements ViewBinding {
    public final View donut;

    public final View frame;

    public final View frameTwo;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public final View leftButton;

    public final ConstraintLayout panel;

    public final ImageView spinner;

    public final View rightButton;

    /**
     * Holds a CardRowBinding when kind is 1 and an ImageView when kind is 0, so callers must check
     * kind before casting it.
     */
    public final Object rowHolder;

    public final TextView titleView;

    // Which layout this binding wraps; decides the root in b().
    public final int kind;

    @Override
    public View getRoot() {
        switch (this.kind) {
            case 0:
                return this.panel;
            default:
                return (FrameLayout) this.frame;
        }
    }

    /**
     * Used by bind; frame gets the root, panel gets a child ConstraintLayout, and the nested row's
     * binding goes into rowHolder.
     */
    public DonutPanelBinding(FrameLayout rootView, LottieAnimationView loadingGroup,
            Button playbackButton, Button micButton, ConstraintLayout cardPlaceholderItem,
            CardRowBinding panelRow, ImageView tempoDown,
            LottieAnimationView tempoUp, FrameLayout tempoValue, TextView pitchTitle,
            TextView micTitle) {
        this.kind = 1;
        this.frame = rootView;
        this.spinner = loadingGroup;
        this.leftButton = playbackButton;
        this.rightButton = micButton;
        this.panel = cardPlaceholderItem;
        this.rowHolder = panelRow;
        this.imageOne = tempoDown;
        this.imageTwo = tempoUp;
        this.frameTwo = tempoValue;
        this.titleView = pitchTitle;
        this.donut = micTitle;
    }

    /**
     * Here panel is the root and frame a child view; rowHolder takes an ImageView rather than a
     * row binding.
     */
    public DonutPanelBinding(ConstraintLayout rootView, View pianoSongActionsPanel,
            ImageView edit, ImageView recordMic, ImageView micPermission,
            TextView micBubble, DonutProgress recordProgress,
            ImageView playPause, ImageView photo,
            ImageView merge, ImageView notice) {
        this.kind = 0;
        this.panel = rootView;
        this.frame = pianoSongActionsPanel;
        this.imageOne = edit;
        this.spinner = recordMic;
        this.leftButton = micPermission;
        this.titleView = micBubble;
        this.donut = recordProgress;
        this.rightButton = playPause;
        this.rowHolder = photo;
        this.imageTwo = merge;
        this.frameTwo = notice;
    }

    /**
     * id holds the top-level ID about to be looked up and id2 the ID inside the nested row, so
     * each of the two error paths names the view that was actually missing. The labeled block
     * handles the split. A failure after the row was fully bound leaves through break and reports
     * id from rootView. A failure inside the row falls through to the throw that uses id2.
     */
    public static DonutPanelBinding bind(View rootView) {
        int id = 2131361925;
        LottieAnimationView loadingGroup = (LottieAnimationView) ViewBindings.findChildViewById(rootView, 2131361925);
        missingId: {
            if (loadingGroup != null) {
                id = 2131362552;
                Button playbackButton = (Button) ViewBindings.findChildViewById(rootView, 2131362552);
                if (playbackButton != null) {
                    id = 2131362553;
                    Button micButton = (Button) ViewBindings.findChildViewById(rootView, 2131362553);
                    if (micButton != null) {
                        id = 2131362554;
                        ConstraintLayout playPanel = (ConstraintLayout) ViewBindings.findChildViewById(rootView, 2131362554);
                        if (playPanel != null) {
                            id = 2131362557;
                            // The row is fetched as a plain View, and its two animation children
                            // are searched within it, not within rootView.
                            View panelRow = ViewBindings.findChildViewById(rootView, 2131362557);
                            if (panelRow != null) {
                                int id2 = 2131362555;
                                LottieAnimationView imageOne = (LottieAnimationView) ViewBindings.findChildViewById(panelRow, 2131362555);
                                if (imageOne != null) {
                                    // The row is cast to ConstraintLayout only after its first
                                    // child is found, and it is wrapped with kind 1, which
                                    // CardRowBinding's getRoot also casts to ConstraintLayout.
                                    ConstraintLayout group = (ConstraintLayout) panelRow;
                                    id2 = 2131362560;
                                    LottieAnimationView imageTwo = (LottieAnimationView) ViewBindings.findChildViewById(panelRow, 2131362560);
                                    if (imageTwo != null) {
                                        CardRowBinding binding_panelRow = new CardRowBinding(group, imageOne, imageTwo, 1);
                                        id = 2131362558;
                                        ImageView tempoDown = (ImageView) ViewBindings.findChildViewById(rootView, 2131362558);
                                        if (tempoDown != null) {
                                            id = 2131362559;
                                            LottieAnimationView tempoUp =
                                                (LottieAnimationView) ViewBindings.findChildViewById(rootView, 2131362559);
                                            if (tempoUp != null) {
                                                // The root is passed twice below, as rootView and as
                                                // tempoValue, so a binding built here has frame and
                                                // frameTwo pointing at the same FrameLayout.
                                                FrameLayout rootView2 = (FrameLayout) rootView;
                                                id = 2131362562;
                                                TextView pitchTitle = (TextView) ViewBindings.findChildViewById(rootView, 2131362562);
                                                if (pitchTitle != null) {
                                                    id = 2131362563;
                                                    TextView micTitle = (TextView) ViewBindings.findChildViewById(rootView, 2131362563);
                                                    if (micTitle != null) {
                                                        return new DonutPanelBinding(rootView2, loadingGroup, playbackButton,
                                                            micButton, playPanel, binding_panelRow, tempoDown,
                                                            tempoUp, rootView2, pitchTitle, micTitle);
                                                    }
                                                }
                                            }
                                        }
                                        // Reached when a top-level view after the row is missing;
                                        // skips the row-specific throw so the message is built
                                        // from id and rootView.
                                        break missingId;
                                    }
                                }
                                // Looks the name up through the row's resources using id2, the
                                // last ID tried inside the row.
                                String missingRowId = panelRow.getResources().getResourceName(id2);
                                throw new NullPointerException("Missing required view with ID: ".concat(missingRowId));
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
