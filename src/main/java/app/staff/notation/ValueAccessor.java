/*
 * Declares read access to one value: a null check, typed conversions, deserialization through a
 * Serializer, and descent into a FieldReader or child accessor by TypeDescriptor.
 */
package app.staff.notation;

import app.serialization.Serializer;

import app.serialization2.TypeDescriptor;

public interface ValueAccessor {
    boolean isNull();

    FieldReader accessor(TypeDescriptor descriptor);

    ValueAccessor getElement(TypeDescriptor descriptor);

    int asInt();

    long asLong();

    boolean asBoolean();

    Object getValue(Serializer deserializer);

    float asFloat();

    char asChar();

    byte asByte();

    double asDouble();

    short asShort();

    String asString();
}
