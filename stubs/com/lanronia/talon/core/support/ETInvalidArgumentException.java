/* Stand-in for the host IDE's ETInvalidArgumentException: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.support;

public class ETInvalidArgumentException extends Exception {
	private static final long serialVersionUID = 1L;

	public ETInvalidArgumentException(String message) {
		super(message);
	}
}
