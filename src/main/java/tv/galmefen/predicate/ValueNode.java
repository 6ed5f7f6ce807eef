/*
 * Leaf node that holds a literal whose type follows valueKind: 0 for Boolean, 1 for Integer and
 * any other value for String. Evaluation returns the literal and, when a result list is given,
 * also appends it, which is how a variant-0 GroupNode collects list operands.
 */
package tv.galmefen.predicate;

import java.util.ArrayList;

import app.intent.IntentFactory;

public final class ValueNode extends ParseNode
{

    public final int valueKind;
    public Object value;

    public ValueNode(int kind, int valueKind)
    {
        super(kind);
        this.valueKind = valueKind;
    }

    @Override
    public Object evaluate(IntentFactory factory,
                           ArrayList result)
    {
        switch (valueKind)
        {
            default:
            {
                // The cast throws ClassCastException if the stored value's type disagrees with
                // valueKind, for example an Integer stored with valueKind 2.
                String value = (String) this.value;

                if (result != null)
                {
                    result.add(value);
                }

                return value;
            }

            case 1:
            {
                Integer value = (Integer) this.value;

                if (result != null)
                {
                    result.add(value);
                }

                return value;
            }

            case 0:
            {
                Boolean value = (Boolean) this.value;

                if (result != null)
                {
                    result.add(value);
                }

                return value;
            }
        }
    }

    @Override
    public String toString()
    {
        return "Value: " + value;
    }
}
