/* Stand-in for the host IDE's ETTargetThread: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.core.model;

import com.lanronia.dbconnection.ConnectionWrapper;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.sqlengine.ConnectionRequestCallback;
import com.lanronia.sqlengine.RequestCallback;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public abstract class ETTargetThread extends Thread implements RequestCallback, ConnectionRequestCallback {
	protected ConnectionWrapper fConnWrapper;

	public ETTargetThread(String name, ETDebugTarget debugTarget, BlockingQueue<String> eventQueue, List<String> requestQueue) {
		super(name);
		setDaemon(true);
	}

	public abstract void setExecutableObject(ObjectIdentifier objIdent);

	public abstract void setObjectParams(Collection<Parameter> params);
}
