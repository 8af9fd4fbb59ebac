package com.lanronia.sqldebug.xlang;

import com.lanronia.sqldebug.xlang.adapter.XLangCommandAdapterFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator; on start it takes over step-into handling for every IStep in the workbench.
 */
public class ETSQLDebugXLangPlugin extends AbstractUIPlugin {

	// The shared instance
	private static ETSQLDebugXLangPlugin plugin;
	
	public static final String PLUGIN_ID = "com.lanronia.sqldebug.xlang";

	/** 
	 * @param context
	 * @throws Exception
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Adapters are swapped before the shared instance is set, so getDefault() returns null
		// until the XLang factory is in place.
		registerAdapters();
		plugin = this;
	}

	/** 
	 * @param context
	 * @throws Exception
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers see null while the bundle shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ETSQLDebugXLangPlugin getDefault() {
		return plugin;
	}

	/**
	 * Replaces all adapter factories registered for IStep with the XLang one.
	 */
	private void registerAdapters() {
		AdapterManager manager = (AdapterManager) Platform.getAdapterManager();
		List<IAdapterFactory> adapters2remove = new ArrayList<IAdapterFactory>();
		// getFactories is keyed by the adaptable type name; the entry is null when nothing is
		// registered for IStep.
		List<IAdapterFactory> list = manager.getFactories().get(IStep.class.getName());
		if( list!= null) {
			// The loop walks a copy rather than the manager's own list, which unregistering may
			// change.
			adapters2remove.addAll(list);
		}
		Iterator<IAdapterFactory> iterator = adapters2remove.iterator();
		while(iterator.hasNext()) {
			manager.unregisterAdapters(iterator.next());
		}
		//Register the adapter factory for the given adaptable and adapter types.
		manager.registerAdapters(new XLangCommandAdapterFactory(), IStep.class);
	}

}
