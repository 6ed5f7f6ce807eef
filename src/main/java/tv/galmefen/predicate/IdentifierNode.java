/*
 * Leaf node that holds a field name set after construction and returns it unchanged when
 * evaluated; the factory and the result list are not used.
 */
package tv.galmefen.predicate;

import java.util.ArrayList;

import app.intent.IntentFactory;

public final class IdentifierNode extends ParseNode
{
    public String identifier;

    public IdentifierNode(int kind)
    {
        super(kind);
    }

    @Override
    public Object evaluate(IntentFactory factory, ArrayList result)
    {
        return identifier;
    }

    @Override
    public String toString()
    {
        return "Identifier: " + identifier;
    }
}
