/*
 * Accepts etjdbc:xlang:oracle: URLs, rewrites them to jdbc:oracle:thin: and connects through the
 * registered Oracle driver. The resulting connection carries driver type 0, so its URL is later
 * read by the Oracle URL parser.
 */
package com.lanronia.sqldebug.xlang.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This driver is used to intercept the standard Oracle driver and wrap its 
 * connections and callable statements in proxies.
 */
public final class ETOracleDriver extends ETDriver
{

	private static final String URL_PREFIX = "etjdbc:xlang:oracle:";
	private static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
	private static final String ORACLE_URL_PREFIX = "jdbc:oracle:thin:";

	static {
		try
		{
			//register new ETOracle driver
			Class.forName(ORACLE_DRIVER_CLASS);
			// If the Oracle class is missing or no driver matches the prefix, only a message is
			// printed and this driver is not registered.
			Driver driver = DriverManager.getDriver(ORACLE_URL_PREFIX); 
			DriverManager.registerDriver(new ETOracleDriver(driver));
		}
		catch (Exception e) 
		{
			System.err.println("Unable to load JDBC driver: " + ORACLE_DRIVER_CLASS);
		}
	}

	
	private ETOracleDriver(Driver wrappedDriver) {
		this.wrappedDriver = wrappedDriver;
	}
    
	@Override
	public boolean acceptsURL(String url) throws SQLException
	{
		return url.startsWith(URL_PREFIX);
	}

	@Override
	public synchronized Connection connect(String url, Properties info) throws SQLException
	{
		Connection conn = null;
		
		if (acceptsURL(url))
		{						
			// For example, etjdbc:xlang:oracle:@localhost:1521:orcl becomes
			// jdbc:oracle:thin:@localhost:1521:orcl. URLs this driver does not accept return null.
			url = url.replaceFirst(URL_PREFIX,ORACLE_URL_PREFIX);
			Connection wrappedConn =  wrappedDriver.connect(url,info);
			conn = ETConnectionProxy.newInstance(wrappedConn, 0, url, info);
			System.out.println(">> use wrapped " + wrappedConn.getMetaData().getDriverName());
		}
		
		return conn;
	}
}
