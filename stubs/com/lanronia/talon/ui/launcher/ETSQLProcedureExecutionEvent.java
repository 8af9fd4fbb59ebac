/* Stand-in for the host IDE's ETSQLProcedureExecutionEvent: called members only, plain behaviour (see README). */
package com.lanronia.talon.ui.launcher;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;

import java.util.Collection;

import org.eclipse.debug.core.ILaunch;

public class ETSQLProcedureExecutionEvent {
	private final ObjectIdentifier objectIdentifier;
	private final Collection<Parameter> params;
	private final String datasourceID;
	private final String mode;
	private final ILaunch launch;

	public ETSQLProcedureExecutionEvent(ObjectIdentifier objectIdentifier, Collection<Parameter> params, boolean batch, String datasourceID, String mode, ILaunch launch) {
		this.objectIdentifier = objectIdentifier;
		this.params = params;
		this.datasourceID = datasourceID;
		this.mode = mode;
		this.launch = launch;
	}

	public ObjectIdentifier getObjectIdentifier() {
		return objectIdentifier;
	}
}
