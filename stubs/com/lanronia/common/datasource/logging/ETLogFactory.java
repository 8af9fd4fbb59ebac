/* Stand-in for the host IDE's ETLogFactory: called members only, plain behaviour (see README). */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ETLogFactory {
	public static Log getLog(Object plugin, Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}
