/* Stand-in for the host IDE's ETBaseProcedureLaunchConfigurationDelegate: called members only, plain behaviour (see README). */
package com.lanronia.talon.ui.launcher;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.utils.ETRuntimeException;
import com.lanronia.dbobject.generic.Parameter;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETInvalidArgumentException;
import com.lanronia.talon.core.support.IETContentProvider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public abstract class ETBaseProcedureLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {
	private static final String ATTRIBUTE = "com.lanronia.talon.ui.launch.routine.configuration."; //$NON-NLS-1$

	protected String datasourceID;

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		datasourceID = configuration.getAttribute(ATTRIBUTE + "DATASOURCE_ID", (String) null); //$NON-NLS-1$
		try {
			launchConfiguration(mode, launch, monitor);
		} catch (ETInvalidArgumentException | ETRuntimeException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	protected ServerIdentifier getServerIdentifier() {
		return (ServerIdentifier) ETConfigurationManager.getDatasourcebyID(datasourceID).getData();
	}

	protected Collection<Parameter> getParameterCollection() {
		return new ArrayList<Parameter>();
	}

	protected abstract void launchConfiguration(String mode, ILaunch launch, IProgressMonitor monitor) throws ETInvalidArgumentException, ETRuntimeException;

	protected abstract boolean validateObject(IETContentProvider dbContentProvider);
}
