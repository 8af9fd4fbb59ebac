/*
 * Prepares a DB2 session for stored procedure debugging by registering a random session id through
 * a DB2 set-session routine. The routine chosen depends on two pieces of state set by earlier
 * remote calls: the version flag from setVersionGreaterThan82 and the fenced flag from
 * isRoutineFence. Both must therefore be called before enableDebugging. Stopping only marks the
 * service terminated and unexports it, with no SQL.
 */
package com.lanronia.sqldebug.xlang.rmi.platforms;

import com.lanronia.sqldebug.xlang.rmi.ETRMITargetThreadService;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Random;

public class ETRMIDB2TargetThreadService extends ETRMITargetThreadService {

    private static final long serialVersionUID = 1778817385522538496L;

    private static final String SET_SESSION_GREATER_THAN_V82 = "{ call SYSPROC.PSMD_SET_SESSION(?, ?) }";

    private static final String SET_SESSION_LOWER_THAN_V82_FENCE = "{ call db2psmds!psmd_SetSessionId(?, ?) }";

    private static final String SET_SESSION_LOWER_THAN_V82_UNFENCE = "{ call db2psmdr!psmd_SetSessionId(?, ?) }";

    private static final String IS_ROUTINE_FENCE = "SELECT fenced FROM SYSCAT.PROCEDURES WHERE procschema = ? AND specificname = ?";

    /**
     * Defaults to true, so unless setVersionGreaterThan82 is called, PSMD_SET_SESSION is used and
     * isFenced is ignored.
     */
    private boolean isVersionGreaterThan82 = true;

    private boolean isFenced;

    public ETRMIDB2TargetThreadService(Connection connection) throws RemoteException {
        super(connection);
    }

    public boolean isRoutineFence(String schema, String specific) throws RemoteException {

        // Reset previous value
        isFenced = false;

        PreparedStatement stmt = null;
        try {
            // Check if the procedure is fenced.
            stmt = connection.prepareStatement(IS_ROUTINE_FENCE);
            stmt.setString(1, schema);
            stmt.setString(2, specific);
            stmt.execute();
            // The flag turns true only when a row is found and its fenced column is Y in either
            // case. With no row, as for an unknown schema or specific name, it stays false from
            // the reset above.
            if (stmt.getResultSet().next() && "Y".equalsIgnoreCase(stmt.getResultSet().getString(1)))
                isFenced = true;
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
        return isFenced;

    }

    public void enableDebugging() throws RemoteException {
        // The id is a random int in string form and can be negative, for example "-1234". The same
        // value serves as both debug and target id, and it must stay numeric because setSession
        // parses it.
        debugId = String.valueOf(new Random().nextInt());
        targetId = debugId;

        setSession();
    }

    public void initDebugging() throws RemoteException {
    }

    public void startDebugging() throws RemoteException {
    }

    /**
     * Only the first call unexports the service. Later calls see terminated and return, so the
     * execute thread and a remote caller can both call this.
     */
    public void stopDebugging() throws RemoteException {
        if (!terminated) {
            terminated = true;
            stopService();
        }
    }

    private void setSession() throws RemoteException {
        CallableStatement stmt = null;
        try {
            // Check the DB2 version

            if (isVersionGreaterThan82) {
                // If it is greater than 8.2 the we set the session
                // debug user
                stmt = connection.prepareCall(SET_SESSION_GREATER_THAN_V82);
            } else if (isFenced) {
                // In lower version, if the procedure is fenced then use
                // db2psmds
                stmt = connection.prepareCall(SET_SESSION_LOWER_THAN_V82_FENCE);
            } else {
                // In lower version, if the procedure is unfenced then use
                // db2psmdr
                stmt = connection.prepareCall(SET_SESSION_LOWER_THAN_V82_UNFENCE);
            }
            // The int id is sent as a DOUBLE, so "-1234" becomes -1234.0. The INTEGER output is
            // registered but never read.
            stmt.setDouble(1, Double.parseDouble(debugId));
            stmt.registerOutParameter(2, Types.INTEGER);
            stmt.execute();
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

    public void setVersionGreaterThan82(boolean versionGreaterThan82) throws RemoteException {
        isVersionGreaterThan82 = versionGreaterThan82;
    }
}
