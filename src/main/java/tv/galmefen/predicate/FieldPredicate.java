/*
 * Applies a wrapped predicate to one named field of a JSONObject, with extractValue as the hook
 * that subclasses override to change how the field is read.
 */
package tv.galmefen.predicate;

import org.json.JSONObject;

import com.google.common.base.Predicate;

public class FieldPredicate implements Predicate
{

    public final String fieldName;
    public final Predicate predicate;

    public FieldPredicate(String fieldName, Predicate predicate)
    {
        this.predicate = predicate;
        this.fieldName = fieldName;
    }

    public Object extractValue(JSONObject json)
    {
        // opt gives null for an absent field, so the wrapped predicate receives null instead of an
        // exception being thrown.
        return json.opt(fieldName);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public final boolean apply(Object input)
    {
        JSONObject json = (JSONObject) input;
        Object fieldValue = extractValue(json);

        return predicate.apply(fieldValue);
    }
}
