/*
 * Pairs each supported database platform with the name fragment used to match driver folders and
 * entry paths, and with the server type whose debugger license enables it.
 */
package com.lanronia.sqldebug.xlang.core.classpath;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.license.ETLicenseManager;

public enum XLangPlatformEnum
{
	DB2("db2", EnumServerType.DB2),
	ORACLE("oracle", EnumServerType.ORACLE),
	SYBASE("sybase", EnumServerType.SYBASE);

	private String platformName;
	private EnumServerType serverType;

	private XLangPlatformEnum(String platformName, EnumServerType serverType)
	{
		this.platformName = platformName;
		this.serverType = serverType;
	}

	public String getPlatformName()
	{
		return platformName;
	}
	
	/**
	 * Asks the license manager on every call, so the result follows the current license.
	 */
	public boolean isPlatformLicensed()
	{
		return ETLicenseManager.isDebuggerLicensed(serverType);
	}
}
