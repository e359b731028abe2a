package com.fendezo.core.serialization;

import java.io.Closeable;
import java.io.IOException;

public interface GameReader extends Closeable {
    void beginObject() throws IOException;
    void   endObject() throws IOException;

    void beginArray() throws IOException;
    void   endArray() throws IOException;

    /**
     * False at the end of the current object or array, and for an empty document.
     */
    boolean hasNext() throws IOException;
    String nextName() throws IOException;

    String  nextString()  throws IOException;
    boolean nextBoolean() throws IOException;
    int     nextInt()     throws IOException;
    long    nextLong()    throws IOException;
    /**
     * Reads an enum written by GameWriter.value(Enum): its ordinal, or null.
     */
    <T extends Enum<T>> T nextEnum(T[] values) throws IOException;

    void skipValue() throws IOException;

    @Override
    void close() throws IOException;
}
