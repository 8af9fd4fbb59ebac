/*
 * Wizard page that adds or edits the XLang container on a project. The constructor records whether
 * any platform is licensed. When none is, the page shows only a notice and finish changes nothing.
 * Otherwise initialize seeds one flag per platform, and createControl shows a checkbox per
 * licensed platform tied to its flag. finish then builds a container from the flags and sets it on
 * the project. The checkboxes start from the seeded flags only if initialize runs before
 * createControl.
 */
package com.lanronia.sqldebug.xlang.core.classpath;

import com.lanronia.talon.core.license.ETLicenseManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.debug.ui.JavaDebugImages;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class XLangClasspathContainerPage extends WizardPage implements IClasspathContainerPage,
		IClasspathContainerPageExtension
{
	/**
	 * Set to the XLANG container entry in createControl's licensed branch, or by setSelection.
	 * finish takes its path from here.
	 */
	private IClasspathEntry fContainerEntryResult;

	/**
	 * Each flag is seeded by initialize, flipped by its checkbox and read by finish.
	 */
	private boolean addDB2Drivers = false;
	private boolean addOracleDrivers = false;
	private boolean addSybaseDrivers = false;
	/**
	 * Also stays false when the license classes are absent, because that error is caught.
	 */
	private boolean isLicensed = false;

	private IJavaProject fJavaProject;

	public XLangClasspathContainerPage()
	{
		super(ETMessages.XLangClasspathContainerPage_0);
		try
		{
			isLicensed = XLangPlatformEnum.DB2.isPlatformLicensed() || 
					XLangPlatformEnum.ORACLE.isPlatformLicensed() || 
					XLangPlatformEnum.SYBASE.isPlatformLicensed();
			if(!isLicensed)
			{
				// With no licensed platform, the invalid-license handler is notified once, at
				// construction.
				ETLicenseManager.getInvalidLicenseHandler().handleUnavailableFeature();
			}
		}
		catch(NoClassDefFoundError e)
		{			
		}
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout();

			composite.setLayout(layout);

			GridData gd = new GridData(GridData.FILL_BOTH);

			composite.setLayoutData(gd);

			composite.setFont(parent.getFont());

			setControl(composite);
		}

		if(!isLicensed)
		{
			setTitle(ETMessages.XLangClasspathContainerPage_0);
			setMessage(ETMessages.XLangClasspathContainerPage_5);

			Label lbl = new Label(composite, SWT.NONE);
			lbl.setText(ETMessages.XLangClasspathContainerPage_6);

			// The page is marked complete even without a license, so the wizard can finish. finish
			// then only returns true.
			setPageComplete(true);
		}
		else
		{
			setTitle(ETMessages.XLangClasspathContainerPage_0);
			setMessage(ETMessages.XLangClasspathContainerPage_1);

			if(XLangPlatformEnum.DB2.isPlatformLicensed())
			{
				Button btnDB2Drivers = new Button(composite, SWT.CHECK);
				btnDB2Drivers.setText(ETMessages.XLangClasspathContainerPage_2);
				btnDB2Drivers.setSelection(addDB2Drivers);
				btnDB2Drivers.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// Flipping the flag, instead of reading the button's state, stays correct
						// only because setSelection above starts the button equal to the flag.
						addDB2Drivers = !addDB2Drivers;
					}
				});
			}
			if(XLangPlatformEnum.ORACLE.isPlatformLicensed())
			{
				Button btnOracleDrivers = new Button(composite, SWT.CHECK);
				btnOracleDrivers.setText(ETMessages.XLangClasspathContainerPage_3);
				btnOracleDrivers.setSelection(addOracleDrivers);
				btnOracleDrivers.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						addOracleDrivers = !addOracleDrivers;
					}
				});
			}
			if(XLangPlatformEnum.SYBASE.isPlatformLicensed())
			{
				Button btnSybaseDrivers = new Button(composite, SWT.CHECK);
				btnSybaseDrivers.setText(ETMessages.XLangClasspathContainerPage_4);
				btnSybaseDrivers.setSelection(addSybaseDrivers);
				btnSybaseDrivers.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						addSybaseDrivers = !addSybaseDrivers;
					}
				});
			}

			// Only the licensed branch sets the result entry.
			fContainerEntryResult = JavaCore.newContainerEntry(XLangClasspathContainerInitializer.XLANG);
		}
	}

	public boolean finish()
	{
		if(isLicensed)
		{
			IJavaProject[] javaProjects = new IJavaProject[]{fJavaProject};

			// All three keys are present, so the container uses these choices and does not consult
			// licenses.
			Map<XLangPlatformEnum, Boolean> platforms = new HashMap<XLangPlatformEnum, Boolean>(3);
			platforms.put(XLangPlatformEnum.DB2, addDB2Drivers);
			platforms.put(XLangPlatformEnum.ORACLE, addOracleDrivers);
			platforms.put(XLangPlatformEnum.SYBASE, addSybaseDrivers);

			IClasspathContainer[] containers = new IClasspathContainer[]{
					new XLangClasspathContainer(fContainerEntryResult.getPath(), platforms)};

			try
			{
				// With no project the container is built but not set. A JavaModelException is
				// swallowed, and finish returns true in every case.
				if(fJavaProject != null)
				{
					JavaCore.setClasspathContainer(fContainerEntryResult.getPath(), javaProjects, containers, null);
				}
			}
			catch(JavaModelException e)
			{
			}
		}
		return true;
	}

	public IClasspathEntry getSelection()
	{
		return fContainerEntryResult;
	}

	public void setSelection(IClasspathEntry containerEntry)
	{
		this.fContainerEntryResult = containerEntry;
	}

	@Override
	public Image getImage()
	{
		return JavaDebugImages.get("IMG_WIZBAN_LIBRARY");
	}

	public void initialize(IJavaProject project, IClasspathEntry[] currentEntries)
	{
		// Unlicensed, the project is not stored and the flags keep their defaults.
		if(!isLicensed)
		{
			return;
		}

		fJavaProject = project;

		try
		{
			IClasspathContainer classPathContainer = null;
			if(fJavaProject != null)
			{
				classPathContainer = 
						JavaCore.getClasspathContainer(XLangClasspathContainerInitializer.XLANG, fJavaProject);
			}
			// With no existing container, every licensed platform starts checked.
			if(fJavaProject == null || classPathContainer == null)
			{
				addDB2Drivers = XLangPlatformEnum.DB2.isPlatformLicensed();
				addOracleDrivers = XLangPlatformEnum.ORACLE.isPlatformLicensed();
				addSybaseDrivers = XLangPlatformEnum.SYBASE.isPlatformLicensed();
			}
			else
			{
				for(IClasspathEntry entry : classPathContainer.getClasspathEntries())
				{
					for(XLangPlatformEnum platform : XLangPlatformEnum.values())
					{
						// For example, an entry path containing oracle sets addOracleDrivers from
						// the ORACLE license. Platforms not found keep their earlier value.
						if(entry.getPath().toOSString().contains(platform.getPlatformName()))
						{
							switch(platform)
							{
							case DB2:
								addDB2Drivers = XLangPlatformEnum.DB2.isPlatformLicensed();
								break;
							case ORACLE:
								addOracleDrivers = XLangPlatformEnum.ORACLE.isPlatformLicensed();
								break;
							case SYBASE:
								addSybaseDrivers = XLangPlatformEnum.SYBASE.isPlatformLicensed();
								break;
							}
						}
					}
				}
			}

		}
		catch(NoClassDefFoundError e)
		{			
		}
		catch(JavaModelException e)
		{
			e.printStackTrace();
		}
	}
}
