package com.lanronia.sqldebug.xlang.ui.launcher;

/**
 * Launch configuration type identifier. Any change has to be made wherever this string is
 * registered.
 */
public interface IXLangConfigurationConstants {

	/**
	 * Identifier for the Xlang launch configuration type
	 */
	public static final String ID_PLUGIN = "com.lanronia.sqldebug.xlang.launchConfigurationType.javaSql";
}
