/*
 * Models one linear row: an optional pivot variable, a constant and sparse coefficients in an
 * ArrayRow that points back to this row. Builders fill the terms for ordering constraints.
 * setPivot rewrites the row around a chosen variable. initFromRow and removeVariable substitute
 * another row or a known value into it, and can flag the row simple and raise the SolverSystem's
 * graphChanged flag when no terms remain.
 */
package app.solver;

import androidx.constraintlayout.core.SolverVariable$Type;

import app.selrovex.SelrovexProgressFilter;
import app.intent.DefaultsHelper;

import java.util.ArrayList;

public class SolverRow {
    public float constant;
    /**
     * Pivot of the row, or null; setPivot returns the outgoing pivot to the terms with coefficient
     * -1.
     */
    public ProgressView variable;
    public boolean simple;
    public final ArrayRow variables;
    public final ArrayList constraints = new ArrayList();

    public SolverRow(SelrovexProgressFilter cache) {
        variable = null;
        constant = 0.0F;
        simple = false;
        variables = new ArrayRow(this, cache);
    }

    /**
     * Each put takes the variable from its own createErrorVariable call, one at +1 and one at -1.
     */
    public final void addSingleError(SolverSystem system, int sign) {
        variables.put(system.createErrorVariable(sign), 1.0F);
        variables.put(system.createErrorVariable(sign), -1.0F);
    }

    /**
     * Terms -a + b + margin with constant |boolResult|; a negative boolResult flips every sign,
     * and zero leaves the constant as it was. Example: -4 gives constant 4 and a:+1, b:-1,
     * margin:-1.
     */
    public final void createRowLowerBound(ProgressView a, ProgressView b, ProgressView margin, int boolResult) {

        boolean negative = false;
        if (boolResult != 0) {
            if (boolResult < 0) {
                boolResult = -1 * boolResult;
                negative = true;
            }

            this.constant = (float) boolResult;
        }

        if (!negative) {
            variables.put(a, -1.0F);
            variables.put(b, 1.0F);
            variables.put(margin, 1.0F);
        } else {
            variables.put(a, 1.0F);
            variables.put(b, -1.0F);
            variables.put(margin, -1.0F);
        }

    }

    /**
     * Like createRowLowerBound with margin's sign reversed; boolResult 3 gives constant 3 and
     * a:-1, b:+1, margin:-1.
     */
    public final void createRowGreaterThan(ProgressView a, ProgressView b, ProgressView margin, int boolResult) {
        boolean negative = false;
        if (boolResult != 0) {
            if (boolResult < 0) {
                boolResult = -1 * boolResult;
                negative = true;
            }

            this.constant = (float) boolResult;
        }

        if (!negative) {
            variables.put(a, -1.0F);
            variables.put(b, 1.0F);
            variables.put(margin, -1.0F);
        } else {
            variables.put(a, 1.0F);
            variables.put(b, -1.0F);
            variables.put(margin, 1.0F);
        }

    }

    public ProgressView pickPivot(boolean[] excluded) {
        return this.pickPivotCandidate(excluded, (ProgressView) null);
    }

    public boolean isEmpty() {
        return this.variable == null && this.constant == 0.0F && this.variables.getCount() == 0;
    }

    /**
     * Picks the slack or error term with the most negative coefficient, skipping ids marked in
     * excluded and the variable other; null if none qualifies, and ties keep the earlier entry.
     * Example: slack -1, error -3, slack -3 picks the error.
     */
    public final ProgressView pickPivotCandidate(boolean[] excluded, ProgressView other) {
        int size = this.variables.getCount();
        ProgressView candidate = null;
        float currentMinValue = 0.0f;

        for (int i = 0; i < size; i++) {
            float currentValue = this.variables.getValueAt(i);

            if (currentValue < 0.0f) {
                ProgressView variable = this.variables.getVariable(i);

                if ((excluded == null || !excluded[variable.id]) && variable != other &&
                    (variable.type == SolverVariable$Type.SLACK || variable.type == SolverVariable$Type.ERROR) &&
                    currentValue < currentMinValue) {
                    currentMinValue = currentValue;
                    candidate = variable;
                }
            }
        }

        return candidate;
    }

    /**
     * The pivot's coefficient c is removed and the constant and remaining coefficients are divided
     * by -c; e.g. c = 2 with constant 6 gives -3 and halves and negates every other term, while c
     * = -1 needs no scaling.
     */
    public final void setPivot(ProgressView pivot) {
        // 現在の pivot をクリア
        if (this.variable != null) {
            this.variables.put(this.variable, -1.0f);
            this.variable.index = -1;
            this.variable = null;
        }

        // pivot に対応する値を取得し、ArrayRow から削除
        float pivotValue = this.variables.remove(pivot, true) * -1.0f;
        this.variable = pivot;

        if (pivotValue == 1.0f) {
            return;
        }

        // 定数と ArrayRow の全要素をスケーリング
        this.constant /= pivotValue;

        ArrayRow arrayRow = variables;
        int current = arrayRow.head;
        int index = 0;

        while (current != -1 && index < arrayRow.size) {
            arrayRow.values[current] /= pivotValue;
            current = arrayRow.nextIndices[current];
            index++;
        }
    }

    /**
     * Only restricted variables are substituted: their value times the coefficient moves into the
     * constant, e.g. value 3 with coefficient 2 adds 6.
     */
    public final void removeVariable(SolverSystem system, ProgressView variable, boolean updateVariable) {
        if (variable != null && variable.restricted) {
            float coefficient = this.variables.getVariableValue(variable);
            this.constant += variable.value * coefficient;
            this.variables.remove(variable, updateVariable);
            if (updateVariable) {
                variable.removeFromRow(this);
            }

            if (variables.getCount() == 0) {
                this.simple = true;
                system.graphChanged = true;
            }

        }
    }

    /**
     * Substitutes other's pivot: its coefficient f here is removed, and f times each of other's
     * terms and its constant is added. Example: f 2 and other = 3 + y - z give y:+2, z:-2 and
     * constant +6. If the pivot is absent, f is 0 and every product falls below addVariable's
     * threshold.
     */
    public void initFromRow(SolverSystem system, SolverRow other, boolean updateVariable) {
        ArrayRow arrayRow = this.variables;
        float factor = arrayRow.getVariableValue(other.variable);
        arrayRow.remove(other.variable, updateVariable);
        ArrayRow otherArrayRow = other.variables;
        int count = otherArrayRow.getCount();

        for (int index = 0; index < count; ++index) {
            ProgressView variable = otherArrayRow.getVariable(index);
            float coefficient = otherArrayRow.getVariableValue(variable);
            arrayRow.addVariable(variable, factor * coefficient, updateVariable);
        }

        this.constant += other.constant * factor;
        if (updateVariable) {
            other.variable.removeFromRow(this);
        }

        if (this.variable != null && arrayRow.getCount() == 0) {
            this.simple = true;
            system.graphChanged = true;
        }

    }

    @Override
    public String toString() {
        String out = "" + (this.variable == null ? "0" : "" + this.variable);
        out = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(out, " = ");

        boolean found = false;
        if (this.constant != 0f) {
            out = DefaultsHelper.createBuilder(out).append(this.constant).toString();
            found = true;
        }

        int count = variables.getCount();

        for (int i = 0; i < count; ++i) {
            ProgressView term = variables.getVariable(i);
            if (term != null) {
                float value = variables.getValueAt(i);
                if (value != 0f) {
                    String name = term.toString();
                    // The first printed term gets a leading minus only when negative; later terms
                    // get a plus or minus separator and print by magnitude, with unit coefficients
                    // shown as the name alone.
                    if (!found) {
                        if (value < 0f) {
                            out = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(out, "- ");
                            value *= -1f;
                        }
                    } else if (value > 0f) {
                        out = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(out, " + ");
                    } else {
                        out = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(out, " - ");
                        value *= -1.0F;
                    }

                    if (value == 1.0f) {
                        out = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(out, name);
                    } else {
                        out += value + " " + name;
                    }

                    found = true;
                }
            }
        }

        if (!found) {
            out = androidx.privacysandbox.ads.adservices.java.internal.a_2.A(out, "0.0");
        }

        return out;
    }


}
