/*
 * Adapts android.util.JsonWriter to GameWriter, with each method writing one token, so the output
 * is JSON that JsonGameReader reads back in the same order. Callers must pair each begin with its
 * end and give a name before every value inside an object.
 */
package com.fendezo.core.serialization.json;

import android.util.JsonWriter;

import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.io.Writer;

public class JsonGameWriter implements GameWriter {
    private final JsonWriter mWriter;

    public JsonGameWriter(Writer writer) {
        mWriter = new JsonWriter(writer);
    }

    @Override
    public void beginObject() throws IOException {
        mWriter.beginObject();
    }

    @Override
    public void endObject() throws IOException {
        mWriter.endObject();
    }

    @Override
    public void beginArray() throws IOException {
        mWriter.beginArray();
    }

    @Override
    public void endArray() throws IOException {
        mWriter.endArray();
    }

    @Override
    public GameWriter name(String name) throws IOException {
        mWriter.name(name);
        // Returning this lets a member be written as name("x").value(v).
        return this;
    }

    @Override
    public void value(long value) throws IOException {
        // Ints widen to this overload, so they are written as JSON numbers too.
        mWriter.value(value);
    }

    @Override
    public void value(String value) throws IOException {
        mWriter.value(value);
    }

    @Override
    public void value(boolean value) throws IOException {
        mWriter.value(value);
    }

    @Override
    public void value(Enum<?> value) throws IOException {
        // Enums travel as ordinals; readers index values() with them.
        if (value == null) {
            // A null enum becomes JSON null, which JsonGameReader.nextEnum reads back as null.
            mWriter.nullValue();
        } else {
            // Saved files depend on declaration order: reordering or inserting constants changes
            // what old data reads back as.
            mWriter.value(value.ordinal());
        }
    }

    @Override
    public void close() throws IOException {
        // Flushes and closes the underlying writer.
        mWriter.close();
    }
}
