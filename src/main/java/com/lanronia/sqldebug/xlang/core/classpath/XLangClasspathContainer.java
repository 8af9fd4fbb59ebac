/*
 * Builds the list of JDT library entries behind the XLang classpath container. The constructor
 * that takes a platform map gathers files on disk: first the root of this plugin's own bundle,
 * then every file found recursively under each driver folder of the drivers bundle whose name ends
 * with the name of a platform enabled in the map. Each file becomes a library entry with no source
 * attachment. The array constructor skips the file search and copies entries already built.
 * getClasspathEntries exposes the list to JDT.
 */
package com.lanronia.sqldebug.xlang.core.classpath;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

public class XLangClasspathContainer implements IClasspathContainer
{
	/**
	 * Passed to FileLocator.find as the path inside a bundle, so both bundle lookups resolve the
	 * bundle root.
	 */
	private static final String DRIVER_WRAPPERS_HOME = "/";
	private static final String DRIVERS_HOME = "com.lanronia.dbconnection";
	private static final String DRIVERS_LOCATION = "/lib/drivers/";
	private List<IClasspathEntry> classpathEntries = Collections.emptyList();
	/**
	 * Stays null for the no-argument and array constructors, so getPath then returns null.
	 */
	private IPath containerPath;

	/**
	 * Delegates with a null map, so the platforms are rebuilt from the current licenses.
	 */
	public XLangClasspathContainer()
	{
		this(null, null);
	}

	public XLangClasspathContainer(IPath containerPath)
	{
		this(containerPath, null);
	}

	/**
	 * A null map is rebuilt from the current licenses. If the license classes are absent, the map
	 * stays empty or only partly filled, and a platform missing from it is left out.
	 */
	public XLangClasspathContainer(IPath containerPath, Map<XLangPlatformEnum, Boolean> platforms)
	{
		this.containerPath = containerPath;
		if(platforms == null)
		{
			platforms = new HashMap<XLangPlatformEnum, Boolean>(3);
			try
			{
				platforms.put(XLangPlatformEnum.DB2, XLangPlatformEnum.DB2.isPlatformLicensed());
				platforms.put(XLangPlatformEnum.ORACLE, XLangPlatformEnum.ORACLE.isPlatformLicensed());
				platforms.put(XLangPlatformEnum.SYBASE, XLangPlatformEnum.SYBASE.isPlatformLicensed());
			}
			catch(NoClassDefFoundError e)
			{				
			}
		}

		// The wrapper bundle is added before the drivers, so its entry always comes first in the
		// list.
		List<File> libraryPaths = new ArrayList<File>();
		addDriverWrappersToClasspath(libraryPaths);
		addDriverToClasspath(platforms, libraryPaths);

		classpathEntries = new ArrayList<IClasspathEntry>(libraryPaths.size());
		for(File file : libraryPaths)
		{
			// Each file becomes a library entry at its absolute path, with null source attachment
			// path and null source root.
			classpathEntries.add(JavaCore.newLibraryEntry(new Path(file.getAbsolutePath()),null, null));
		}
	}

	/**
	 * Copies the given entries in order. The container path is left null.
	 */
	public XLangClasspathContainer(IClasspathEntry[] classpathEntries)
	{
		this.classpathEntries = new ArrayList<IClasspathEntry>(classpathEntries.length);
		for(IClasspathEntry classpathEntry : classpathEntries)
		{
			this.classpathEntries.add(classpathEntry);
		}
	}

	public IClasspathEntry[] getClasspathEntries()
	{
		// A new array is built on each call, so callers that change it do not touch the list.
		return classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]);
	}

	public String getDescription()
	{
		return ETMessages.XLangClasspathContainer_0;
	}

	public int getKind()
	{
		// K_APPLICATION marks these entries as application libraries, not system libraries.
		return IClasspathContainer.K_APPLICATION;
	}

	public IPath getPath()
	{
		return containerPath;
	}

	private void addDriverWrappersToClasspath(List<File> libraryPaths)
	{
		String bundleLocation = getBundlePath("com.lanronia.sqldebug.xlang");
		libraryPaths.add(new File(bundleLocation));
	}

	private void addDriverToClasspath(Map<XLangPlatformEnum, Boolean> platforms, List<File> libraryPaths)
	{
		String bundleLocation = getBundlePath(DRIVERS_HOME);

		// Each child of lib/drivers/ under the drivers bundle root is a candidate for a platform.
		File dbConnectionLocationFolder = new File(bundleLocation + DRIVERS_LOCATION);

		for(File driverFile : dbConnectionLocationFolder.listFiles())
		{
			for(XLangPlatformEnum platform : XLangPlatformEnum.values())
			{
				// A platform counts only when the map holds TRUE for it; a missing or false value
				// skips it. For example, a child named oracle is taken when ORACLE maps to true.
				// The break keeps a child from being added twice if it matches two platforms.
				if(Boolean.TRUE.equals(platforms.get(platform)) && driverFile.getName().endsWith(platform.getPlatformName()))
				{
					addPathsToLibraryPath(driverFile, libraryPaths);
					break;
				}
			}
		}
	}

	/**
	 * Resolves a bundle's root URL to a local path. On IOException it prints the trace and returns
	 * the empty string.
	 */
	private String getBundlePath(String bundleID)
	{
		String bundleLocation = "";

		try
		{
			Bundle bundle = Platform.getBundle(bundleID);
			URL localURL = FileLocator.find(bundle, new Path(DRIVER_WRAPPERS_HOME), null);
			URL fileURL = FileLocator.resolve(localURL);

			bundleLocation = new File(fileURL.getPath()).getPath();
			// A jar URL path such as file:/x/p.jar!/ turns into file:/x/p.jar! on a Unix-style
			// path after File normalization. These two checks then strip it down to /x/p.jar.
			if(bundleLocation.startsWith("file:"))
			{
				bundleLocation = bundleLocation.substring("file:".length(), bundleLocation.length());	
			}
			if(bundleLocation.endsWith("!"))
			{
				bundleLocation = bundleLocation.substring(0, bundleLocation.length() - "!".length());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bundleLocation;
	}

	/**
	 * Walks depth-first in listFiles order, descending into directories and adding only entries
	 * that are not directories.
	 */
	private void addPathsToLibraryPath(File path, List<File> libraryPaths)
	{
		for(File file : path.listFiles())
		{
			if(file.isDirectory())
			{
				addPathsToLibraryPath(file, libraryPaths);
			}
			else
			{
				libraryPaths.add(file);
			}
		}
	}
}
