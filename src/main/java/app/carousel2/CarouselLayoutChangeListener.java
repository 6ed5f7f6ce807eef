/*
 * Watches a view's layout and, only when its bounds actually change, posts a task built from the
 * stored CarouselLayoutManager to that view's message queue.
 */
package app.carousel2;

import android.view.View;

import com.facebook.login.d_2;
import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener
{

    public final CarouselLayoutManager carouselLayoutManager;

    public CarouselLayoutChangeListener(CarouselLayoutManager carouselLayoutManager)
    {
        this.carouselLayoutManager = carouselLayoutManager;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        CarouselLayoutManager manager = carouselLayoutManager;

        // All four edges are compared, so a relayout that leaves the bounds identical schedules
        // nothing.
        if (left == oldLeft && top == oldTop &&
            right == oldRight && bottom == oldBottom)
        {
            return;
        }

        // Posting defers the task until after this layout callback has returned instead of running
        // it inside the pass.
        v.post(new d_2(manager, 12));
    }
}
