/*
 * Evaluates a grouping node in one of three ways chosen by variant: 0 collects its children's
 * values into a fresh list, 1 negates the predicate the factory produces for this node, and any
 * other value returns the factory's result unchanged.
 */
package tv.galmefen.predicate;

import j$.util.Objects;

import java.util.ArrayList;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import app.intent.IntentFactory;

public final class GroupNode extends ParseNode
{

    public final int variant;

    public GroupNode(int kind, int variant)
    {
        super(kind);
        this.variant = variant;
    }

    @Override
    public Object evaluate(IntentFactory factory,
                           ArrayList result) throws ParseException
    {
        switch (variant)
        {
            case 0:
            {
                ArrayList<Predicate> subResults =
                    new ArrayList<>();

                if (children != null)
                {
                    for (int i = 0; i < children.length; ++i)
                    {
                        ParseNode child = children[i];

                        // Return values are dropped; the list is filled by children such as
                        // ValueNode, which append themselves to subResults.
                        child.evaluate(factory, subResults);
                    }
                }

                return subResults;
            }

            case 1:
            {
                @SuppressWarnings("unchecked")
                Predicate subResult =
                    (Predicate) factory.evaluateNode(this, result);

                // A null result from the factory throws NullPointerException here instead of
                // producing a negation of null.
                return Predicates.not(Objects.requireNonNull(subResult));
            }

            default:
            {
                return factory.evaluateNode(this, result);
            }
        }
    }
}
