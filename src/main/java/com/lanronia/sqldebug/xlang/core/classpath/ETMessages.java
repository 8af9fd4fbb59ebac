/*
 * Holds localized UI strings: the static block has NLS fill each public static field from the
 * properties bundle named after this class, keyed by field name, before any field is read.
 */
package com.lanronia.sqldebug.xlang.core.classpath;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS
{
	private static final String BUNDLE_NAME = ETMessages.class.getName();

	public static String XLangClasspathContainer_0;
	public static String XLangClasspathContainerPage_0;
	public static String XLangClasspathContainerPage_1;
	public static String XLangClasspathContainerPage_2;
	public static String XLangClasspathContainerPage_3;
	public static String XLangClasspathContainerPage_4;
	public static String XLangClasspathContainerPage_5;
	public static String XLangClasspathContainerPage_6;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
	}

	/**
	 * Never instantiated; the strings are read through the static fields.
	 */
	private ETMessages()
	{
	}
}
