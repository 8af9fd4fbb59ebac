/*
 * Supplies the XLang container to JDT when a project's classpath refers to it. initialize reuses
 * the entries of a container JDT already holds for the project, or else builds a new one from the
 * licensed platforms, and then registers it for that project under the requested path.
 * canUpdateClasspathContainer allows editing only when some server type has a debugger license.
 */
package com.lanronia.sqldebug.xlang.core.classpath;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.license.ETLicenseManager;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class XLangClasspathContainerInitializer extends ClasspathContainerInitializer
{
	public static final String XLANG_CONTAINER_ID = "com.lanronia.sqldebug.XLANG_CONTAINER";
	public static final IPath XLANG = new Path(XLANG_CONTAINER_ID);

	public void initialize(IPath containerPath, IJavaProject project) throws CoreException
	{
		// The lookup uses the fixed XLANG path, not the path passed in.
		IClasspathContainer container = JavaCore.getClasspathContainer(XLANG, project);
		if(container == null)
		{
			container = new XLangClasspathContainer(containerPath);
		}
		else
		{
			// Copying the existing entries keeps the driver set chosen earlier instead of
			// recomputing it from licenses.
			container = new XLangClasspathContainer(container.getClasspathEntries());
		} 
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[]{project}, new IClasspathContainer[]{container}, null);
	}

	@Override
	public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project)
	{
		boolean debuggerLicensed = false;
		try
		{
			// The loop stops at the first licensed server type. A NoClassDefFoundError from absent
			// license classes leaves the result false.
			for(Iterator<?> iter = EnumServerType.getAllObjects(EnumServerType.class).iterator(); !debuggerLicensed && iter.hasNext(); )
			{
				debuggerLicensed = ETLicenseManager.isDebuggerLicensed((EnumServerType)iter.next());
			}
		}
		catch(NoClassDefFoundError e)
		{
		}

		return debuggerLicensed;
	}
}
