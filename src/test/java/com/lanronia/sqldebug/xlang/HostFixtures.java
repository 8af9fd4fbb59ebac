package com.lanronia.sqldebug.xlang;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.swt.widgets.Display;

/** What the host hands the plug-in: registered datasources, launch configurations and launches. */
public final class HostFixtures {

	/** A datasource registered as the host's datasource explorer registers it. */
	public static ETDatasource datasource(EnumServerType type, String host, int port, String service, int major, int minor) {
		ETDatasource datasource = new ETDatasource(new ServerIdentifier(type, host, port, service, major, minor));
		ETConfigurationManager.addDatasource(datasource, datasource);
		return datasource;
	}

	/** Starts the default display on a thread of its own that pumps its events, as the workbench's UI thread does. */
	public static synchronized void startUIThread() throws InterruptedException {
		if (uiThread == null) {
			CountDownLatch started = new CountDownLatch(1);
			uiThread = new Thread(() -> {
				Display display = Display.getDefault();
				started.countDown();
				while (!display.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}, "UI"); //$NON-NLS-1$
			uiThread.setDaemon(true);
			uiThread.start();
			started.await();
		}
	}

	/** A launch configuration holding the given attributes. */
	public static ILaunchConfiguration configuration(Map<String, Object> attributes) {
		return (ILaunchConfiguration) Proxy.newProxyInstance(HostFixtures.class.getClassLoader(), new Class<?>[] { ILaunchConfiguration.class },
				(proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.getOrDefault(args[0], args[1]) : null);
	}

	/** A launch of the configuration that keeps the debug targets added to it. */
	public static ILaunch launch(ILaunchConfiguration configuration) {
		List<IDebugTarget> targets = new ArrayList<IDebugTarget>();
		return (ILaunch) Proxy.newProxyInstance(HostFixtures.class.getClassLoader(), new Class<?>[] { ILaunch.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getLaunchConfiguration":
				return configuration;
			case "addDebugTarget":
				targets.add((IDebugTarget) args[0]);
				return null;
			case "getDebugTargets":
				return targets.toArray(new IDebugTarget[0]);
			default:
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	/** Runs the action and gives what it printed on standard error (the host's notices here). */
	public static String stderrOf(Runnable action) {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			action.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	/** A field the host's base classes keep for their subclasses. */
	public static Field field(Object object, String name) throws NoSuchFieldException {
		for (Class<?> type = object.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	private static Thread uiThread;

	private HostFixtures() {
	}
}
