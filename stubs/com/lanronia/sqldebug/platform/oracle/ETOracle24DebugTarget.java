/* Stand-in for the host IDE's ETOracle24DebugTarget: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.platform.oracle;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;

import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;

import java.util.Collection;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public abstract class ETOracle24DebugTarget extends ETDebugTarget {
	protected ETObservableDebugValue fValue;
	protected int debugSessionTimeout;
	protected boolean compiledWithDebugOption;

	public ETOracle24DebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws DebugException {
		super(launch, serverId, params);
	}

	protected void initDebugSessionTimeout(int timeout) {
		debugSessionTimeout = timeout;
	}

	/** Called by the host when the debug session has been idle past its timeout. */
	protected void debugSessionTimeout() {
	}

	protected void syncOracle() {
	}

	protected void prepareTermination() {
		fEventQueue.add("terminate"); //$NON-NLS-1$
	}

	protected void terminated() {
		fTerminated = true;
	}

	/** Reasons are the DBMS_DEBUG reason codes the target reads from the server. */
	protected void interpretReason(int reason) {
	}

	protected void compileWithDebugOption() {
		compiledWithDebugOption = true;
	}
}
