/* Stand-in for the host IDE's ETLicenseManager: called members only, plain behaviour (see README). */
package com.lanronia.talon.core.license;

import com.lanronia.dbconnection.EnumServerType;

public final class ETLicenseManager {
	private static final InvalidLicenseHandler handler = new InvalidLicenseHandler();

	/** No licence can be had here: always false. */
	public static boolean isDebuggerLicensed(EnumServerType serverType) {
		return false;
	}

	public static InvalidLicenseHandler getInvalidLicenseHandler() {
		return handler;
	}

	/** Only reports; the host would show its notice. */
	public static class InvalidLicenseHandler {
		public void handleUnavailableFeature() {
			System.err.println("The SQL debugger is not licensed."); //$NON-NLS-1$
		}

		public void handleUnsupportedFeature(EnumServerType serverType) {
			System.err.println("The SQL debugger does not support " + serverType + "."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private ETLicenseManager() {
	}
}
