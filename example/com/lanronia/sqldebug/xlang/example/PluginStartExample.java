package com.lanronia.sqldebug.xlang.example;

import com.lanronia.sqldebug.xlang.ETSQLDebugXLangPlugin;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.debug.internal.core.commands.CommandAdapterFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the host's part of starting the plug-in: an embedded OSGi framework, the Eclipse runtime on
 * its context, the debug platform's command adapters for IStep, then the plug-in itself.
 */
@SuppressWarnings("restriction")
public final class PluginStartExample
{
	public static void main(String[] args) throws Exception
	{
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		Platform.getAdapterManager().registerAdapters(new CommandAdapterFactory(), IStep.class);
		System.out.println("IStep factories before: " + stepFactories()); //$NON-NLS-1$

		ETSQLDebugXLangPlugin plugin = new ETSQLDebugXLangPlugin();
		plugin.start(context);
		System.out.println("IStep factories after:  " + stepFactories()); //$NON-NLS-1$
		plugin.stop(context);
		System.out.println("plug-in stopped, shared instance: " + ETSQLDebugXLangPlugin.getDefault()); //$NON-NLS-1$

		InternalPlatform.getDefault().stop(context);
		framework.stop();
		framework.waitForStop(10000);
	}

	/** Starts Equinox with a fresh storage area and the Eclipse runtime on its system bundle's context. */
	public static Framework startFramework() throws Exception
	{
		Map<String, String> configuration = new HashMap<String, String>();
		configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()); //$NON-NLS-1$
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
		framework.start();
		InternalPlatform.getDefault().start(framework.getBundleContext());
		return framework;
	}

	private static Object stepFactories()
	{
		return ((AdapterManager) Platform.getAdapterManager()).getFactories().get(IStep.class.getName());
	}
}
