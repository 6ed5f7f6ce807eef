/*
 * An Error subtype that carries no state; its int constructor ignores the argument.
 */
package tv.galmefen.predicate;

@SuppressWarnings("MissingClassJavaDoc")
final class NSPredicateParser$LookaheadSuccess
    extends Error
{

    public NSPredicateParser$LookaheadSuccess(int i)
    {
        this();
    }

    private NSPredicateParser$LookaheadSuccess() { }
}
