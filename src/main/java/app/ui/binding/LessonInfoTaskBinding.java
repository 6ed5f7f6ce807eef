/*
 * Holds the views of one lesson task card. Only the constructor fills it: nothing here inflates or
 * binds, so whoever builds the card passes in every view. Two fields name the same card, because
 * liLessonInfoCardBackground is set from liLessonInfoTaskRoot. rootView, which getRoot returns,
 * arrives as a separate argument.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * A task card of the lesson page (layout lesson_info_task); the card is the root and also the
 * card background.
 */
public final class LessonInfoTaskBinding implements ViewBinding {
    @NonNull private final CardView rootView;
    @NonNull public final ImageView lessonInfoTaskImage;
    @NonNull public final View liLessonInfoTaskWing;
    @NonNull public final ImageView liLessonInfoTaskIcon;
    /**
     * Arrives separately from rootView, and the constructor does not check whether the two are the
     * same view.
     */
    @NonNull public final CardView liLessonInfoTaskRoot;
    @NonNull public final View liLessonInfoCardBackground;
    /**
     * The stars are declared and passed to the constructor in the order 2, 3, 1. A caller passing
     * them positionally must keep that order, or each star view ends up in another star's field.
     */
    @NonNull public final ImageView liLessonInfoTaskStar2;
    @NonNull public final ImageView liLessonInfoTaskStar3;
    @NonNull public final ImageView liLessonInfoTaskStar1;
    @NonNull public final TextView liLessonInfoTaskSubtitle;
    @NonNull public final TextView liLessonInfoTaskTitle;
    @NonNull public final TextView liLessonInfoTaskTag;
    @NonNull public final View liLessonInfoFastForwardMark;
    @NonNull public final ImageView liLessonPremiumIcon;

    public LessonInfoTaskBinding(@NonNull CardView rootView, @NonNull ImageView lessonInfoTaskImage,
            @NonNull View liLessonInfoTaskWing, @NonNull ImageView liLessonInfoTaskIcon,
            @NonNull CardView liLessonInfoTaskRoot, @NonNull ImageView liLessonInfoTaskStar2,
            @NonNull ImageView liLessonInfoTaskStar3, @NonNull ImageView liLessonInfoTaskStar1,
            @NonNull TextView liLessonInfoTaskSubtitle, @NonNull TextView liLessonInfoTaskTitle,
            @NonNull TextView liLessonInfoTaskTag, @NonNull View liLessonInfoFastForwardMark,
            @NonNull ImageView liLessonPremiumIcon) {
        this.rootView = rootView;
        this.lessonInfoTaskImage = lessonInfoTaskImage;
        this.liLessonInfoTaskWing = liLessonInfoTaskWing;
        this.liLessonInfoTaskIcon = liLessonInfoTaskIcon;
        this.liLessonInfoTaskRoot = liLessonInfoTaskRoot;
        // The background has no parameter of its own: it is the task root card again, so anything
        // applied through either field reaches the same CardView.
        this.liLessonInfoCardBackground = liLessonInfoTaskRoot;
        this.liLessonInfoTaskStar2 = liLessonInfoTaskStar2;
        this.liLessonInfoTaskStar3 = liLessonInfoTaskStar3;
        this.liLessonInfoTaskStar1 = liLessonInfoTaskStar1;
        this.liLessonInfoTaskSubtitle = liLessonInfoTaskSubtitle;
        this.liLessonInfoTaskTitle = liLessonInfoTaskTitle;
        this.liLessonInfoTaskTag = liLessonInfoTaskTag;
        this.liLessonInfoFastForwardMark = liLessonInfoFastForwardMark;
        this.liLessonPremiumIcon = liLessonPremiumIcon;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        // Returns CardView, narrower than ViewBinding's View, so callers get card methods without
        // a cast.
        return rootView;
    }
}
