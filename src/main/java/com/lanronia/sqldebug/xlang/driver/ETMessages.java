/*
 * Loads localized strings from the bundle named after this class into its public static fields.
 */
package com.lanronia.sqldebug.xlang.driver;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS
{
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	private ETMessages() {}
	
	static { NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);	}	
	public static String ETGenericProxy_1;	
}
