/* Stand-in for the host IDE's ETMemoryIndex: called members only, plain behaviour (see README). */
package com.lanronia.talon.index.core;

import java.util.HashMap;
import java.util.Map;

public final class ETMemoryIndex {
	private static final ETMemoryIndex instance = new ETMemoryIndex();
	private final Map<String, ETResourceObject> objects = new HashMap<String, ETResourceObject>();

	public static ETMemoryIndex getInstance() {
		return instance;
	}

	public synchronized void addResourceObject(String alias, String type, String owner, ETResourceObject object) {
		objects.put(alias + "/" + type + "/" + owner + "." + object.getName(), object); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public synchronized ETResourceObject getResourceObject(String alias, String type, String owner, String name) {
		return objects.get(alias + "/" + type + "/" + owner + "." + name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private ETMemoryIndex() {
	}
}
