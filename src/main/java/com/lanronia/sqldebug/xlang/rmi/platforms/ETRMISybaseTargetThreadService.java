/*
 * Identifies the Sybase server process of the target connection for the debugger. enableDebugging
 * reads @@spid and stores it as the debug id, while the init and start steps do nothing. Stopping
 * marks the service terminated once and unexports it.
 */
package com.lanronia.sqldebug.xlang.rmi.platforms;

import com.lanronia.sqldebug.xlang.rmi.ETRMITargetThreadService;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ETRMISybaseTargetThreadService extends ETRMITargetThreadService {

    private static final long serialVersionUID = 7965188884304213974L;

    private static final String SQL_DEBUG_SPID = "select @@spid";

    public ETRMISybaseTargetThreadService(Connection connection) throws RemoteException {
        super(connection);
    }

    public void enableDebugging() throws RemoteException {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            ResultSet rs = stmt.executeQuery(SQL_DEBUG_SPID);
            // If the query returns no row, debugId keeps its earlier value, which is null on a
            // fresh service. Closing the statement in finally also closes this result set.
            if (rs.next()) {
                debugId = String.valueOf(rs.getInt(1));
            }
        } catch (SQLException e) {
            throw new RemoteException(e.getLocalizedMessage(), e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    public void initDebugging() throws RemoteException {
    }

    public void startDebugging() throws RemoteException {
    }

    public void stopDebugging() throws RemoteException {
        if (!terminated) {
            terminated = true;
            stopService();
        }
    }
}
