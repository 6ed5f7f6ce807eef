/*
 * Holds shared static t_2 values: a mutable currentToken, an emptyToken fixed when the class
 * loads, and a single instance.
 */
package app.reflect;

import com.google.common.reflect.t_2;

import org.jetbrains.annotations.NotNull;

public final class TypeTokenHolder {
    public static t_2 currentToken;
    @NotNull
    public static final TypeTokenHolder instance = new TypeTokenHolder();

    public static final t_2 emptyToken;

    static {
        emptyToken = new t_2(null, null, null, 15);
    }
}
