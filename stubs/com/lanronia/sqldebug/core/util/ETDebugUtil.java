/* Stand-in for the host IDE's ETDebugUtil: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.core.util;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public final class ETDebugUtil {
	private static final ETDebugUtil instance = new ETDebugUtil();
	private final IPreferenceStore preferenceStore = new PreferenceStore();
	private final Map<String, String> sources = new HashMap<String, String>();

	public static ETDebugUtil getInstance() {
		return instance;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public void putObjectSource(ServerIdentifier serverId, ObjectIdentifier objId, String source) {
		sources.put(serverId.getAlias() + "/" + objId.getSchema() + "." + objId.getName(), source); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getObjectSource(ServerIdentifier serverId, ObjectIdentifier objId) {
		return sources.get(serverId.getAlias() + "/" + objId.getSchema() + "." + objId.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
