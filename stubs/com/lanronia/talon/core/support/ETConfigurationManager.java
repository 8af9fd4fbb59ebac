/* Stand-in for the host IDE's ETConfigurationManager: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ETConfigurationManager {
	private static final Map<String, IETDatasource> datasources = new LinkedHashMap<String, IETDatasource>();
	private static final Map<String, IETContentProvider> contentProviders = new HashMap<String, IETContentProvider>();

	/** Registers a datasource as the datasource explorer does. */
	public static synchronized void addDatasource(IETDatasource datasource, IETContentProvider contentProvider) {
		datasources.put(datasource.getUniqueIdentifier(), datasource);
		contentProviders.put(datasource.getUniqueIdentifier(), contentProvider);
	}

	public static synchronized void removeAllDatasources() {
		datasources.clear();
		contentProviders.clear();
	}

	public static synchronized IETDatasource[] getDatasources(EnumServerType serverType) {
		List<IETDatasource> result = new ArrayList<IETDatasource>();
		for (IETDatasource datasource : datasources.values()) {
			if (((ServerIdentifier) datasource.getData()).getServerType() == serverType) {
				result.add(datasource);
			}
		}
		return result.toArray(new IETDatasource[result.size()]);
	}

	public static synchronized IETDatasource getDatasourcebyID(String id) {
		return datasources.get(id);
	}

	public static synchronized IETContentProvider getContentProviderforDatasource(String id) {
		return contentProviders.get(id);
	}

	private ETConfigurationManager() {
	}
}
