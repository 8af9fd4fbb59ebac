/* Stand-in for the host IDE's ETMessages: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.ui.launcher;

public final class ETMessages {
	public static String etProcedureLaunchConfigurationDelegate1 = "Launch failed"; //$NON-NLS-1$
	public static String etProcedureLaunchConfigurationDelegate2 = "The datasource could not be connected."; //$NON-NLS-1$

	private ETMessages() {
	}
}
