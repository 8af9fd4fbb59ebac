/* Stand-in for the host IDE's ETObservableDB2DebugValue: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.platform.db2;

import java.util.Observable;

public class ETObservableDB2DebugValue extends Observable {
	private double debugId;
	private double targetId;
	private boolean versionGreaterThan82;
	private boolean fenced;

	public void setDebugValues(double debugId, double targetId, boolean versionGreaterThan82, boolean fenced) {
		this.debugId = debugId;
		this.targetId = targetId;
		this.versionGreaterThan82 = versionGreaterThan82;
		this.fenced = fenced;
		setChanged();
		notifyObservers();
	}

	public double getDebugId() {
		return debugId;
	}

	public double getTargetId() {
		return targetId;
	}

	public boolean isVersionGreaterThan82() {
		return versionGreaterThan82;
	}

	public boolean isFenced() {
		return fenced;
	}
}
