/*
 * Registers a JDBC driver for etjdbc:xlang:db2: URLs. It rewrites them to jdbc:db2:, delegates to
 * the DB2 driver, and returns that connection wrapped in an ETConnectionProxy with driver type 1.
 */
package com.lanronia.sqldebug.xlang.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public final class ETDB2Driver extends ETDriver
{

	private static final String URL_PREFIX = "etjdbc:xlang:db2:";
	private static final String DB2_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
	private static final String DB2_URL_PREFIX = "jdbc:db2:";

	static {
		try
		{
			//register new ETDB2 driver
	    	Class.forName(DB2_DRIVER_CLASS);
	    	// Loading the class lets the DB2 driver register itself, so DriverManager can return
	    	// it for the jdbc:db2: prefix to be wrapped.
	    	Driver driver = DriverManager.getDriver(DB2_URL_PREFIX); 
	    	DriverManager.registerDriver(new ETDB2Driver(driver));
		}
    	catch (Exception e) 
    	{
			System.err.println("Unable to load JDBC driver: " + DB2_DRIVER_CLASS);
			e.printStackTrace();
		}
	}

	
    private ETDB2Driver(Driver wrappedDriver) {
    	this.wrappedDriver = wrappedDriver;
    }
    
    
	public boolean acceptsURL(String url) throws SQLException
	{
		return url.startsWith(URL_PREFIX);
	}

	
	public synchronized Connection connect(String url, Properties info) throws SQLException
	{
		Connection conn = null;
		
		if (acceptsURL(url))
		{						
			url = url.replaceFirst(URL_PREFIX,DB2_URL_PREFIX);
			Connection wrappedConn =  wrappedDriver.connect(url,info);
			conn = ETConnectionProxy.newInstance(wrappedConn, 1, url,info);
		}
		
		return conn;
	}
}
