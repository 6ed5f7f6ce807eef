/*
 * Exposes values from a CarouselLayoutManager through the overridden size methods of Atom, with
 * the int mode picking one of two formulas in each of the five overrides. Mode 0 takes the first
 * branch of every switch, and any other value shares the default branches. The constructor splits
 * modes differently when choosing what to pass to the superclass.
 */
package app.carousel2;

import com.google.android.material.carousel.CarouselLayoutManager;
import media.mp4.Atom;

public final class CarouselSizeDelegate extends Atom
{

    public final CarouselLayoutManager layoutManager;

    public final int mode;

    public CarouselSizeDelegate(CarouselLayoutManager layoutManager, int mode)
    {
        // The first super argument is 0 only for mode 1; mode 0 and any other value pass 1, so
        // this split does not line up with the 0-versus-default split the overrides use.
        super(mode == 1 ? 0 : 1, 2);

        this.mode = mode;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getSize()
    {
        switch (mode)
        {
            case 0:
                return layoutManager.o;

            default:
                return layoutManager.o - layoutManager.D();
        }
    }

    @Override
    public final int getHeaderSize()
    {
        switch (mode)
        {
            case 0:
                return layoutManager.E();

            default:
                return 0;
        }
    }

    @Override
    public final int getChildCount()
    {
        switch (mode)
        {
            case 0:
                return layoutManager.n -
                    layoutManager.F();

            default:
                return layoutManager.n;
        }
    }

    @Override
    public final int getChildAt()
    {
        switch (mode)
        {
            case 0:
                return 0;

            default:

                CarouselLayoutManager lm = layoutManager;

                // The result is read from the manager at call time, so it follows later changes to
                // D0() and n rather than a value fixed at construction.
                return lm.D0() ? lm.n : 0;
        }
    }

    @Override
    public final int getTotalSize()
    {
        switch (mode)
        {
            case 0:
                return 0;

            default:
                return layoutManager.G();
        }
    }
}
