/*
 * Streaming writer contract used by the serializers. Objects and arrays open and close in matching
 * pairs, and name returns the writer so a value call can be chained. close comes from Closeable.
 */
package com.fendezo.core.serialization;

import java.io.Closeable;
import java.io.IOException;

public interface GameWriter extends Closeable {
    void beginObject() throws IOException;
    void   endObject() throws IOException;

    void beginArray() throws IOException;
    void   endArray() throws IOException;

    GameWriter name(String name) throws IOException;

    void value(long value)    throws IOException;
    void value(String value)  throws IOException;
    void value(boolean value) throws IOException;
    void value(Enum<?> value) throws IOException;

    @Override
    void close() throws IOException;
}
