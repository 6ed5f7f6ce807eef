/*
 * Compares an Integer input against a fixed Integer operand in one of four modes; a null input
 * never matches.
 */
package tv.galmefen.predicate;

import com.google.common.base.Predicate;

public final class IntComparisonPredicate implements Predicate
{

    public static final int GREATER = 1;
    public static final int GREATER_EQUAL = 0;
    public static final int LESS = 3;
    public static final int LESS_EQUAL = 2;

    public final Integer operand;
    public final int comparisonMode;

    public IntComparisonPredicate(Integer operand, int comparisonMode)
    {
        this.comparisonMode = comparisonMode;
        this.operand = operand;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public final boolean apply(Object input)
    {
        switch (comparisonMode)
        {
            case GREATER:
            {
                // The input must be an Integer or null, and any other type throws
                // ClassCastException.
                Integer value = (Integer) input;

                // The null check runs first; unboxing a null operand after that throws
                // NullPointerException.
                return value != null && value > operand;
            }

            case GREATER_EQUAL:
            {
                Integer value = (Integer) input;

                return value != null && value >= operand;
            }

            // Unknown mode values fall through to the less-than test; for example, mode 7 checks
            // value < operand.
            default:
            case LESS:
            {
                Integer value = (Integer) input;

                return value != null && value < operand;
            }

            case LESS_EQUAL:
            {
                Integer value = (Integer) input;

                return value != null && value <= operand;
            }
        }
    }
}
