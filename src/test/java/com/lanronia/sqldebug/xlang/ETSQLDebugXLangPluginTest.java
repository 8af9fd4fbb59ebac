/*
 * Boots the OSGi framework and Eclipse runtime through PluginStartExample and registers the debug
 * platform's command adapter factory for IStep, as the host does. It then starts the plug-in and
 * checks that its own factory is now the only one for IStep. A dummy step then shows that Step
 * Into comes from the plug-in and is reused, while Step Over still comes from the platform.
 * Stopping the plug-in clears the shared instance, and the finally block shuts the runtime and
 * then the framework even when an assertion fails.
 */
package com.lanronia.sqldebug.xlang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanronia.sqldebug.xlang.adapter.XLangCommandAdapterFactory;
import com.lanronia.sqldebug.xlang.example.PluginStartExample;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.commands.IStepIntoHandler;
import org.eclipse.debug.core.commands.IStepOverHandler;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.debug.internal.core.commands.CommandAdapterFactory;
import org.eclipse.debug.internal.core.commands.StepOverCommand;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

@SuppressWarnings("restriction")
class ETSQLDebugXLangPluginTest {

	@Test
	void startReplacesTheStepFactoriesAndStopClearsTheInstance() throws Exception {
		Framework framework = PluginStartExample.startFramework();
		try {
			// Registered before start so that start has a platform factory in place; the count of
			// one afterwards shows that it is gone.
			Platform.getAdapterManager().registerAdapters(new CommandAdapterFactory(), IStep.class);
			ETSQLDebugXLangPlugin plugin = new ETSQLDebugXLangPlugin();
			plugin.start(framework.getBundleContext());
			assertSame(plugin, ETSQLDebugXLangPlugin.getDefault());
			List<?> factories = (List<?>) ((AdapterManager) Platform.getAdapterManager()).getFactories().get(IStep.class.getName());
			assertEquals(1, factories.size());
			assertInstanceOf(XLangCommandAdapterFactory.class, factories.get(0));

			// A proxy that answers null to every call serves as the IStep element being adapted.
			IStep step = (IStep) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IStep.class }, (p, m, a) -> null);
			Object stepInto = Platform.getAdapterManager().getAdapter(step, IStepIntoHandler.class);
			assertEquals("XLangStepIntoCommand", stepInto.getClass().getSimpleName());
			// A second lookup returns the same handler instance.
			assertSame(stepInto, Platform.getAdapterManager().getAdapter(step, IStepIntoHandler.class));
			// Step Over still resolves to the platform's StepOverCommand with the plug-in's
			// factory in place.
			assertInstanceOf(StepOverCommand.class, Platform.getAdapterManager().getAdapter(step, IStepOverHandler.class));
			// An object that is not an IStep gets no Step Into handler.
			assertNull(((XLangCommandAdapterFactory) factories.get(0)).getAdapter("not a step", IStepIntoHandler.class));

			plugin.stop(framework.getBundleContext());
			assertNull(ETSQLDebugXLangPlugin.getDefault());
		} finally {
			InternalPlatform.getDefault().stop(framework.getBundleContext());
			framework.stop();
			// Waits up to 10 seconds for the framework to finish stopping.
			framework.waitForStop(10000);
		}
	}
}
