package H4;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmefen.piano.keyboard.R;

/**
 * The lesson summary's first phase (layout fragment_lesson_summary_phase1): the root, whose
 * constraints change for the second phase, and the container the topic rows are added to.
 */
public final class FragmentLessonSummaryPhase1Binding implements ViewBinding {
    @NonNull public final ConstraintLayout fragmentLessonSummaryRootView;
    @NonNull public final LinearLayout fragmentLessonSummaryTopicsContainer;

    public FragmentLessonSummaryPhase1Binding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout topicsContainer) {
        this.fragmentLessonSummaryRootView = rootView;
        this.fragmentLessonSummaryTopicsContainer = topicsContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return fragmentLessonSummaryRootView;
    }

    @NonNull
    public static FragmentLessonSummaryPhase1Binding bind(@NonNull View view) {
        return new FragmentLessonSummaryPhase1Binding((ConstraintLayout) view,
                view.findViewById(R.id.fragment_lesson_summary_topics_container));
    }
}
