/* Stand-in for the Oracle, DB2 and Sybase servers behind their JDBC drivers (see README): the part the
 * three vendor driver stand-ins share. A vendor URL is handed on to an in-memory HSQLDB database named
 * after its host, port and SID or database, where user SQL and calls run for real. The debugger
 * statements the plug-in's RMI services send are turned into calls of routines each vendor creates
 * in its database, which answer from the session's own state. */
package vendorserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public abstract class VendorServerDriver implements Driver {
	private static final Set<String> databases = new HashSet<String>();
	private final String prefix;
	private final String syntax;
	private final String[] routines;
	private final String[][] translations;

	/**
	 * @param routines SQL run once when a database is first opened.
	 * @param translations pairs of a pattern in the vendor's SQL and its HSQLDB replacement.
	 */
	protected VendorServerDriver(String prefix, String syntax, String[] routines, String[][] translations) {
		this.prefix = prefix;
		this.syntax = syntax;
		this.routines = routines;
		this.translations = translations;
	}

	protected static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(prefix);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// @host:1521:ORCL, //host:50000/SAMPLE and //host:5000:db name the database host_port_db.
		String name = url.substring(prefix.length()).replaceFirst("^(@|//)", "").replaceAll("[;?].*", "").replaceAll("\\W", "_");
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + name + ";" + syntax, info);
		synchronized (databases) {
			if (databases.add(name)) {
				Statement statement = connection.createStatement();
				for (String sql : routines) {
					statement.execute(sql);
				}
				statement.close();
			}
		}
		return (Connection) wrap(connection, null);
	}

	private String translate(String sql) {
		for (String[] translation : translations) {
			sql = sql.replaceAll(translation[0], translation[1]);
		}
		return sql;
	}

	/** Translates the SQL given to the connection and its statements; statements answer getConnection with the wrapped connection. */
	private Object wrap(final Object target, final Connection connection) {
		Class<?> type = target instanceof CallableStatement ? CallableStatement.class : target instanceof PreparedStatement ? PreparedStatement.class
				: target instanceof Statement ? Statement.class : Connection.class;
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			// the vendors' statements give the same result set on each getResultSet until the next execute
			private Object resultSet;

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("getConnection")) {
					return connection;
				}
				if (name.equals("getResultSet") && resultSet != null) {
					return resultSet;
				}
				if (args != null && args[0] instanceof String && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
					args[0] = translate((String) args[0]);
				}
				try {
					Object result = method.invoke(target, args);
					resultSet = name.equals("getResultSet") ? result : name.startsWith("execute") ? null : resultSet;
					return result instanceof Statement ? wrap(result, connection == null ? (Connection) proxy : connection) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
