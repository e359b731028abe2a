/*
 * Adapts android.util.JsonReader to GameReader by forwarding each call, so callers read tokens in
 * the order the JSON holds them: beginObject, then nextName and one value per member while hasNext
 * is true, then endObject. Only hasNext and nextEnum add behaviour of their own.
 */
package com.fendezo.core.serialization.json;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fendezo.core.serialization.GameReader;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

public class JsonGameReader implements GameReader {
    private final JsonReader mReader;

    public JsonGameReader(Reader reader) {
        mReader = new JsonReader(reader);
    }

    @Override
    public void beginObject() throws IOException {
        mReader.beginObject();
    }

    @Override
    public void endObject() throws IOException {
        mReader.endObject();
    }

    @Override
    public void beginArray() throws IOException {
        mReader.beginArray();
    }

    @Override
    public void endArray() throws IOException {
        mReader.endArray();
    }

    @Override
    public boolean hasNext() throws IOException {
        try {
            // An EOFException from the JsonReader is turned into false below, so a caller's loop
            // over an empty stream simply ends.
            return mReader.hasNext();
        } catch (EOFException e) {
            // An empty file has no content.
            return false;
        }
    }

    @Override
    public String nextName() throws IOException {
        return mReader.nextName();
    }

    @Override
    public String nextString() throws IOException {
        return mReader.nextString();
    }

    @Override
    public boolean nextBoolean() throws IOException {
        return mReader.nextBoolean();
    }

    @Override
    public int nextInt() throws IOException {
        return mReader.nextInt();
    }

    @Override
    public long nextLong() throws IOException {
        return mReader.nextLong();
    }

    @Override
    public <T extends Enum<T>> T nextEnum(T[] values) throws IOException {
        if (mReader.peek() == JsonToken.NULL) {
            // The null token must be consumed here, or the next read would still be positioned on
            // it.
            mReader.nextNull();
            return null;
        }
        // The number read is the ordinal JsonGameWriter stored, so values must be that enum's
        // values() in declaration order; e.g. a stored 2 reads back as values[2].
        return values[mReader.nextInt()];
    }

    @Override
    public void skipValue() throws IOException {
        mReader.skipValue();
    }

    @Override
    public void close() throws IOException {
        // Closing the JsonReader also closes the Reader given to the constructor.
        mReader.close();
    }
}
