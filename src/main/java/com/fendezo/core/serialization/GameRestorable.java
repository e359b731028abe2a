/*
 * Declares a single serialize method that writes an object to a GameWriter.
 */
package com.fendezo.core.serialization;

import java.io.IOException;

public interface GameRestorable<T> {
    void serialize(GameWriter jw) throws IOException;
}
