/* Stand-in for the host IDE's ETDB2DebugTarget: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.platform.db2;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqldebug.core.model.ETDebugTarget;

import java.util.Collection;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public abstract class ETDB2DebugTarget extends ETDebugTarget {
	protected ETObservableDB2DebugValue fValue;

	public ETDB2DebugTarget(ILaunch launch, ServerIdentifier serverId, Collection<Parameter> params) throws DebugException {
		super(launch, serverId, params);
	}
}
