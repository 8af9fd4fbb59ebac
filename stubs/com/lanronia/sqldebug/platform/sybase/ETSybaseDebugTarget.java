/* Stand-in for the host IDE's ETSybaseDebugTarget: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.platform.sybase;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;

import com.lanronia.sqldebug.platform.oracle.internal.ETObservableDebugValue;

import java.util.Collection;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public abstract class ETSybaseDebugTarget extends ETDebugTarget {
	protected ETObservableDebugValue fValue;

	public ETSybaseDebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws DebugException {
		super(launch, serverId, params);
	}
}
