/*
 * Holds localized strings that NLS fills from a properties bundle at class load.
 */
package com.lanronia.sqldebug.xlang.core;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {

	/**
	 * The bundle base name is this class's fully qualified name.
	 */
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	public static String ETXLangTargetThread_0;

	public static String ETXLangTargetThread_1;

	public static String ETXLangTargetThread_2;

	public static String ETXLangTargetThread_3;

	public static String ETXLangTargetThread_4;

	public static String ETXLangTargetThread_5;

	public static String ETXLangTargetThread_6;

	static {
		// Each public static String field receives the bundle value whose key matches its name.
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {
	}
}
