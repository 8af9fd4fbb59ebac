/*
 * Loads the localized title and message for the step-into error dialog into these static fields,
 * from a bundle named after this class.
 */
package com.lanronia.sqldebug.xlang.adapter;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
	private static final String BUNDLE_NAME = ETMessages.class.getName();
	public static String XLangStepIntoCommand_0;
	
	public static String XLangStepIntoCommand_1;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	private ETMessages() {
	}

}
