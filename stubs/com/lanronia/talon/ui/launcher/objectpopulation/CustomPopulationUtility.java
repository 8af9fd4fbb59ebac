/* Stand-in for the host IDE's CustomPopulationUtility: called members only, plain behaviour (see README). */
package com.lanronia.talon.ui.launcher.objectpopulation;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

public final class CustomPopulationUtility {
	public static void connectDatasource(IETDatasource datasource, boolean showErrors) {
		IETContentProvider contentProvider = datasource != null ? ETConfigurationManager.getContentProviderforDatasource(datasource.getUniqueIdentifier()) : null;
		if (contentProvider != null && !contentProvider.isConnected()) {
			contentProvider.connect();
		}
	}

	private CustomPopulationUtility() {
	}
}
