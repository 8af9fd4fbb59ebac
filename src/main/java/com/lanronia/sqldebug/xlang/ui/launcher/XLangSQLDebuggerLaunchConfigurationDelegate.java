/*
 * Starts an XLang SQL debug session for a launch. It looks up the datasource by the inherited
 * datasourceID, connects it, and then checks the content provider's connection. If that provider
 * is not connected, an error dialog is queued on the UI thread and the launch is removed.
 * Otherwise, in debug mode, a debug target is built from the server identifier and parameter
 * collection and added to the launch. validateObject accepts every content provider.
 */
package com.lanronia.sqldebug.xlang.ui.launcher;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.utils.ETRuntimeException;
import com.lanronia.sqldebug.core.model.ETDebugTarget;
import com.lanronia.sqldebug.xlang.ETSQLDebugXLangPlugin;
import com.lanronia.sqldebug.xlang.core.ETXLangDebugTargetFactory;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETInvalidArgumentException;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.launcher.ETBaseProcedureLaunchConfigurationDelegate;
import com.lanronia.talon.ui.launcher.objectpopulation.CustomPopulationUtility;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class XLangSQLDebuggerLaunchConfigurationDelegate extends ETBaseProcedureLaunchConfigurationDelegate {
	private static Log	log	= ETLogFactory.getLog(ETSQLDebugXLangPlugin.getDefault(), XLangSQLDebuggerLaunchConfigurationDelegate.class);

	/**
	 * @throws ETInvalidArgumentException
	 * @throws ETRuntimeException
	 * 
	 */
	protected void launchConfiguration(String mode, final ILaunch launch, IProgressMonitor monitor) throws ETInvalidArgumentException, ETRuntimeException {
		// datasourceID is a field of the base delegate; the connect call comes before the provider
		// lookup, so the isConnected check below reflects this attempt.
		IETDatasource etDatasource = ETConfigurationManager.getDatasourcebyID(datasourceID);
		CustomPopulationUtility.connectDatasource(etDatasource, true);
		final IETContentProvider dbContentProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceID);

		if (!dbContentProvider.isConnected()) {
			// asyncExec only queues the dialog for the UI thread, so the launch is always removed
			// before the dialog appears.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							com.lanronia.sqldebug.ui.launcher.ETMessages.etProcedureLaunchConfigurationDelegate1,
							com.lanronia.sqldebug.ui.launcher.ETMessages.etProcedureLaunchConfigurationDelegate2);
				}
			});

			// Removing the launch before returning keeps a failed connection from leaving an empty
			// launch in the launch manager.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			return;
		}

		// Only debug mode builds a debug target; in any other mode the method ends after the
		// connection check with nothing added.
		if ("debug".equals(mode)) {
			try {
				ETDebugTarget debugTarget = ETXLangDebugTargetFactory.getInstance().getDebugTarget(launch, getServerIdentifier(), getParameterCollection());
				// A null target is skipped silently, leaving the launch without a debug target and
				// without a log entry.
				if (debugTarget != null) {
					log.info("SQL Debug Session started");
					launch.addDebugTarget(debugTarget);
				}
			} catch (DebugException e) {
				// The failure is only logged, with its cause. The exception is not rethrown and the
				// launch stays registered.
				log.error("SQL Debug Session could not be started", e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanronia.talon.ui.launcher.ETBaseProcedureLaunchConfigurationDelegate#validateObject(com.lanronia.talon.core.support.IETContentProvider)
	 */
	protected boolean validateObject(IETContentProvider dbContentProvider) {
		// Always true, so no content provider is rejected by this delegate.
		return true;
	}
}
