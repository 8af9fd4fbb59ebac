/*
 * Intercepts execute on a wrapped CallableStatement. When a step-into marker file exists in the
 * user's home directory, the call is run under RMI control so a debugger can drive it. Each
 * statement's connection details are parsed from its JDBC URL by driver type (0 Oracle, 1 DB2, 2
 * Sybase), joined with the SQL text and login properties, and kept in the shared procs map keyed
 * by the proxy. In the debug path, invoke starts an RMI server, registers a stored-procedure
 * service and a platform target thread, polls for a result and stops the server on exit. All other
 * calls are passed through.
 */
package com.lanronia.sqldebug.xlang.driver;

import com.lanronia.sqldebug.xlang.core.ETStoredProcedure;
import com.lanronia.sqldebug.xlang.rmi.ETRMIStatus;
import com.lanronia.sqldebug.xlang.rmi.ETRMIStoredProcedureService;
import com.lanronia.sqldebug.xlang.rmi.ETRMIUtils;
import com.lanronia.sqldebug.xlang.rmi.IETExecuteListener;
import com.lanronia.sqldebug.xlang.rmi.IETRMITargetThread;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMIDB2TargetThreadService;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMIOracleTargetThreadService;
import com.lanronia.sqldebug.xlang.rmi.platforms.ETRMISybaseTargetThreadService;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

final class ETCallableStatementProxy extends ETGenericProxy
{
	/**
	 * Shared by all statements. The constructor keys it by the wrapped statement, and newInstance
	 * moves it to the proxy. Its keys are weak, so an entry goes with its statement.
	 */
	private static Map<Object,ETStoredProcedure>procs = Collections.synchronizedMap(new WeakHashMap<Object,ETStoredProcedure>());
	/**
	 * Keys read from the connection Properties. A missing key is stored as the text null, because
	 * String.valueOf of a null object gives that.
	 */
	private static final String USERNAME="user";
	private static final String PASSWORD="password";
	private static final String LOGONMODE="internal_logon";
	/**
	 * Holds the failure caught by the listener during the real execute, so that invoke can rethrow
	 * the original throwable when the target reports an error.
	 */
	private Throwable throwable;
	
	private ETCallableStatementProxy(Object obj, String url,int driverType)
	{
		super(obj);
		// Parsing happens only when the statement has no entry yet. An unknown driver type keeps
		// the empty ETStoredProcedure.
		if(procs.get(obj) == null){
			ETStoredProcedure storedProcedure = new ETStoredProcedure();
			if(driverType == 0) {
				storedProcedure = parseOracleURL(url);// oracle url parser
			}
			else if(2 == driverType) {
				storedProcedure = parseSybaseURL(url);// sybase url parser
			}
			else if(1 == driverType) {
				storedProcedure = parseDB2URL(url);// db2 url parser
			}
			procs.put(obj, storedProcedure);
		}
		
		// Removing the marker here means a marker created before this statement was prepared does
		// not send its execute into the debug path.
		File file = new File(System.getProperty("user.home")+System.getProperty("file.separator")+ETRMIUtils.OPERATION_STEPINTO);
		file.delete();
	}
	
	public static CallableStatement newInstance(CallableStatement stat, Object[] args,int driverType,String url,Properties info)
	{
		final CallableStatement cs = (CallableStatement)newInstance(stat.getClass().getClassLoader(), new Class<?>[]{CallableStatement.class}, 
				new ETCallableStatementProxy(stat,url,driverType));
		// The constructor stored the entry under the raw statement. It is moved here to the proxy,
		// which is the key that invoke looks up.
		if (procs.get(cs) == null)
			procs.put(cs, procs.remove(stat));				
		
		procs.get(cs).setServerType(driverType);
		// args[0] is the first argument passed to prepareCall, which is the SQL text.
		procs.get(cs).setUnparsedString(String.valueOf(args[0]));		
		procs.get(cs).setUserName(String.valueOf(info.get(USERNAME)));
		procs.get(cs).setPassword(String.valueOf(info.get(PASSWORD)));
		procs.get(cs).setLogonMode(String.valueOf(info.get(LOGONMODE)));
		return cs;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		Object o = null;
		if (method.getName().equals("execute"))
		{
			String op = "";
			// The marker is consumed on use, so each marker sends only one execute down the debug
			// path.
			File file = new File(System.getProperty("user.home")+System.getProperty("file.separator")+ETRMIUtils.OPERATION_STEPINTO);
			if(file.exists())
			{
				op = ETRMIUtils.OPERATION_STEPINTO;
				file.delete();
			}
			
			if(ETRMIUtils.OPERATION_STEPINTO.equals(op))
			{
				ETRMIUtils.startRMIServer();
				ETRMIStoredProcedureService storedProcedureService = new ETRMIStoredProcedureService(procs.get(proxy));
				ETRMIUtils.registerRMIService(ETRMIUtils.RMI_STORED_PROCEDURE, storedProcedureService);
				IETRMITargetThread targetThread=null;				
				try
				{
					// The server type set in newInstance selects the platform service that wraps
					// the statement's connection.
					switch (procs.get(proxy).getServerType())
					{
					case 0:
						targetThread = new ETRMIOracleTargetThreadService(((CallableStatement)proxy).getConnection());
						break;
					case 1:
						targetThread = new ETRMIDB2TargetThreadService(((CallableStatement)proxy).getConnection());
						break;
					case 2:
						targetThread = new ETRMISybaseTargetThreadService(((CallableStatement)proxy).getConnection());
						break;
						
					}
					
					// When the remote side calls execute, the real statement runs. A non-SQL
					// failure is turned into an SQLException carrying its message, while throwable
					// keeps the original.
					targetThread.setListener(new IETExecuteListener()
					{
						
						public Object execute() throws SQLException
						{
							Object result = null;
							try{
								result =  ETCallableStatementProxy.super.invoke(proxy, method, args);
								}
								catch(Throwable e)
								{
									throwable = e;
									SQLException sqlException = (e instanceof SQLException ? (SQLException)e:new SQLException(e.getMessage()));
									throw (sqlException);
								}
								return result;
						}
					});
					
					// The RMI name is the RMI_TARGET_THREAD pattern with the server type filled
					// in, for example 1 for DB2.
					String rmiId = MessageFormat.format(ETRMIUtils.RMI_TARGET_THREAD, procs.get(proxy).getServerType());
					ETRMIUtils.registerRMIService(rmiId, targetThread);
					// Each round waits on this handler's monitor for up to 3 seconds and then asks
					// for the result. The loop ends only on a non-null result or an exception.
					while (o == null)//stand by for getting the result
					{
						synchronized (this)
						{
							wait(3000);// query result every 3 seconds
						}
						
						o = targetThread.getResult();
					}
					ETRMIStatus status = targetThread.getStatus();
					if(ETRMIStatus.STATUS_ERROR.equals(status))
					{
						targetThread.stopDebugging();
						// On an error status, debugging is stopped and the original failure caught
						// by the listener is rethrown.
						throw throwable;
					}
					}					
				catch (RemoteException e)	{ throw new SQLException(e.getMessage(), e); }
				finally
				{
					// The RMI server is stopped on every exit from the debug path, errors
					// included.
					ETRMIUtils.stopRMIServer();
				}
			}
			else				
			{
				o = super.invoke(proxy, method, args);
			}
		}
		else		
		{
			o = super.invoke(proxy, method, args);
		}
		return o;
	}

		private ETStoredProcedure parseOracleURL(String url)
		{
			// Both Oracle forms reduce to host, port and SID. @localhost:1521:orcl gives
			// localhost, 1521 and orcl; @//localhost:1521/orcl gives the same values through the
			// '/' branch.
			ETStoredProcedure storedProcedure = new ETStoredProcedure();
			// jdbc:oracle:thin:@localhost:1521:orcl or jdbc:oracle:thin:@//localhost:1521/orcl

			// truncate at '@' and an optional '//'
			url = url.substring(url.indexOf("@")+1).replaceFirst("^//", "");
			// truncate at ':'
			int index=url.indexOf(":");
			String datasourceName = url.substring(0, index);
			storedProcedure.setDatasourceName(datasourceName);
			url = url.substring(index+1);
			// Set datasourcePort
			if (url.indexOf(":") > -1)
			{
				index = url.indexOf(":");
				int indexSID=index+1;
				storedProcedure.setDatasourcePort(Integer.parseInt(url.substring(0, index)));

				// Set datasourceSID
				storedProcedure.setDatasourceSID(url.substring(indexSID));
			}
			else
			{
				// Set datasourcePort; a service or database may follow it after '/'
				index = url.indexOf("/");
				// With no second ':', the port ends at '/' or is the whole remainder. For example,
				// 1521 alone gives port 1521 and an empty SID.
				storedProcedure.setDatasourcePort(Integer.parseInt(index > -1 ? url.substring(0, index) : url));
				storedProcedure.setDatasourceSID(index > -1 ? url.substring(index + 1) : "");
			}
			return storedProcedure;
		}
	
		/**
		 * Expects //host:port[:sid] or //host:port[/sid], e.g. ...//srv:5000:db gives name srv, port
		 * 5000 and SID db. A missing SID is stored as an empty string.
		 */
		private ETStoredProcedure parseSybaseURL(String url)
		{
			ETStoredProcedure storedProcedure = new ETStoredProcedure();

			// truncate till //
			url = url.substring(url.indexOf("//")+2);
			// truncate at ':'
			int index=url.indexOf(":");
			String datasourceName = url.substring(0,index);
			storedProcedure.setDatasourceName(datasourceName);
			url = url.substring(index+1);
			// Set datasourcePort
			if (url.indexOf(":") > -1)
			{
				index = url.indexOf(":");
				int indexSID=index+1;
				storedProcedure.setDatasourcePort(Integer.parseInt(url.substring(0, index)));

				// Set datasourceSID
				storedProcedure.setDatasourceSID(url.substring(indexSID));
			}
			else
			{
				// Set datasourcePort; a service or database may follow it after '/'
				index = url.indexOf("/");
				storedProcedure.setDatasourcePort(Integer.parseInt(index > -1 ? url.substring(0, index) : url));
				storedProcedure.setDatasourceSID(index > -1 ? url.substring(index + 1) : "");
			}
			return storedProcedure;
		}
		
		private ETStoredProcedure parseDB2URL(String url)
		{
			// //srv:50000/SAMPLE gives name srv, port 50000 and database SAMPLE through the else
			// branch. //srv:50000/SAMPLE:user=x; has a second ':', so the port ends at '/' and the
			// database name runs from after '/' up to that ':', again giving SAMPLE.
			ETStoredProcedure storedProcedure = new ETStoredProcedure();

			// truncate till //
			url = url.substring(url.indexOf("//")+2);
			// truncate at ':'
			int index=url.indexOf(":");
			String datasourceName = url.substring(0,index);
			storedProcedure.setDatasourceName(datasourceName);
			url = url.substring(index+1);
			// Set datasourcePort
			if (url.indexOf(":") > -1)
			{
				index = url.indexOf("/");
				storedProcedure.setDatasourcePort(Integer.parseInt(url.substring(0, index)));
				if (url.indexOf("/") > -1)
				{
					index = url.indexOf("/");
					int indexSID=index+1;
					index = url.indexOf(":");
					// Set databaseName, which ends where the driver properties begin
					storedProcedure.setDatabaseName(url.substring(indexSID, index));
				}
				else
				{
					storedProcedure.setDatabaseName("");
				}
			}
			else
			{
				int indexDatabaseName = url.indexOf("/");
				// Set datasourcePort
				storedProcedure.setDatasourcePort(Integer.parseInt(url.substring(0,indexDatabaseName)));
				// Set databaseName
				storedProcedure.setDatabaseName(url.substring(indexDatabaseName + 1));
			}
			return storedProcedure;
		}  				
}
