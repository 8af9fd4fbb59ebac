package com.lanronia.sqldebug.xlang.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Driver for "etjdbc:xlang:sybase:" URLs. It hands each connection to the jTDS driver and wraps
 * the result in an ETConnectionProxy.
 */
public final class ETSybaseDriver extends ETDriver {

    // this driver URL prefix
    private static final String URL_PREFIX = "etjdbc:xlang:sybase:";

    // wrapped driver properties
    private static final String SYBASE_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
    private static final String SYBASE_URL_PREFIX = "jdbc:jtds:sybase:";

    /**
     * Static initializer for this driver which allows this driver to register
     * itself with the JDBC DriverManager.
     */
    static {
        try {
            // Loading the jTDS class registers it with DriverManager, which lets getDriver find it
            // by its own prefix on the next line.
            Class.forName(SYBASE_DRIVER_CLASS);
            Driver driver = DriverManager.getDriver(SYBASE_URL_PREFIX);
            DriverManager.registerDriver(new ETSybaseDriver(driver));
        } catch (Exception e) {
            // If anything fails, this driver stays unregistered, and URLs with this prefix find no
            // driver.
            System.err.println("Unable to load JDBC driver: " + SYBASE_DRIVER_CLASS);
        }
    }

    /**
     * Private constructor used to initialize the new ETSybaseDriver with the
     * wrapped JDBC driver.
     */
    private ETSybaseDriver(Driver wrappedDriver) {
        this.wrappedDriver = wrappedDriver;
    }

    /**
     * Tells if this driver handle a given connection URL.
     * 
     * @param url
     *            URL of Database.
     * @return <code>true</code> if it is possible to connect to the given
     *         URL, <code>false</code> otherwise
     * @exception SQLException
     *                if a database access error occurs
     */
    public boolean acceptsURL(String url) throws SQLException {
        return url.startsWith(URL_PREFIX);
    }

    /**
     * Attempts to make a database connection to the given URL. The driver
     * should return "null" if it realizes it is the wrong kind of driver to
     * connect to the given URL. This will be common, as when the JDBC
     * driver manager is asked to connect to a given URL it passes the URL to
     * each loaded driver in turn. <p> The driver should properly process the
     * query string in the "url" and collect the arguments for the database
     * connection.
     * 
     * @param url
     *            The URL of the database.
     * @param info
     *            connection arguments.
     * @return a ETConnectionProxy to the URL
     * @exception SQLException
     *                if a database access error occurs.
     */
    public synchronized Connection connect(String url, Properties info) throws SQLException {
        Connection conn = null;

        if (acceptsURL(url)) {
            Connection wrappedConn = wrappedDriver.connect(url.replaceFirst(URL_PREFIX, SYBASE_URL_PREFIX), info);
            // 2 is the Sybase platform type
            conn = ETConnectionProxy.newInstance(wrappedConn, 2, url, info);
        }
        // Null for other URLs, so DriverManager goes on to the next driver.
        return conn;
    }
}
