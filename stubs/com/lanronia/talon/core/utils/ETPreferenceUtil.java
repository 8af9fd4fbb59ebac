/* Stand-in for the host IDE's ETPreferenceUtil: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.utils;

import com.lanronia.dbconnection.EnumServerType;

public final class ETPreferenceUtil {
	public static boolean getAutoCommit(EnumServerType serverType) {
		return true;
	}

	private ETPreferenceUtil() {
	}
}
