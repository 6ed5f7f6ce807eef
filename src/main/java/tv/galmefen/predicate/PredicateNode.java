/*
 * Combines its children's predicates: each child is evaluated to a Predicate in order, then
 * operator 53 passes the list to Predicates.v and operator 54 passes it to Predicates.c. Any other
 * operator returns null, although the children have still been evaluated.
 */
package tv.galmefen.predicate;

import java.util.ArrayList;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import app.intent.IntentFactory;

public class PredicateNode extends ParseNode
{
    public int operator;

    public PredicateNode(int kind)
    {
        super(kind);
    }

    @Override
    public Object evaluate(IntentFactory factory, ArrayList result)
        throws ParseException
    {
        ParseNode[] children = this.children;
        // A node without children produces an empty list instead of failing.
        int count = children == null ? 0 : children.length;
        ArrayList<Predicate> subtree = new ArrayList<>(count);

        for (int i = 0; i < count; ++i)
        {
            ParseNode child = children[i];

            // Each child must evaluate to a Predicate, so a value child here throws
            // ClassCastException.
            @SuppressWarnings("unchecked")
            Predicate childResult = (Predicate) child.evaluate(factory, result);

            subtree.add(childResult);
        }

        switch (operator)
        {
            default:
                return null;

            case 53:
            {
                return Predicates.v(subtree);
            }

            case 54:
            {
                return Predicates.c(subtree);
            }
        }
    }

    @Override
    public String toString()
    {
        return "Predicate " + operator;
    }
}
