/* Stand-in for the host IDE's ETRuntimeException: called members only, plain behaviour (see README). */
package com.lanronia.dbconnection.utils;

public class ETRuntimeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ETRuntimeException(String message) {
		super(message);
	}
}
