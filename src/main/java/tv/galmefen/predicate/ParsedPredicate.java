/*
 * Builds a Guava predicate from a string in one of two modes. PARSED, which any unknown mode also
 * uses, runs PredicateParser over the text under a root GroupNode, then has an IntentFactory
 * evaluate that tree into a predicate over JSONObject values. WILDCARD turns a glob into a regular
 * expression that is tested against strings. apply casts its input to the type the mode expects
 * and delegates to the predicate built here.
 */
package tv.galmefen.predicate;

import java.io.StringReader;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import app.intent.IntentFactory;
import app.ui.click.NodeScope;

public final class ParsedPredicate implements Predicate
{

    public static final int WILDCARD = 1;
    public static final int PARSED = 0;

    public final int mode;
    public final Predicate predicate;


    public ParsedPredicate(String predicate, int mode) throws ParseException
    {
        this.mode = mode;

        switch (mode)
        {
            default:
            case PARSED:
            {
                StringReader reader = new StringReader(predicate);
                PredicateParser parser = new PredicateParser(reader);
                // The root uses variant 2, so GroupNode.evaluate would hand it to the factory
                // rather than collect or negate.
                GroupNode group = new GroupNode(0, 2);

                boolean jjtc000 = false;
                NodeScope scope = parser.nodeScope;

                // The scope is opened before parsing and closed by popScope only after
                // parseSequence and consumeToken(0) both succeed.
                scope.pushScope(group);

                try
                {
                    parser.parseSequence();
                    parser.consumeToken(0);

                    scope.popScope(group, true);
                }
                catch (Throwable jjte000)
                {
                    try
                    {
                        scope.discardScope();
                        jjtc000 = true;
                    }
                    finally
                    {
                        // The scope is closed only when discarding it failed
                        if (!jjtc000)
                        {
                            scope.popScope(group, true);
                        }
                    }

                    // The original failure is rethrown by its type, so callers receive the same
                    // RuntimeException, ParseException or Error that parsing raised.
                    if (jjte000 instanceof RuntimeException)
                    {
                        throw (RuntimeException) jjte000;
                    }
                    if (jjte000 instanceof ParseException)
                    {
                        throw (ParseException) jjte000;
                    }

                    throw (Error) jjte000;
                }

                // Evaluation runs only after a successful parse, starting from the root group with
                // no result list.
                IntentFactory factory = new IntentFactory(9);

                @SuppressWarnings("unchecked")
                Predicate predicateResult =
                    (Predicate) factory.evaluateNode(group, null);

                this.predicate = predicateResult;

                break;
            }

            case WILDCARD:
            {
                // Turns a glob with '?' and '*' into an anchored regular expression
                this.predicate = Predicates.contains(Pattern.compile(
                    ("^" + predicate.replaceAll("\\.", "\\\\.").replace('?', '.').replaceAll("\\*", ".*")) +
                        '$'));
                break;
            }
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public final boolean apply(Object input)
    {
        switch (mode)
        {
            case PARSED:
            {
                // Parsed predicates expect a JSONObject, and any other input throws
                // ClassCastException.
                JSONObject values = ((JSONObject) input);

                return predicate.apply(values);
            }

            default:
            case WILDCARD:
            {
                return predicate.apply((String) input);
            }
        }
    }
}
