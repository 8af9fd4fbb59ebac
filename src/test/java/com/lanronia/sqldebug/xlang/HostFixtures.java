package com.lanronia.sqldebug.xlang;

import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;

/** What the host hands the plug-in: registered datasources, launch configurations and launches. */
public final class HostFixtures {

	/** A datasource and its content provider, as the host's datasource explorer registers them. */
	public static final class Datasource implements IETDatasource, IETContentProvider {
		public final ServerIdentifier server;
		public boolean connected;

		public Datasource(ServerIdentifier server) {
			this.server = server;
			ETConfigurationManager.addDatasource(this, this);
		}

		public Object getData() {
			return server;
		}

		public String getUniqueIdentifier() {
			return server.getUniqueIdentifier();
		}

		public void setUsername(String username) {
		}

		public void setPassword(String password) {
		}

		public void setLogonMode(ETLogonModeEnum logonMode) {
		}

		public void setAutoConnect(boolean autoConnect) {
		}

		public boolean isConnected() {
			return connected;
		}

		public void connect() {
			connected = true;
		}
	}

	public static Datasource datasource(EnumServerType type, String host, int port, String service, int major, int minor) {
		return new Datasource(new ServerIdentifier(type, host, port, service, major, minor));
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

	private HostFixtures() {
	}
}
