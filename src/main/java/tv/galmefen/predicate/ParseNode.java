/*
 * Base of the parse tree: every node has a kind that indexes PredicateParser.nodeNames for
 * toString, an optional children array set after construction, and evaluate to produce its value.
 */
package tv.galmefen.predicate;

import java.util.ArrayList;

import app.intent.IntentFactory;

public abstract class ParseNode
{

    public ParseNode[] children;
    public final int kind;

    public ParseNode(int kind)
    {
        this.kind = kind;
    }

    public abstract Object evaluate(IntentFactory factory,
                                    ArrayList nodeResults) throws ParseException;

    @Override
    public String toString()
    {
        return PredicateParser.nodeNames[kind];
    }
}
