/*
 * Drives Oracle's DBMS_DEBUG package on the target connection in four steps. enableDebugging turns
 * on PL/SQL debug for the session, initDebugging starts a debug session and records its ids,
 * startDebugging switches debugging on, and stopDebugging switches it off and unexports the
 * service. Each step runs its own statement, closes it in finally, and wraps any SQLException as
 * RemoteException with the original as cause. Diagnostic messages go through print, which is
 * silent unless the debugging flag is set.
 */
package com.lanronia.sqldebug.xlang.rmi.platforms;

import com.lanronia.sqldebug.xlang.rmi.ETRMITargetThreadService;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class ETRMIOracleTargetThreadService extends ETRMITargetThreadService {

    private static final long serialVersionUID = -1540647290708815277L;

    private static final String SQL_ENABLE_DEBUG = "ALTER SESSION SET PLSQL_DEBUG = TRUE";

    private static final String SQL_DEBUG_ON = "BEGIN SYS.DBMS_DEBUG.DEBUG_ON; END;";

    private static final String SQL_DEBUG_OFF = "BEGIN SYS.DBMS_DEBUG.DEBUG_OFF; END;";

    private static final String SQL_INITIALIZE_DEBUG = "BEGIN" + "    :ret1 :=SYS.DBMS_DEBUG.INITIALIZE(NULL, 1);" + "    :ret2 :=SYS.DBMS_SESSION.unique_session_id;"
            + "END;";

    /**
     * Controls print only. It starts false, so print writes nothing unless the flag is changed.
     */
    private boolean debugging = false;

    public ETRMIOracleTargetThreadService(Connection connection) throws RemoteException {
        super(connection);
    }

    public void enableDebugging() throws RemoteException {

        print("calling debug_enable");
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(SQL_ENABLE_DEBUG);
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

        print("calling debug_init");
        CallableStatement stmt = null;
        try {
            // The named binds :ret1 and :ret2 are filled by position as outputs 1 and 2. :ret1
            // receives the DBMS_DEBUG.INITIALIZE result and :ret2 the session's unique id.
            stmt = connection.prepareCall(SQL_INITIALIZE_DEBUG);
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.registerOutParameter(2, Types.VARCHAR);
            stmt.execute();
            // debugId and targetId are overwritten only after a successful execute, so a failure
            // leaves any earlier values in place.
            debugId = stmt.getString(1);
            targetId = stmt.getString(2);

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

    public void startDebugging() throws RemoteException {

        print("calling debug_on");
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(SQL_DEBUG_ON);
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

    /**
     * Both the base class's execute thread, after the work finishes, and remote callers call this,
     * so it may run more than once.
     */
    public void stopDebugging() throws RemoteException {

        // Prevent twice cleaning.

        print("calling debug_off");
        // terminated is set before the SQL, so repeat calls do nothing. If DEBUG_OFF throws, the
        // service is still stopped.
        if (!terminated) {
            Statement stmt = null;
            terminated = true;
            try {
                stmt = connection.createStatement();
                print("debug_off: statement created");
                stmt.execute(SQL_DEBUG_OFF);
                print("debug_off: statement executed");
            } catch (SQLException e) {
                throw new RemoteException(e.getLocalizedMessage(), e);
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                    }
                }
                stopService();
            }
        }
    }

    /**
     * Each message is tagged with the current thread name, which tells the remote call threads
     * apart from the StatementExecutorThread that calls stopDebugging after execute.
     */
    protected void print(String message) {
        if (debugging) {
            System.out.println("ETOracleTargetThread: [" + Thread.currentThread().getName() + "]: " + message);
        }
    }
}
