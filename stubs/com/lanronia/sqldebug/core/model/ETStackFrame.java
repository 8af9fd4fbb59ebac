/* Stand-in for the host IDE's ETStackFrame: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.core.model;

import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

public class ETStackFrame {
	private final String type;
	private final String objectName;
	private final String owner;
	private final int lineNumber;
	private final String specific;

	public ETStackFrame(String type, String objectName, String owner, int lineNumber, String specific) {
		this.type = type;
		this.objectName = objectName;
		this.owner = owner;
		this.lineNumber = lineNumber;
		this.specific = specific;
	}

	public String getType() {
		return type;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getOwner() {
		return owner;
	}

	/** A negative line stands for a line the debugger could not read. */
	public int getLineNumber() throws DebugException {
		if (lineNumber < 0) {
			throw new DebugException(Status.error("line number unavailable"));
		}
		return lineNumber;
	}

	public String getSpecific() {
		return specific;
	}
}
