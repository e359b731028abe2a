/*
 * Contract for objects that write themselves to a GameWriter and read themselves back from a
 * GameReader.
 */
package com.fendezo.core.serialization;

import java.io.IOException;

public interface GameSerializable {
    void serialize  (GameWriter jw) throws IOException;
    void deserialize(GameReader jr) throws IOException;
}
