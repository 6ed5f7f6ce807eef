/*
 * Tests a string input against a fixed expected string by prefix, substring or suffix; a null
 * input never matches.
 */
package tv.galmefen.predicate;

import com.google.common.base.Predicate;

public final class StringMatchPredicate implements Predicate
{

    public static final int STARTS_WITH = 0;
    public static final int CONTAINS = 1;
    public static final int ENDS_WITH = 2;

    public final String expected;
    public final int matchMode;

    public StringMatchPredicate(String expected, int matchMode)
    {
        this.matchMode = matchMode;
        this.expected = expected;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public final boolean apply(Object input)
    {
        switch (matchMode)
        {
            case STARTS_WITH:
            {
                // The input must be a String or null, and any other type throws
                // ClassCastException.
                String value = (String) input;

                return value != null && value.startsWith(expected);
            }

            case CONTAINS:
            {
                String value = (String) input;

                // Only this mode also guards against a null expected string and returns false for
                // it.
                return expected != null && value != null && value.contains(expected);
            }

            // Unknown mode values fall through to the suffix test.
            default:
            case ENDS_WITH:
            {
                String value = (String) input;

                return value != null && value.endsWith(expected);
            }
        }
    }
}
