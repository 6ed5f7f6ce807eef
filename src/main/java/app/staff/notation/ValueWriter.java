/*
 * Declares writing of one value: typed primitive and string writes, serializer-driven writeValue,
 * beginObject yielding a FieldWriter, beginElement yielding a nested ValueWriter, endObject, and
 * getSchema returning a RequestBuilder.
 */
package app.staff.notation;

import app.network.RequestBuilder;

import app.serialization.Serializer;

import app.serialization2.TypeDescriptor;

public interface ValueWriter {
    void writeDouble(double value);

    FieldWriter beginObject(TypeDescriptor descriptor);

    RequestBuilder getSchema();

    void writeValue(Serializer serializer, Object value);

    ValueWriter beginElement(TypeDescriptor descriptor);

    void writeFloat(float v);

    void writeInt(int v);

    void writeBoolean(boolean bool);

    void writeLong(long l);

    void writeString(String string);

    void writeShort(short s);

    void writeChar(char c);

    void writeByte(byte b);

    void endObject();
}
