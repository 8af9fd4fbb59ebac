/* Stand-in for the host IDE's ETWorkbenchUtil: called members only, plain behaviour (see README). The window it
 * hands over is a plain one whose active page activates a part and closes an editor by disposing it. */
package com.lanronia.talon.ui;

import java.lang.reflect.Proxy;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public final class ETWorkbenchUtil {
	private static final IWorkbenchPage page = (IWorkbenchPage) Proxy.newProxyInstance(ETWorkbenchUtil.class.getClassLoader(),
			new Class<?>[] { IWorkbenchPage.class }, (proxy, method, args) -> {
				if (method.getName().equals("closeEditor")) { //$NON-NLS-1$
					((IEditorPart) args[0]).dispose();
					return Boolean.TRUE;
				}
				return null;
			});

	private static final IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(ETWorkbenchUtil.class.getClassLoader(),
			new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> method.getName().equals("getActivePage") ? page : null); //$NON-NLS-1$

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return window;
	}

	private ETWorkbenchUtil() {
	}
}
