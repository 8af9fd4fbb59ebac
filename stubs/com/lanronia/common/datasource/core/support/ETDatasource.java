/* Stand-in for the host IDE's datasource and its content provider, as its datasource explorer registers them with
 * ETConfigurationManager.addDatasource: called members only, plain behaviour (see README). The SQL engines it adds
 * are plain ones that only keep what they are given; they execute nothing. */
package com.lanronia.common.datasource.core.support;

import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.SessionOptions;
import com.lanronia.sqlengine.EngineUnit;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.db.IETSQLRequestParent;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ETDatasource implements IETDatasource, IETDBContentProvider {
	public final ServerIdentifier server;
	public boolean connected;
	/** What each added engine was given: its request parent under "parent", each setter's argument under its name. */
	public final List<Map<String, Object>> engines = new CopyOnWriteArrayList<Map<String, Object>>();

	public ETDatasource(ServerIdentifier server) {
		this.server = server;
	}

	public Object getData() {
		return server;
	}

	public String getUniqueIdentifier() {
		return server.getUniqueIdentifier();
	}

	public void setUsername(String username) {
	}

	public void setPassword(String password) {
	}

	public void setLogonMode(ETLogonModeEnum logonMode) {
	}

	public void setAutoConnect(boolean autoConnect) {
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
	}

	public EngineUnit addSQLEngine(IETSQLRequestParent parent) {
		Map<String, Object> given = new ConcurrentHashMap<String, Object>();
		given.put("parent", parent); //$NON-NLS-1$
		given.put("getSessionOptions", new SessionOptions()); //$NON-NLS-1$
		engines.add(given);
		return (EngineUnit) Proxy.newProxyInstance(ETDatasource.class.getClassLoader(), new Class<?>[] { EngineUnit.class }, (proxy, method, args) -> {
			if (method.getName().startsWith("set")) { //$NON-NLS-1$
				given.put(method.getName(), args[0]);
			}
			return given.get(method.getName());
		});
	}
}
