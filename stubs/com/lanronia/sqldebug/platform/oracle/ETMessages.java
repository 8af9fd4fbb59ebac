/* Stand-in for the host IDE's ETMessages: called members only, plain behaviour (see README). */
package com.lanronia.sqldebug.platform.oracle;

public final class ETMessages {
	public static String ETRemoteOracleDebugTarget_1 = "Debug session timeout"; //$NON-NLS-1$
	public static String ETRemoteOracleDebugTarget_2 = "The debug session has timed out and will be terminated."; //$NON-NLS-1$

	private ETMessages() {
	}
}
