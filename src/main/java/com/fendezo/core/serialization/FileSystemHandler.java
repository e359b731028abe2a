/*
 * Storage access for saved games: it opens streams by directory and file name, and it checks,
 * clears, removes and renames directories. The directory operations report success as a boolean.
 */
package com.fendezo.core.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileSystemHandler {
    InputStream  getInputFile (String directory, String fileName);
    OutputStream getOutputFile(String directory, String fileName) throws IOException;

    boolean directoryExists(String directory);
    boolean clearDirectory (String directory);
    boolean removeDirectory(String directory);
    boolean renameDirectory(String dirOld, String dirNew);
}
