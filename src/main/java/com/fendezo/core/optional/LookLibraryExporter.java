/*
 * Gives LookLibrary.save an output stream for each table name; LookLibrary closes each stream.
 */
package com.fendezo.core.optional;

import java.io.OutputStream;

public interface LookLibraryExporter {
	OutputStream getOutputStream(String fileName);
}
