/*
 * Gives the LookLibrary constructor an input stream for each table name, and declares an unchecked
 * exception for interrupted loading.
 */
package com.fendezo.core.optional;

import java.io.InputStream;

public interface LookLibraryLoader {
	InputStream getInputStream(String fileName);
	
	public static class LoadingInterruptedException extends RuntimeException {

		private static final long serialVersionUID = 4312772409842500924L;
		
	}
}
