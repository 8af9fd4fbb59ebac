/*
 * Wraps a JDBC Connection so that each call goes to the real connection. Any statement returned by
 * prepareCall is wrapped in an ETCallableStatementProxy that carries this connection's driver
 * type, URL and properties.
 */
package com.lanronia.sqldebug.xlang.driver;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Properties;

public final class ETConnectionProxy extends ETGenericProxy
{
	private int driverType;
	private String url;
	private Properties info;

	private ETConnectionProxy(Connection conn, int driverType, String url,Properties info)
	{
		super(conn);
		this.driverType=driverType;
		this.url=url;
		this.info=info;
	}

	public static Connection newInstance(Connection conn,int driverType, String url,Properties info)
	{
		return (Connection)newInstance(conn.getClass().getClassLoader(), new Class<?>[]
		                              			{Connection.class}, new ETConnectionProxy(conn,driverType,url,info));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		// The real call runs first and only its result is replaced, so prepareCall keeps its own
		// arguments and exceptions.
		Object result = super.invoke(proxy, method, args);
		if (method.getName().equals("prepareCall"))
		{
			result = ETCallableStatementProxy.newInstance((CallableStatement)result, args,driverType,url,info);
		}
		return result;
	}
}
