/*
 * Launch configuration built either from a workspace file, passing the base class the simple name
 * of the file's name and a null second argument, or from a memento string.
 */
package com.lanronia.sqldebug.xlang.ui.launcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.core.LaunchConfiguration;

public class ETSQLDebuggerLaunchConfiguration extends LaunchConfiguration {

	/**
	 * @param location
	 */
	public ETSQLDebuggerLaunchConfiguration(IFile location) throws CoreException{
		super(getSimpleName(location.getName()), null);
	}

	/**
	 * @param memento
	 */
	public ETSQLDebuggerLaunchConfiguration(String memento) throws CoreException{
		super(memento);
	}
}
