/*
 * Converts values of type T to and from a writer and an accessor, with a TypeDescriptor describing
 * their shape.
 */
package app.serialization;

import app.serialization2.TypeDescriptor;

import app.staff.notation.ValueAccessor;
import app.staff.notation.ValueWriter;

public interface Serializer<T>
{

    TypeDescriptor getDescriptor();

    void serialize(ValueWriter output, T element);

    T deserialize(ValueAccessor input);
}
