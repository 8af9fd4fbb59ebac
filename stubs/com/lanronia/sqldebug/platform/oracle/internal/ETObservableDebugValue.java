/* Stand-in for the host IDE's ETObservableDebugValue: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.platform.oracle.internal;

import java.util.Observable;

public class ETObservableDebugValue extends Observable {
	private String debugId;
	private String targetId;

	public void setDebugValues(String debugId, String targetId) {
		this.debugId = debugId;
		this.targetId = targetId;
		setChanged();
		notifyObservers();
	}

	public String getDebugId() {
		return debugId;
	}

	public String getTargetId() {
		return targetId;
	}
}
