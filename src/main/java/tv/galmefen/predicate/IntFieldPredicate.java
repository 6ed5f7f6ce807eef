/*
 * Reads the named field as an int for IntComparisonPredicate: a missing field gives null, which
 * never matches, and a present field goes through optInt, which coerces numbers and numeric
 * strings and falls back to 0.
 */
package tv.galmefen.predicate;

import org.json.JSONObject;

import com.google.common.base.Predicate;

public final class IntFieldPredicate extends FieldPredicate
{

    public IntFieldPredicate(String fieldName, Predicate predicate)
    {
        super(fieldName, predicate);
    }

    @Override
    public Object extractValue(JSONObject json)
    {
        return json.has(fieldName) ? json.optInt(fieldName) : null;
    }
}
