/*
 * A checked exception that carries only a message; RequestCallback.onError receives it.
 */
package com.lanronia.sqlengine;

public class SQLEngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public SQLEngineException(String message) {
		super(message);
	}
}
