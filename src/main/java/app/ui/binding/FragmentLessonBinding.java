/*
 * Gives the lesson page's code typed fields for views in an already inflated layout. bind looks up
 * every child by id from the given root, wraps the header's two views in a Header, and hands
 * everything to the constructor, which only stores it. bind tests no lookup for null, so an id
 * absent from the layout is passed on as null despite the @NonNull marks. textOne to textFour are
 * extra names for four label fields, not extra views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galmefen.piano.keyboard.R;

/**
 * The lesson page (layout fragment_lesson): the lesson's labels left of the guideline, the task
 * list, the backdrop and the header whose title shows once the labels have faded. textOne to
 * textFour are the four labels (label, number, title, subtitle) the scroll fades.
 */
public final class FragmentLessonBinding implements ViewBinding {

    /** The header over the page: the top bar's container and the lesson title shown on scroll. */
    public static final class Header {
        /**
         * Both header views come from the page's root in bind, not from a separately inflated
         * header layout.
         */
        @NonNull public final ConstraintLayout contentLayout;
        @NonNull public final TextView titleView;

        public Header(@NonNull ConstraintLayout contentLayout, @NonNull TextView titleView) {
            this.contentLayout = contentLayout;
            this.titleView = titleView;
        }
    }

    /**
     * Private, unlike the other fields; callers reach the root only through getRoot.
     */
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final View backdrop;
    @NonNull public final Guideline guideline;
    @NonNull public final TextView labelView;
    @NonNull public final TextView numberView;
    @NonNull public final TextView titleView;
    @NonNull public final TextView subtitleView;
    /**
     * Aliases set in the constructor: textOne holds the same TextView as labelView, textTwo
     * numberView, textThree titleView and textFour subtitleView, so a change made through either
     * name shows on the same view.
     */
    @NonNull public final TextView textOne;
    @NonNull public final TextView textTwo;
    @NonNull public final TextView textThree;
    @NonNull public final TextView textFour;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final Header header;

    public FragmentLessonBinding(@NonNull ConstraintLayout rootView, @NonNull View backdrop,
            @NonNull Guideline guideline, @NonNull TextView labelView, @NonNull TextView numberView,
            @NonNull TextView titleView, @NonNull TextView subtitleView,
            @NonNull ConstraintLayout contentLayout, @NonNull RecyclerView recyclerView,
            @NonNull Header header) {
        this.rootView = rootView;
        this.backdrop = backdrop;
        this.guideline = guideline;
        this.labelView = labelView;
        this.numberView = numberView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.textOne = labelView;
        this.textTwo = numberView;
        this.textThree = titleView;
        // The aliases copy the constructor's parameters, not the fields, so they match their
        // partners whatever order these assignments run in.
        this.textFour = subtitleView;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.header = header;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLessonBinding bind(@NonNull View view) {
        // The cast assumes the view passed in is a ConstraintLayout. findViewById searches that
        // view and all its descendants, so each child, the header included, can sit at any depth
        // below it.
        return new FragmentLessonBinding((ConstraintLayout) view,
                view.findViewById(R.id.lesson_backdrop),
                view.findViewById(R.id.lesson_guideline),
                view.findViewById(R.id.lesson_label),
                view.findViewById(R.id.lesson_number),
                view.findViewById(R.id.lesson_title),
                view.findViewById(R.id.lesson_subtitle),
                view.findViewById(R.id.lesson_content_layout),
                view.findViewById(R.id.lesson_recycler_view),
                new Header(view.findViewById(R.id.lesson_header),
                        view.findViewById(R.id.lesson_header_title)));
    }
}
