/*
 * Unchecked exception with a message; only this package can construct it.
 */
package com.fendezo.core.library;

public class InternalErrorException extends RuntimeException {
	private static final long serialVersionUID = -7029835813072859581L;

	InternalErrorException(String s) {
		super(s);
	}
}
