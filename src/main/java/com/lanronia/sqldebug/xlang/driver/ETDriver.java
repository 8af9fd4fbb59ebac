package com.lanronia.sqldebug.xlang.driver;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the wrapper drivers: the Driver calls a subclass does not make go to the wrapped vendor
 * driver.
 */
public abstract class ETDriver implements Driver
{
	protected Driver wrappedDriver;

	public int getMajorVersion()
	{
		return wrappedDriver.getMajorVersion();
	}

	public int getMinorVersion()
	{
		return wrappedDriver.getMinorVersion();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return wrappedDriver.getPropertyInfo(url, info);
	}

	public boolean jdbcCompliant()
	{
		return wrappedDriver.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return wrappedDriver.getParentLogger();
	}
}
