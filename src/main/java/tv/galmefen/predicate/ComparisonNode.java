/*
 * Turns a comparison node, whose children are an identifier, an operator and an operand, into a
 * Guava predicate over one field of a JSONObject. The operand child is evaluated first, the
 * identifier supplies the field name, and the operator code picks the predicate. Ordered
 * comparisons read the field as an int through IntFieldPredicate; every other operator reads the
 * raw value through FieldPredicate.
 */
package tv.galmefen.predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.google.common.base.Predicates;

import app.intent.IntentFactory;

public final class ComparisonNode extends PredicateNode
{

    public ComparisonNode(int kind)
    {
        super(kind);
    }

    @Override
    public Object evaluate(IntentFactory factory,
                           ArrayList result) throws ParseException
    {
        ParseNode[] children = this.children;

        // Children are cast by position, so a node whose children come in another order fails with
        // ClassCastException.
        IdentifierNode identifierNode = (IdentifierNode) children[0];
        OperatorNode operatorNode = (OperatorNode) children[1];
        ParseNode operandNode = children[2];
        // The shared result list is passed down, so a value child also appends its operand to it
        // when the list is non-null.
        Object operand = operandNode.evaluate(factory, result);
        String name = identifierNode.identifier;

        switch (operatorNode.operatorType)
        {
            default:
            {
                // Any code without a case below, such as 34 or 39, is rejected when the node is
                // evaluated.
                throw new RuntimeException("unsupported operation " + operatorNode);
            }

            case 28: // EQUAL
            {
                // equalTo relies on the operand's equals, so the field value must have the
                // operand's type; for example, Integer 5 does not equal the string "5".
                return new FieldPredicate(name, Predicates.equalTo(operand));
            }

            case 30: // LESS
            {
                // Ordered comparisons cast the operand to Integer, so a string or boolean operand
                // throws ClassCastException here.
                return new IntFieldPredicate(name, new IntComparisonPredicate((Integer)
                    operand, IntComparisonPredicate.LESS));
            }

            case 29: // NOT_EQUAL
            {
                return new FieldPredicate(name, Predicates
                    .not(Predicates.equalTo(operand)));
            }

            case 31: // GREATER
            {
                return new IntFieldPredicate(name, new IntComparisonPredicate((Integer)
                    operand, IntComparisonPredicate.GREATER));
            }

            case 32: // LESS_EQUAL
            {
                return new IntFieldPredicate(name, new IntComparisonPredicate((Integer)
                    operand, IntComparisonPredicate.LESS_EQUAL));
            }

            case 33: // GREATER_EQUAL
            {
                return new IntFieldPredicate(name, new IntComparisonPredicate((Integer)
                    operand, IntComparisonPredicate.GREATER_EQUAL));
            }

            case 35: // BEGINSWITH
            {
                return new FieldPredicate(name, new StringMatchPredicate((String)
                    operand, StringMatchPredicate.STARTS_WITH));
            }

            case 36: // ENDSWITH
            {
                return new FieldPredicate(name, new StringMatchPredicate((String)
                    operand, StringMatchPredicate.ENDS_WITH));
            }

            case 37: // LIKE
            {
                // The operand is treated as a glob anchored at both ends, so "a*" matches only
                // values that start with a.
                return new FieldPredicate(name, new ParsedPredicate((String)
                    operand, ParsedPredicate.WILDCARD));
            }

            case 38: // MATCHES
            {
                // contains(Pattern) succeeds on a match anywhere inside the value, not only when
                // the whole value matches.
                return new FieldPredicate(name,
                    Predicates.contains(Pattern.compile((String) operand)));
            }

            case 42: // CONTAINS
            {
                return new FieldPredicate(name, new StringMatchPredicate((String)
                    operand, StringMatchPredicate.CONTAINS));
            }

            case 43: // IN
            {
                // IN needs a list operand, such as the list a variant-0 GroupNode collects from
                // its children; anything else is rejected.
                if (!(operand instanceof List))
                {
                    throw new IllegalArgumentException();
                }

                return new FieldPredicate(name, Predicates.in((List) operand));
            }
        }
    }

    @Override
    public String toString()
    {
        return "Comparison" + super.toString();
    }
}
