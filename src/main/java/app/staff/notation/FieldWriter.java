/*
 * Declares writing of indexed fields: begin with a descriptor, query shouldWrite, write each field
 * through a serializer.
 */
package app.staff.notation;

import app.serialization.Serializer;

import app.serialization2.TypeDescriptor;

public interface FieldWriter {
    void beginWrite(TypeDescriptor descriptor);

    boolean shouldWrite(TypeDescriptor descriptor);

    void writeField(TypeDescriptor descriptor, int index, Serializer serializer, Object val);
}
