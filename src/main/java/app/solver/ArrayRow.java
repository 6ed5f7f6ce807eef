/*
 * Stores a row's sparse coefficients as a singly linked list threaded through three parallel
 * arrays. Each new entry is linked after the last node with a smaller id, so the list stays in
 * ascending id order while the slot order drifts apart from it. Slots come from tail, from a slot
 * a removal marked -1, or from doubling the arrays. Every insertion or removal also adjusts the
 * variable's rowCount and its link to the owning SolverRow. Ids double as indexes into the cache's
 * variables array.
 */
package app.solver;

import app.selrovex.SelrovexProgressFilter;
import app.intent.DefaultsHelper;

import java.util.Arrays;

public final class ArrayRow {
    /**
     * Length of all three arrays; starts at 8 and doubles when no free slot is left, e.g. 8 to 16.
     */
    public int capacity; // 最大容量
    public final SolverRow row;
    /**
     * Set once slot allocation reaches the array end; from then on tail stops advancing and
     * instead holds the slot freed by the latest removal.
     */
    public boolean full; // 満杯かどうか
    /**
     * Slot of the first list node, or -1 when the list is empty.
     */
    public int head; // 挿入された先頭のインデックス
    public int[] nextIndices; // 各ノードの次のインデックスを格納
    public float[] values; // 係数を格納
    public int[] variableIds; // 変数IDを格納
    /**
     * While not full, the highest slot handed out so far (-1 before any), so the next entry takes
     * tail + 1.
     */
    public int tail; // 挿入された末尾のインデックス

    /**
     * Number of linked entries; every traversal stops after size steps as well as at -1.
     */
    public int size; // 現在の要素数
    public final SelrovexProgressFilter cache; // 変数のキャッシュ

    public ArrayRow(SolverRow row, SelrovexProgressFilter cache) {
        head = -1;
        tail = -1;
        full = false;
        size = 0;
        capacity = 8;
        variableIds = new int[capacity];
        nextIndices = new int[capacity];
        values = new float[capacity];
        this.row = row;
        this.cache = cache;
    }

    /**
     * Detaches each entry's variable from the owning row before resetting the list; the arrays and
     * capacity are kept, and ids with no cached variable are skipped.
     */
    public final void clear() {
        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            ProgressView variable = ((ProgressView[]) cache.variables)[variableIds[current]];
            if (variable != null) {
                variable.removeFromRow(row);
            }
            current = nextIndices[current];
            count++;
        }

        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    /**
     * Position means list order, not array slot, so the walk from head costs as many steps as the
     * index; positions at or past size give 0.
     */
    public final float getValueAt(int index) {
        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            if (count == index) {
                return values[current];
            }

            current = nextIndices[current];
            count++;
        }

        // ここに到達するのはインデックスが範囲外の場合
        return 0.0F;
    }

    public final int getCount() {
        return this.size;
    }

    /**
     * Same walk as getValueAt but returns the cached variable, or null when the position is out of
     * range.
     */
    public final ProgressView getVariable(int index) {
        int current = head;
        int count = 0;

        while (current != -1 && count < size) {
            if (count == index) {
                return ((ProgressView[]) cache.variables)[variableIds[current]];
            }
            current = nextIndices[current];
            count++;
        }

        // 見つからない場合は null を返す
        return null;
    }

    // 変数の値を取得するメソッド
    public final float getVariableValue(ProgressView variable) {
        // Linear search by id; a variable absent from the row reads as 0, the same as an explicit
        // zero coefficient.
        int current = head;
        int currentSize = 0;

        while (current != -1 && currentSize < this.size) {
            if (variableIds[current] == variable.id) {
                return values[current];
            }

            current = nextIndices[current];
            currentSize++;
        }

        return 0.0F;
    }

    /**
     * Replaces rather than adds: zero removes the entry and detaches the variable, an existing id
     * only has its value overwritten with no rowCount change, and a new id is linked in sorted
     * position.
     */
    public final void put(ProgressView variable, float value) {
        // 値が0f の場合
        if (value == 0.0F) {
            remove(variable, true);
        } else {
            int current = head;
            int index = 0;

            if (current == -1) {
                // 最初のノードを追加
                head = 0;
                values[0] = value;
                variableIds[0] = variable.id;
                nextIndices[0] = -1;
                variable.rowCount++;
                variable.addToRow(this.row);
                ++size;
                if (!full) {
                    int newTail = tail + 1;
                    tail = newTail;
                    if (newTail >= variableIds.length) {
                        full = true;
                        tail = variableIds.length - 1;
                    }
                }
            } else {
                // リンクリストを走査
                int previous = -1;
                // previous ends on the last node with a smaller id, which the new entry must
                // follow to keep ids ascending, or stays -1 to make it the new head; e.g. ids 2,
                // 5, 9 and new id 7 leave previous on the node for 5.
                while (current != -1 && index < size) {
                    if (variableIds[current] == variable.id) {
                        values[current] = value;
                        return;
                    }

                    if (variableIds[current] < variable.id) {
                        previous = current;
                    }
                    current = nextIndices[current];
                    index++;
                }

                // Pick a free slot: the one after tail while not full; once full, the slot tail
                // remembers if it still holds -1, otherwise a scan for a -1 slot while size is
                // below the array length.
                int i = tail;
                if (full) {
                    if (variableIds[i] != -1) {
                        i = variableIds.length;
                    }
                } else {
                    i = tail + 1;
                }
                if (i >= variableIds.length && size < variableIds.length) {
                    for (int j = 0; j < variableIds.length; j++) {
                        if (variableIds[j] == -1) {
                            i = j;
                            break;
                        }
                    }
                }

                // No slot found: double the arrays and take the first new slot. Example: eight
                // occupied slots give i = 8, capacity 16 and tail 7, which becomes 8 after the
                // insert.
                if (i >= variableIds.length) {
                    i = variableIds.length;
                    capacity = capacity * 2;
                    full = false;
                    tail = i - 1;
                    values = Arrays.copyOf(values, capacity);
                    variableIds = Arrays.copyOf(variableIds, capacity);
                    nextIndices = Arrays.copyOf(nextIndices, capacity);
                }

                variableIds[i] = variable.id;
                values[i] = value;

                // With no smaller id in the list, the entry goes in front of the current head.
                if (previous != -1) {
                    nextIndices[i] = nextIndices[previous];
                    nextIndices[previous] = i;
                } else {
                    nextIndices[i] = head;
                    head = i;
                }

                variable.rowCount++;
                variable.addToRow(row);
                ++size;
                if (!full) {
                    tail++;
                }

                if (size >= variableIds.length) {
                    full = true;
                }

                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }

            }

        }
    }

    // 変数を削除するメソッド
    public final float remove(ProgressView variable, boolean updateVariable) {
        // Unlinks the entry and returns its coefficient, or 0 if absent. The slot is marked -1 for
        // reuse and, when full, kept in tail as the next slot to fill. updateVariable only
        // controls the removeFromRow call; rowCount drops either way.
        int current = head;
        int count = 0;

        int previous;
        for (previous = -1; current != -1 && count < size; ) {
            if (variableIds[current] == variable.id) {
                if (current == head) {
                    head = nextIndices[current];
                } else {
                    nextIndices[previous] = nextIndices[current];
                }

                if (updateVariable) {
                    variable.removeFromRow(row);
                }

                variable.rowCount--;
                --size;
                variableIds[current] = -1;
                if (full) {
                    tail = current;
                }

                // The unlink leaves values[current] untouched, so it still holds the removed
                // coefficient.
                return values[current];
            }

            previous = current;
            current = nextIndices[current];
            ++count;
        }

        return 0.0F;
    }

    public final void addVariable(ProgressView variable, float value, final boolean updateVariable) {
        int previous;
        // Adds to any existing coefficient instead of replacing it, and ignores values strictly
        // between -0.001 and 0.001, so e.g. 0.0005 changes nothing.
        if (!(value > -0.001F) || !(value < 0.001F)) {
            int current = head;
            int index = 0;
            if (current == -1) {
                // 最初のノードを追加
                head = 0;
                values[0] = value;
                variableIds[0] = variable.id;
                nextIndices[0] = -1;
                variable.rowCount++;
                variable.addToRow(this.row);
                ++size;
                if (!full) {
                    int newTail = tail + 1;
                    tail = newTail;

                    if (newTail >= variableIds.length) {
                        full = true;
                        tail = variableIds.length - 1;
                    }
                }
            } else {
                // 既存のノードを走査して更新
                previous = -1;
                while (current != -1 && index < size) {
                    if (variableIds[current] == variable.id) {

                        float oldValue = values[current];
                        float newValue = oldValue + value;

                        // A sum within 0.001 of zero is snapped to 0 and its entry unlinked; e.g.
                        // 0.5 plus -0.4995 gives 0.0005, which becomes 0.
                        if (newValue > -0.001F && newValue < 0.001F) {
                            newValue = 0.0F;
                        }

                        values[current] = newValue;

                        if (newValue == 0.0F) {
                            if (current == head) {
                                head = nextIndices[current];
                            } else {
                                nextIndices[previous] = nextIndices[current];
                            }

                            if (updateVariable) {
                                variable.removeFromRow(this.row);
                            }

                            if (full) {
                                tail = current;
                            }

                            variable.rowCount--;
                            --size;
                        }
                        return;
                    }
                    if (variableIds[current] < variable.id) {
                        previous = current;
                    }

                    current = nextIndices[current];
                    index++;
                }

                // Same slot choice and growth as in put.
                int insertIndex = tail;
                if (full) {
                    if (variableIds[insertIndex] != -1) {
                        insertIndex = variableIds.length;
                    }
                } else {
                    insertIndex = tail + 1;
                }
                if (insertIndex >= variableIds.length && size < variableIds.length) {
                    for (int i = 0; i < variableIds.length; i++) {
                        if (variableIds[i] == -1) {
                            insertIndex = i;
                            break;
                        }
                    }
                }

                if (insertIndex >= variableIds.length) {
                    insertIndex = variableIds.length;
                    capacity = capacity * 2;
                    full = false;
                    tail = insertIndex - 1;
                    values = Arrays.copyOf(values, capacity);
                    variableIds = Arrays.copyOf(variableIds, capacity);
                    nextIndices = Arrays.copyOf(nextIndices, capacity);
                }

                variableIds[insertIndex] = variable.id;
                values[insertIndex] = value;

                if (previous != -1) {
                    nextIndices[insertIndex] = nextIndices[previous];
                    nextIndices[previous] = insertIndex;
                } else {
                    nextIndices[insertIndex] = head;
                    head = insertIndex;
                }

                variable.rowCount++;
                variable.addToRow(this.row);
                ++size;
                if (!full) {
                    tail++;
                }

                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
        }
    }

    @Override
    public final String toString() {
        String s = "";
        // Each entry contributes its coefficient, " : " and its cached variable, in list order; an
        // empty row returns the empty string.
        int i = head;
        int count = 0;

        while (i != -1 && count < size) {
            s = DefaultsHelper.createBuilder(DefaultsHelper.createBuilder(androidx.privacysandbox.ads.adservices.java.internal.a_2.A(s, " -> ")).append(values[i])
                .append(" : ").toString()).append(((ProgressView[]) cache.variables)[variableIds[i]]).toString();
            i = nextIndices[i];
            count++;
        }

        return s;
    }
}
