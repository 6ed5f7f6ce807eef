/*
 * Declares per-field reads of a structured value. Each typed read names the element by a
 * descriptor and an index; depending on the method, the descriptor is an ElementDescriptor or a
 * TypeDescriptor. readField and readObject also take a deserializer and a previous value.
 * readNested returns a ValueAccessor for an element, and readBegin and readLength take only a
 * descriptor.
 */
package app.staff.notation;

import app.network.RequestBuilder;

import app.serialization.Serializer;

import app.serialization.internal.ElementDescriptor;

import app.serialization2.TypeDescriptor;

public interface FieldReader {
    int readInt(TypeDescriptor descriptor, int index);

    boolean readBoolean(ElementDescriptor descriptor, int index);

    float readFloat(ElementDescriptor descriptor, int index);

    Object readField(TypeDescriptor descriptor, int index, Serializer deserializer, Object previousValue);

    long readLong(TypeDescriptor descriptor, int index);

    RequestBuilder getSchema();

    byte readByte(ElementDescriptor descriptor, int index);

    char readChar(ElementDescriptor descriptor, int index);

    double readDouble(ElementDescriptor descriptor, int index);

    short readShort(ElementDescriptor descriptor, int index);

    void readBegin(TypeDescriptor descriptor);

    Object readObject(TypeDescriptor descriptor, int index, Serializer deserializer, Object previousValue);

    ValueAccessor readNested(ElementDescriptor descriptor, int index);

    int readLength(TypeDescriptor descriptors);

    String readString(TypeDescriptor descriptor, int index);
}
