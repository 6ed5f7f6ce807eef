/*
 * Describes a type by its name and kind, its own annotations, and an indexed list of elements with
 * their names, descriptors, annotations and flags.
 */
package app.serialization2;

import core.LoadCallback;

import java.util.List;

public interface TypeDescriptor {

    int indexOf(String str);

    List getAnnotations();

    TypeDescriptor getElement(int i);

    List getElementAnnotations(int i);

    int getCount();

    String getName();

    String getNameAt(int i);

    boolean isFlagged(int i);

    boolean isInline();

    boolean isNullable();

    LoadCallback getKind();
}
