/* Stand-in for the host IDE's ETWorkbenchUtil: called members only, plain behaviour (see README). */
package com.lanronia.talon.ui;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class ETWorkbenchUtil {
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	private ETWorkbenchUtil() {
	}
}
