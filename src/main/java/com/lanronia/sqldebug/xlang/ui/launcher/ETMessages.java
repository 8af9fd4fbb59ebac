/*
 * Holds localized message strings for this launcher package; the static block has NLS fill each
 * public static String field from the bundle named by BUNDLE_NAME.
 */
package com.lanronia.sqldebug.xlang.ui.launcher;

import org.eclipse.osgi.util.NLS;

public final class ETMessages extends NLS {

	private static final String BUNDLE_NAME = //$NON-NLS-1$ 
	"com.lanronia.sqldebug.xlang.ui.launcher.ETMessages"; //$NON-NLS-1$

	public static String XLangLaunchConfigurationDelegate_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {
	}
}
