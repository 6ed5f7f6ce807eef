/*
 * Leaf node that stores the operator code ComparisonNode switches on and returns it boxed as an
 * Integer when evaluated.
 */
package tv.galmefen.predicate;

import java.util.ArrayList;

import app.intent.IntentFactory;

public final class OperatorNode extends ParseNode
{
    public int operatorType;

    public OperatorNode(int kind)
    {
        super(kind);
    }

    @Override
    public Object evaluate(IntentFactory factory, ArrayList result)
    {
        return operatorType;
    }

    @Override
    public String toString()
    {
        return "Op: " + operatorType;
    }
}
