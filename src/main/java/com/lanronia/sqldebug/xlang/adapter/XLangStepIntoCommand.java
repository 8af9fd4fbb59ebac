/*
 * Replaces the debugger's step-into so that stepping onto a CallableStatement execute() call can
 * continue in a SQL debug session for the called stored procedure. execute asks
 * ETXlangStepIntoUtils.isStepInto whether to step normally; if not, makeTheStep leaves a marker
 * file in the user's home folder and steps over instead, and a worker thread polls an RMI service
 * until it returns the called procedure. The thread then matches a configured datasource, fills a
 * temporary launch configuration and starts a SQL debug launch. When no datasource matches, or the
 * launch creates no debug target, it releases the remote target thread over RMI.
 */
package com.lanronia.sqldebug.xlang.adapter;

import com.lanronia.common.datasource.core.db.ETLogonModeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqldebug.core.sourcelookup.ETSourceLookupDirector;
import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;
import com.lanronia.sqldebug.xlang.core.ETStoredProcedureAnalyzer;
import com.lanronia.sqldebug.xlang.rmi.ETRMIUtils;
import com.lanronia.sqldebug.xlang.rmi.IETRMIStoredProcedure;
import com.lanronia.sqldebug.xlang.rmi.IETRMITargetThread;
import com.lanronia.sqldebug.xlang.ui.launcher.ETSQLDebuggerLaunchConfiguration;
import com.lanronia.sqldebug.xlang.ui.launcher.XLangSQLDebuggerLaunchConfigurationDelegate;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.model.IStep;
import org.eclipse.debug.internal.core.LaunchManager;
import org.eclipse.debug.internal.core.commands.StepIntoCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class XLangStepIntoCommand extends StepIntoCommand {

	/** 
	 * @param request
	 * @see org.eclipse.debug.internal.core.commands.StepIntoCommand#canExecute(org.eclipse.debug.core.commands.IEnabledStateRequest)
	 */
	public void canExecute(IEnabledStateRequest request) {
		super.canExecute(request);
	}
	
	public boolean execute(IDebugCommandRequest request) {
		// Only the first selected element decides, and that decision applies to every element
		// makeTheStep steps.
		boolean proceedWithStepInto = ETXlangStepIntoUtils.isStepInto(request.getElements()[0]);
		makeTheStep(request, proceedWithStepInto);
		
		// The lookup below sleeps between attempts, so it runs on its own thread and execute
		// returns at once.
		if (!proceedWithStepInto) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					ETStoredProcedure procedure = null;
					IETDatasource theDatasource = null;
					boolean haveProcedure = false;
					// Retries every 500 ms, with no limit, until the RMI service returns a
					// procedure; lookup or call failures are retried the same way.
					while (true) {
						if (haveProcedure) {
							break;
						}
						try {
							IETRMIStoredProcedure storedProcedure = (IETRMIStoredProcedure) ETRMIUtils.lookup(ETRMIUtils.RMI_STORED_PROCEDURE);
							procedure = storedProcedure.getStoredProcedure();
							haveProcedure = procedure != null;
							// The service is stopped after each answer, including a null one.
							storedProcedure.stopService();

							if (!haveProcedure) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {}
							}
						} catch (Exception e) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException ie) {}
						}
					}

					if (haveProcedure) {
						theDatasource = ETXlangStepIntoUtils.getDatasource(procedure);
						if (theDatasource != null) {
							theDatasource.setUsername(procedure.getUserName());
							theDatasource.setPassword(procedure.getPassword());
							ETLogonModeEnum logonMode = ETLogonModeEnum.getEnum(procedure.getLogonMode());
							// An unknown logon mode from the procedure falls back to NORMAL.
							theDatasource.setLogonMode(logonMode != null ? logonMode : ETLogonModeEnum.NORMAL);
							theDatasource.setAutoConnect(true); //we need the CatalogFrame of the proc so we must connect

							ETStoredProcedureAnalyzer analyzer = new ETStoredProcedureAnalyzer(procedure, theDatasource);
							String objectType = analyzer.getObjectType();
							// Server type 1 always launches as a procedure, whatever the analyzer
							// reports.
							if (1 == procedure.getServerType()) {
								objectType = "procedure";
							}
							// Example: object name MY_PROC gives MY_PROC.launch in the local
							// launch configuration folder.
							IPath configurationPath = LaunchManager.LOCAL_LAUNCH_CONFIGURATION_CONTAINER_PATH.append(analyzer.getObjectName() + "." + ILaunchConfiguration.LAUNCH_CONFIGURATION_FILE_EXTENSION);
							File configurationFile = configurationPath.toFile();
							// The file must exist before the configuration wraps it; the finally
							// block deletes it once the launch ends, unless it was already there.
							final boolean existingConfiguration = configurationFile.exists();
							ETXlangStepIntoUtils.createNewConfigurationFile(configurationFile);
							try {
								ILaunchConfiguration configuration = new ETSQLDebuggerLaunchConfiguration(ResourcesPlugin.getWorkspace().getRoot().getFile(configurationPath));
								ILaunchConfigurationWorkingCopy configurationCopy = configuration.getWorkingCopy();
								// All routine attributes go on the working copy, which is passed
								// to the launch and delegate without being saved; rerun is turned
								// off.
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.DATASOURCE_ID", theDatasource.getUniqueIdentifier());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.CATALOG", analyzer.getCatalog());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.SCHEMA", analyzer.getSchema());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.OBJECTNAME", analyzer.getObjectName());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.OBJECTTYPE", objectType);
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.PACKAGE", analyzer.getPackageName());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.PACKAGESCHEMA", analyzer.getPackageSchema());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.SPECIFICNAME", analyzer.getSpecificName());
								configurationCopy.setAttribute("com.lanronia.talon.ui.launch.routine.configuration.RERUNROUTINE", false);

								// The launch is registered with the launch manager before the
								// delegate runs; the locator given to the constructor is then
								// replaced by a director whose participants are initialized.
								Launch launch = new Launch(configurationCopy, ILaunchManager.DEBUG_MODE,  new ETSourceLookupDirector());
								DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);								
								ETSourceLookupDirector director = new ETSourceLookupDirector();
								director.initializeParticipants();
								launch.setSourceLocator(director );

								XLangSQLDebuggerLaunchConfigurationDelegate delegate = new XLangSQLDebuggerLaunchConfigurationDelegate();
								delegate.launch(configurationCopy, ILaunchManager.DEBUG_MODE, launch, new NullProgressMonitor());
								
								// The delegate adds the SQL debug target to this launch, so an
								// empty target list afterwards means no session attached.
								if (launch.getDebugTargets().length == 0) {
									// The server type fills the RMI_TARGET_THREAD pattern, giving
									// the registry name of the remote target thread to release.
									String rmiId = MessageFormat.format(ETRMIUtils.RMI_TARGET_THREAD, Integer.valueOf(procedure.getServerType()));
									try {
										IETRMITargetThread targetThread = (IETRMITargetThread) ETRMIUtils.lookup(rmiId);
										//this releases the target but it cannot be relinked
										targetThread.execute();
										targetThread.stopDebugging();
									} catch (Exception e) {
									}
									//no debug target was created - try to terminate things
									launch.terminate();
									launch.disconnect();
									launch = null;
								}
							} catch (CoreException e) {
								// Configuration or launch failures are only printed to standard
								// error.
								e.printStackTrace();
							} finally {
								// The configuration file made here is removed on every path,
								// including failures; a user's own file is kept.
								if (!existingConfiguration) {
									configurationFile.delete();
								}
								configurationFile = null;
							}
							// Clears cached source lines so later stops on the same lines are
							// parsed afresh with fresh cursors.
							ETXlangStepIntoUtils.resetSourceLines();
						} else {
							// Host name and port fill the message pattern; the dialog opens
							// through asyncExec because SWT widgets may only be used on the UI
							// thread.
							final String errorMessage = MessageFormat.format(ETMessages.XLangStepIntoCommand_1, procedure.getDatasourceName(), String.valueOf(procedure.getDatasourcePort()));
							Display.getDefault().asyncExec(new Runnable() {
								
								@Override
								public void run() {
									MessageDialog.openError(Display.getDefault().getActiveShell(), ETMessages.XLangStepIntoCommand_0, errorMessage);
								}
							});
							// Without a datasource no SQL session starts, so the remote thread is
							// released just as when a launch gets no target; failures are ignored.
							String rmiId = MessageFormat.format(ETRMIUtils.RMI_TARGET_THREAD, Integer.valueOf(procedure.getServerType()));
							try {
								IETRMITargetThread targetThread = (IETRMITargetThread) ETRMIUtils.lookup(rmiId);
								//this releases the target but it cannot be relinked
								targetThread.execute();
								targetThread.stopDebugging();
							} catch (Exception e) {
							}
						}
					}
				}
			});
			thread.start();
		}
		
		return false;
	}
	
	/**
	 * Applies the same choice to every selected element; a DebugException on one element is
	 * ignored so the rest still step.
	 */
	private void makeTheStep( IDebugCommandRequest request, boolean proceedWithStepInto) {
		Object[] targets = request.getElements();
		for (int i = 0; i < targets.length; i++) {
			try {
				if (proceedWithStepInto) {
					((IStep)targets[i]).stepInto();
				} else {
					// The marker file is named by ETRMIUtils.OPERATION_STEPINTO in the user's home
					// folder; createNewFile leaves an existing file alone, and a failure to create
					// it is ignored before stepping over.
					File file = new File(System.getProperty("user.home") + System.getProperty("file.separator") + ETRMIUtils.OPERATION_STEPINTO);
					try {
						file.createNewFile();
					} catch (IOException e) {
					}
					((IStep)targets[i]).stepOver();
				}
			} catch (DebugException e) {}
		}
	}
}
